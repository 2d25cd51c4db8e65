/*
 * Drives the barcode scanner through MainActivity's scanner channels. setUp listens on the event
 * channel, and each test then starts the scanner with options over the method channel. Frames are
 * PNG files drawn by picture and fed in through ProcessCameraProvider.deliverFrame. events and
 * values unwrap what arrived into barcode maps and their raw values. Because frames are analysed
 * asynchronously, tests wait with Dart.runUntil. Tests that expect nothing more wait a fixed time
 * under a condition that never becomes true.
 */
package com.zenlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.camera.lifecycle.ProcessCameraProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The barcode scanner through MainActivity's scanner channels, with camera frames made from QR pictures. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * Events reach the test on this channel; commands go out on METHODS.
     */
    private static final String EVENTS = "dev.steenbakker.mobile_scanner/scanner/event";
    private static final String METHODS = "dev.steenbakker.mobile_scanner/scanner/method";

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Dart dart;

    @Before
    public void setUp() {
        dart = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Every test listens before it starts the scanner.
        dart.invoke(EVENTS, "listen", null);
    }

    @Test
    public void frameWithQrCodeGivesOneBarcodeEvent() throws Exception {
        dart.invoke(METHODS, "start", Map.of());
        // The 100 px code sits at (30, 30) in a 160 px frame, so it lies wholly inside the frame.
        assertTrue(ProcessCameraProvider.deliverFrame(picture(160, "wallet:abc", 30, 30), 0, false));
        Dart.runUntil(() -> !events().isEmpty(), 5_000);
        List<Map<String, Object>> events = events();
        assertEquals(1, events.size());
        assertEquals("barcode", events.get(0).get("event"));
        assertEquals(Arrays.asList("wallet:abc"), values(events.get(0)));
        assertNull(events.get(0).get("image"));
        // The width reported is the frame's own 160 px.
        assertEquals(160, events.get(0).get("width"));
    }

    @Test
    public void codeOutsideTheScanWindowIsDropped() throws Exception {
        // The window covers half of each side, which in a 300 px frame is the top-left 150 px.
        // "inside" spans 20 to 120 and "outside" spans 180 to 280, so only "inside" is reported.
        dart.invoke(METHODS, "start", Map.of("scanWindow", Arrays.asList(0.0, 0.0, 0.5, 0.5)));
        ProcessCameraProvider.deliverFrame(picture(300, "inside", 20, 20, "outside", 180, 180), 0, false);
        Dart.runUntil(() -> !events().isEmpty(), 5_000);
        assertEquals(1, events().size());
        assertEquals(Arrays.asList("inside"), values(events().get(0)));
    }

    @Test
    public void noDuplicatesDropsARepeatedFrame() throws Exception {
        dart.invoke(METHODS, "start", Map.of("scanMode", "NO_DUPLICATES"));
        File first = picture(160, "first", 30, 30);
        ProcessCameraProvider.deliverFrame(first, 0, false);
        // The same file delivered twice yields one event under NO_DUPLICATES, while a frame with a
        // different code still passes.
        ProcessCameraProvider.deliverFrame(first, 0, false);
        ProcessCameraProvider.deliverFrame(picture(160, "second", 30, 30), 0, false);
        Dart.runUntil(() -> events().size() >= 2, 5_000);
        // The extra 200 ms gives a late third event time to show up.
        Dart.runUntil(() -> false, 200);
        assertEquals(2, events().size());
        assertEquals(Arrays.asList("first"), values(events().get(0)));
        assertEquals(Arrays.asList("second"), values(events().get(1)));
    }

    @Test
    public void frameWithNoCodesSendsNothing() throws Exception {
        dart.invoke(METHODS, "start", Map.of("scanMode", "UNRESTRICTED"));
        assertTrue(ProcessCameraProvider.deliverFrame(picture(160), 0, false));
        // The condition is never true, so this waits the full 300 ms before checking that nothing
        // arrived.
        Dart.runUntil(() -> false, 300);
        assertEquals(0, events().size());
    }

    @Test
    public void returnImageAddsAJpegOfTheFrame() throws Exception {
        dart.invoke(METHODS, "start", Map.of("returnImage", true));
        ProcessCameraProvider.deliverFrame(picture(160, "with image", 30, 30), 0, false);
        Dart.runUntil(() -> !events().isEmpty(), 5_000);
        byte[] jpeg = (byte[]) events().get(0).get("image");
        assertEquals(Arrays.asList("with image"), values(events().get(0)));
        // The image starts with the bytes FF D8, the JPEG start-of-image marker.
        assertEquals(0xff, jpeg[0] & 0xff);
        assertEquals(0xd8, jpeg[1] & 0xff);
        assertEquals(160, events().get(0).get("width"));
    }

    @Test
    public void invertedFrameIsSavedAsItWasAnalysed() throws Exception {
        dart.invoke(METHODS, "start", Map.of("returnImage", true, "invertImage", true));
        File file = picture(160, "light on dark", 30, 30);
        BufferedImage lightOnDark = ImageIO.read(file);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                // Flipping every bit of each pixel turns the code into light modules on a dark
                // ground, which invertImage must undo for the scan to succeed.
                lightOnDark.setRGB(x, y, ~lightOnDark.getRGB(x, y));
            }
        }
        ImageIO.write(lightOnDark, "png", file);
        ProcessCameraProvider.deliverFrame(file, 0, false);
        Dart.runUntil(() -> !events().isEmpty(), 5_000);
        assertEquals(Arrays.asList("light on dark"), values(events().get(0)));
        BufferedImage saved = ImageIO.read(new ByteArrayInputStream((byte[]) events().get(0).get("image")));
        // Pixel (5, 5) lies outside the code and is dark in the delivered file. A light blue
        // channel in the returned JPEG shows the image is the inverted frame that was analysed,
        // not the file as delivered.
        assertTrue((saved.getRGB(5, 5) & 0xff) > 200);
    }

    /** The events the app sent to Dart on the scanner's event channel. */
    private List<Map<String, Object>> events() {
        List<Map<String, Object>> events = new ArrayList<>();
        for (Object envelope : dart.receivedOn(EVENTS)) {
            // Each envelope is a list whose first element is the event map.
            events.add((Map<String, Object>) ((List<?>) envelope).get(0));
        }
        return events;
    }

    private static List<Object> values(Map<String, Object> event) {
        List<Object> values = new ArrayList<>();
        // data holds one map per barcode found, and only each map's rawValue is kept.
        for (Object barcode : (List<?>) event.get("data")) {
            values.add(((Map<?, ?>) barcode).get("rawValue"));
        }
        return values;
    }

    /** A white square picture with a 100 px QR code of each text at its top-left corner (x, y). */
    private File picture(int size, Object... textAndCorner) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, 0xffffff);
            }
        }
        // The varargs are read as triples of text, x and y, stepping by 3. A call with only a size
        // therefore draws a blank frame. A corner plus 100 must stay within size, or setRGB
        // throws.
        for (int i = 0; i < textAndCorner.length; i += 3) {
            BitMatrix code = new QRCodeWriter().encode((String) textAndCorner[i], BarcodeFormat.QR_CODE, 100, 100);
            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 100; x++) {
                    // The matrix is 100 by 100 here, and each dark module becomes one black pixel.
                    if (code.get(x, y)) {
                        image.setRGB((int) textAndCorner[i + 1] + x, (int) textAndCorner[i + 2] + y, 0);
                    }
                }
            }
        }
        // The file is created in the TemporaryFolder, which the rule removes after each test.
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        return file;
    }
}
