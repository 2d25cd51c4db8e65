/*
 * A null-argument call on each channel in CALLS proves that a handler is registered, since
 * Dart.call gives null only when nothing answers and any envelope, even an error, means a handler
 * ran. After the activity is destroyed the same calls must give null. The video player channel is
 * checked with a raw send to a name built on VIDEO_PLAYER_CHANNEL.
 */
package com.zenlavia.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: MainActivity registers every channel on its engine, and unregisters them when it is torn down. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * There is one method per channel; the arguments are null because only whether a handler
     * answers matters.
     */
    private static final List<String[]> CALLS = List.of(
            new String[] {"io.zenlavia/badge", "getBadge"},
            new String[] {"io.zenlavia/call_runtime", "getState"},
            new String[] {"io.zenlavia/wallet_crypto", "openEnvelope"},
            new String[] {"io.zenlavia/biometric_wallet", "deletePassword"},
            new String[] {"io.zenlavia/native_migration", "readMmkvDefaults"},
            new String[] {"io.zenlavia/shared_preferences", "getKeys"},
            new String[] {"dev.steenbakker.mobile_scanner/scanner/method", "stop"});

    @Test
    public void registersEveryChannelAndUnregistersThemWhenDestroyed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dart dart = new Dart(controller.get());
        for (String[] call : CALLS) {
            assertNotNull(call[0], dart.call(call[0], call[1], null));
        }
        // This channel takes a raw message rather than a MethodCall, so it uses send.
        assertNotNull(dart.send(MainActivity.VIDEO_PLAYER_CHANNEL + "play.0", null));
        controller.pause().stop().destroy();
        for (String[] call : CALLS) {
            assertNull(call[0], dart.call(call[0], call[1], null));
        }
        assertNull(dart.send(MainActivity.VIDEO_PLAYER_CHANNEL + "play.0", null));
    }
}
