// Stand-in for ML Kit's BarcodeScanning: its scanner hands each image on to ZXing (com.google.zxing:core), turned
// upright first, and reports every code found with the points ZXing gives as its corners.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.Image;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class BarcodeScanning {
    private BarcodeScanning() {}

    public static BarcodeScanner getClient() {
        return getClient(new BarcodeScannerOptions());
    }

    /**
     * The options are never read, whereas ML Kit's scanner reports only the formats they name.
     */
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner() {
            @Override
            public Task<List<Barcode>> process(InputImage image) {
                // Scans on the calling thread and completes the task before returning it, where ML
                // Kit runs detection in the background; listeners still run through their own
                // executors.
                TaskCompletionSource<List<Barcode>> source = new TaskCompletionSource<>();
                try {
                    source.setResult(scan(image));
                } catch (RuntimeException e) {
                    source.setException(e);
                }
                return source.getTask();
            }

            @Override
            public void close() {
            }
        };
    }

    private static List<Barcode> scan(InputImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] luma = new byte[width * height];
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap != null) {
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                luma[i] = (byte) ((299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000);
            }
        } else {
            Image.Plane plane = image.getMediaImage().getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer().duplicate();
            for (int y = 0; y < height; y++) {
                buffer.position(y * plane.getRowStride());
                buffer.get(luma, y * width, width);
            }
        }
        int turn = image.getRotationDegrees();
        int uprightWidth = turn % 180 == 0 ? width : height;
        int uprightHeight = turn % 180 == 0 ? height : width;
        byte[] upright = new byte[luma.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int ux = turn == 0 ? x : turn == 90 ? height - 1 - y : turn == 180 ? width - 1 - x : y;
                int uy = turn == 0 ? y : turn == 90 ? x : turn == 180 ? height - 1 - y : width - 1 - x;
                upright[uy * uprightWidth + ux] = luma[y * width + x];
            }
        }
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                upright, uprightWidth, uprightHeight, 0, 0, uprightWidth, uprightHeight, false)));
        List<Barcode> barcodes = new ArrayList<>();
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binary);
        } catch (NotFoundException e) {
            return barcodes;
        }
        for (Result result : results) {
            ResultPoint[] points = result.getResultPoints();
            Point[] corners = new Point[points == null ? 0 : points.length];
            for (int i = 0; i < corners.length; i++) {
                corners[i] = new Point(Math.round(points[i].getX()), Math.round(points[i].getY()));
            }
            barcodes.add(new Barcode(format(result.getBarcodeFormat().name()), result.getText(), result.getRawBytes(), corners));
        }
        return barcodes;
    }

    private static int format(String zxingFormat) {
        switch (zxingFormat) {
            case "CODE_128": return Barcode.FORMAT_CODE_128;
            case "CODE_39": return Barcode.FORMAT_CODE_39;
            case "CODE_93": return Barcode.FORMAT_CODE_93;
            case "CODABAR": return Barcode.FORMAT_CODABAR;
            case "DATA_MATRIX": return Barcode.FORMAT_DATA_MATRIX;
            case "EAN_13": return Barcode.FORMAT_EAN_13;
            case "EAN_8": return Barcode.FORMAT_EAN_8;
            case "ITF": return Barcode.FORMAT_ITF;
            case "QR_CODE": return Barcode.FORMAT_QR_CODE;
            case "UPC_A": return Barcode.FORMAT_UPC_A;
            case "UPC_E": return Barcode.FORMAT_UPC_E;
            case "PDF_417": return Barcode.FORMAT_PDF417;
            case "AZTEC": return Barcode.FORMAT_AZTEC;
            default: return Barcode.FORMAT_UNKNOWN;
        }
    }
}
