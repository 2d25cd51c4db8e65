/*
 * Reacts to display changes for a CameraController, and only onDisplayChanged acts. It first
 * passes the display's rotation to the controller's ConfigReader when one is set. Only when the
 * computed rotation differs from the cached displayRotation does it store the new value and post a
 * TwoArgRunnable with it to the main looper, so repeated events with the same rotation post
 * nothing.
 */
package scanner;

import lambdas.CameraController;
import lambdas.ConfigReader;
import flutter.Rotation;

import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;

import tasks.TwoArgRunnable;

public final class DisplayRotationListener implements DisplayManager.DisplayListener {
  public final CameraController controller;

  public DisplayRotationListener(CameraController cameraController) {
    this.controller = cameraController;
  }

  @Override
  public void onDisplayAdded(int i) {}

  @Override
  public void onDisplayRemoved(int i) {}

  @Override
  public void onDisplayChanged(int i) {
    ConfigReader configReader = (ConfigReader) this.controller.reader;
    if (configReader != null) {
      configReader.setRotation(this.controller.display().getRotation());
    }
    Rotation rotation = this.controller.rotation();
    if (rotation != this.controller.displayRotation) {
      this.controller.displayRotation = rotation;
      new Handler(Looper.getMainLooper()).post(new TwoArgRunnable(8, this.controller, (Object) rotation));
    }
  }
}
