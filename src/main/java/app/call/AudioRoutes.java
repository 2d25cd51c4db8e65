/*
 * Holds the five route names that routeChanged events accept and AudioRouteMonitor reports.
 */
package app.call;

import java.util.Set;

public abstract class AudioRoutes
{
  public static final Set knownRoutes = kotlin.collections.SetsKt.setOf(new String[] { "speaker", "earpiece", "bluetooth", "headphones", "unknown" });
}
