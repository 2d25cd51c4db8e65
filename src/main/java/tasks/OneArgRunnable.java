package tasks;

import scanner.CameraScanner;

/** A Runnable over one captured value. kind 7: the scanner's detection timeout is over, the next frame may start. */
public final class OneArgRunnable implements Runnable {
  public final int kind;
  public final Object target;

  public OneArgRunnable(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void run() {
    ((CameraScanner) target).scanInProgress = false;
  }
}
