package scanner;

/** Receives the text of a scan failure. */
public interface ErrorHandler {
  void onError(String message);
}
