// Stand-in for the ZBar camera QR scanner screen (com.dm.zbar.android.scanner.ZBarScannerActivity).
// There is no camera here: it finishes at once as cancelled. A scan result reaches the app as the
// activity result that the host (e.g. a test) delivers, with the extras named below.
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.os.Bundle;

public class ZBarScannerActivity extends Activity {

    public static final String SCAN_MODES = "SCAN_MODES";
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String ERROR_INFO = "ERROR_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
