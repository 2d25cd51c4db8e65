/*
 * Sets an ImageDecoder's allocator to 1, the value of ImageDecoder.ALLOCATOR_SOFTWARE.
 */
package scanner;

import android.graphics.ImageDecoder;

public abstract class DecoderHelper {
    public static void setSoftwareAllocator(ImageDecoder decoder) {
        var software_allocator = 1;
        decoder.setAllocator(software_allocator);
    }
}
