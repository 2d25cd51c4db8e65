// Stand-in for media3 exoplayer-rtsp's message listener and the response holders it is handed (also a renderer's listener, via owner).
package events;

import core.HeadersBuilder;
import core.MethodList;

public class CallbackHolder {
    public Object owner;
    public int kind;
    public Object first;
    public Object second;
    /** The last response handed to this listener; paused once a PAUSE was answered. */
    public Object response;
    public boolean paused;
    /** The last message that could not be sent, and why. */
    public byte[] unsent;
    public Exception sendingFailure;

    public CallbackHolder(Object owner) {
        this.owner = owner;
    }

    public CallbackHolder(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public CallbackHolder(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public void onDescribeResponse(CallbackHolder response) {
        this.response = response;
    }

    public void onOptionsResponse(MethodList response) {
        this.response = response;
    }

    public void onPauseResponse() {
        paused = true;
    }

    public void onSetupResponse(HeadersBuilder response) {
        this.response = response;
    }

    public void onPlayResponse(CallbackHolder response) {
        this.response = response;
    }

    public void onSendingFailed(byte[] message, Exception e) {
        unsent = message;
        sendingFailure = e;
    }
}
