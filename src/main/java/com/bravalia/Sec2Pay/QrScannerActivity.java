/*
 * Subclasses the journeyapps CaptureActivity unchanged, so the app has its own scanner activity.
 */
package com.bravalia.Sec2Pay;

import com.journeyapps.barcodescanner.CaptureActivity;

public final class QrScannerActivity extends CaptureActivity {
}
