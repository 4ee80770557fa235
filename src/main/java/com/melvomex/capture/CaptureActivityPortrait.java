/*
 * Declares a barcode capture screen type that adds nothing to its parent.
 */
package com.melvomex.capture;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
