package model;

/**
 * How the scanner takes frames: NO_DUPLICATES drops a frame whose codes repeat the last ones, NORMAL takes one frame
 * at a time and waits the detection timeout after each, UNRESTRICTED takes every frame.
 */
public enum ScanMode {
  NO_DUPLICATES,
  NORMAL,
  UNRESTRICTED
}
