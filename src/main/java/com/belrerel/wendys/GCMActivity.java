package com.belrerel.wendys;

import android.support.v4.app.FragmentActivity;

/**
 * Base of MainActivity: the support FragmentActivity it builds on. Push messages reach the app
 * through receiver.GcmBroadcastReceiver and service.GcmIntentService.
 */
public class GCMActivity extends FragmentActivity {
}
