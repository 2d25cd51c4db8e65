// Stand-in for ML Kit's BarcodeScannerOptions. The stand-in scanner looks for every format ZXing reads.
package com.google.mlkit.vision.barcode;

public final class BarcodeScannerOptions {
}
