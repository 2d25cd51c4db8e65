package app.call;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import alerts.CallNotifier;
import routing.RouteSink;

import java.util.Set;

/**
 * Reports the current communication route for sessionId as one of the AudioRoutes.knownRoutes
 * names.
 */
public final class AudioRouteMonitor
{
  public final AudioManager audioManager;
  
  public boolean listenerRegistered;
  
  public final String sessionId;
  
  public final CallNotifier routeSink;
  
  public boolean notified;
  
  public final CommunicationDeviceListener listener;
  
  public AudioRouteMonitor(AudioManager audioManager, RouteSink executor, String sessionId, CallNotifier routeSink)
  {
    this.audioManager = audioManager;
    this.sessionId = sessionId;
    this.routeSink = routeSink;
    CommunicationDeviceListener localCommunicationDeviceListener = new CommunicationDeviceListener(this);
    listener = localCommunicationDeviceListener;
    boolean registered;
    try
    {
      // This listener API exists only from API 31. On older devices, or on any failure, the
      // monitor runs unregistered.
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
    try
    {
      // A failed lookup counts as no device and ends as unknown.
      AudioDeviceInfo device = audioManager.getCommunicationDevice();
      roleType = device != null ? Integer.valueOf(device.getType()) : null;
    }
    catch (Throwable t)
    {
      roleType = null;
    }
    Set knownRoutes = AudioRoutes.knownRoutes;
    // Earpiece, speaker, Bluetooth and wired/USB device types map to their route names. Below API
    // 31, with no device, or with any other type, the route is unknown.
    String route = Build.VERSION.SDK_INT >= 31 ? ((roleType != null) && (roleType.intValue() == 1)) ? "earpiece" : ((roleType != null) && (roleType.intValue() == 2)) || ((roleType != null) && (roleType.intValue() == 24)) ? "speaker" : ((roleType != null) && (roleType.intValue() == 7)) || ((roleType != null) && (roleType.intValue() == 8)) || ((roleType != null) && (roleType.intValue() == 23)) || ((roleType != null) && (roleType.intValue() == 26)) || ((roleType != null) && (roleType.intValue() == 27)) || ((roleType != null) && (roleType.intValue() == 30)) ? "bluetooth" : ((roleType != null) && (roleType.intValue() == 3)) || ((roleType != null) && (roleType.intValue() == 4)) || ((roleType != null) && (roleType.intValue() == 11)) || ((roleType != null) && (roleType.intValue() == 12)) || ((roleType != null) && (roleType.intValue() == 22)) ? "headphones" : "unknown" : "unknown";
    routeSink.send(sessionId, route);
  }
}
