// Stand-in for flutter_webrtc's AudioSwitchManager: a(manager, device class) is the posted body of selectAudioOutput.
package com.cloudwebrtc.webrtc.audio;

public final class AudioSwitchManager {
    public Class selectedOutput;

    public static void a(AudioSwitchManager manager, Class output) {
        manager.selectedOutput = output;
    }
}
