/*
 * Forwards every communication device change to its AudioRouteMonitor, which reads the route again
 * itself rather than using the device argument.
 */
package app.call;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public final class CommunicationDeviceListener
  implements AudioManager.OnCommunicationDeviceChangedListener
{
  public final AudioRouteMonitor monitor;
  
  public CommunicationDeviceListener(AudioRouteMonitor monitor)
  {
    this.monitor = monitor;
  }
  
  @Override
  public final void onCommunicationDeviceChanged(AudioDeviceInfo device)
  {
    monitor.reportRoute();
  }
}
