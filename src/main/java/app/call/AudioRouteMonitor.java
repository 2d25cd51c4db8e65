/*
 * Reports the current call audio route for one session to a CallNotifier, using the route names in
 * AudioRoutes. The constructor registers a CommunicationDeviceListener on the given executor. Each
 * device change that listener sees calls reportRoute, which reads the communication device again
 * instead of using the one passed to the listener.
 */
package app.call;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import alerts.CallNotifier;
import routing.MainThreadExecutor;

import java.util.Set;

public final class AudioRouteMonitor
{
  public final AudioManager audioManager;
  
  /**
   * True only when listener registration did not throw; after a failed registration reportRoute
   * can still be called directly.
   */
  public boolean listenerRegistered;
  
  public final String sessionId;
  
  public final CallNotifier routeSink;
  
  /**
   * While true, reportRoute returns at once and sends nothing.
   */
  public boolean notified;
  
  public final CommunicationDeviceListener listener;
  
  public AudioRouteMonitor(AudioManager audioManager, MainThreadExecutor executor, String sessionId, CallNotifier routeSink)
  {
    this.audioManager = audioManager;
    this.sessionId = sessionId;
    this.routeSink = routeSink;
    listener = new CommunicationDeviceListener(this);
    boolean registered;
    // addOnCommunicationDeviceChangedListener exists only from API 31, so any Throwable, including
    // a missing method on older releases, is caught and recorded as not registered rather than
    // failing construction.
    try
    {
      audioManager.addOnCommunicationDeviceChangedListener(executor, listener);
      registered = true;
    }
    catch (Throwable t)
    {
      registered = false;
    }
    listenerRegistered = registered;
  }
  
  public final void reportRoute()
  {
    if (notified) {
      return;
    }
    Integer roleType;
    // A failure to read the device is treated like no device, which maps to "unknown".
    try
    {
      AudioDeviceInfo device = audioManager.getCommunicationDevice();
      roleType = device != null ? Integer.valueOf(device.getType()) : null;
    }
    catch (Throwable t)
    {
      roleType = null;
    }
    Set knownRoutes = AudioRoutes.knownRoutes;
    // Below API 31 the route is always "unknown". Otherwise the earpiece, the two speaker types,
    // six Bluetooth-style types and five wired or USB types map to their names, and null or any
    // other type gives "unknown"; for example, TYPE_USB_HEADSET gives "headphones".
    String route = Build.VERSION.SDK_INT >= 31 ? ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)) ? "earpiece" : ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)) || ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE)) ? "speaker" : ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)) || ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)) || ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_HEARING_AID)) || ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_BLE_HEADSET)) || ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_BLE_SPEAKER)) || ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_BLE_BROADCAST)) ? "bluetooth" : ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_WIRED_HEADSET)) || ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES)) || ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_USB_DEVICE)) || ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_USB_ACCESSORY)) || ((roleType != null) && (roleType.intValue() == AudioDeviceInfo.TYPE_USB_HEADSET)) ? "headphones" : "unknown" : "unknown";
    routeSink.send(sessionId, route);
  }
}
