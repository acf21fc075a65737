// Stand-in for Google Play services' connection result (com.google.android.gms.common.ConnectionResult):
// only what the app's code uses. Play services does not run here, so no failure is ever reported.
package com.google.android.gms.common;

public class ConnectionResult {
}
