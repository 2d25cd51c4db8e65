/*
 * Acts as the system for the services the app starts in Robolectric tests. Each run call drains
 * the start and stop intents that ShadowApplication recorded. It creates a controller the first
 * time a class starts and sends startCommand for every start. It destroys services that were
 * stopped from outside or stopped themselves. Controllers sit in static state keyed by class name,
 * so callers must invoke run after the app starts or stops a service.
 */
package com.zenlavia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** Plays the system's part for the services the app starts and stops (Robolectric only records them). */
public final class Services {
    /**
     * Keyed by service class name, so at most one controller exists per class.
     */
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static Application owner;
    /**
     * Grows across all runs, giving every startCommand a fresh start id.
     */
    private static int startId;

    /** Starts each recorded service (creating it once), and destroys each one stopped. */
    @SuppressWarnings("unchecked")
    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        // A new application means a new test, so controllers left over from the previous one are
        // dropped.
        if (owner != app) {
            owner = app;
            running.clear();
        }
        ShadowApplication shadow = shadowOf(app);
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, service);
            }
            // Every start intent is delivered, including repeats to a service that is already
            // running.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        for (Intent intent; (intent = shadow.getNextStoppedService()) != null; ) {
            // A stop for a service that was never started is ignored.
            ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        // destroy returns the controller, so the condition is true exactly for services that
        // stopped themselves, which are destroyed and then removed.
        running.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
    }
}
