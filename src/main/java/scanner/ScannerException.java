/*
 * Declares a checked exception type that adds nothing to Exception.
 */
package scanner;

public final class ScannerException extends Exception {}
