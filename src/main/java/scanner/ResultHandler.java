package scanner;

import java.util.List;

/** Receives a frame's barcodes, with its JPEG when one was asked for, and the size they are measured in. */
public interface ResultHandler {
  void onResult(List barcodes, byte[] image, Integer width, Integer height);
}
