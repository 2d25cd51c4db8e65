/*
 * Holds one immutable call record: a session token, direction, video, connection, mute and media
 * flags, and four text fields. Equality, hashing and toString cover all ten fields, so two
 * sessions are equal only when every field matches.
 */
package app.call;

import java.util.Objects;

public final class CallSession
{
  public final String body;
  
  public final boolean connected;
  
  public final String endLabel;
  
  public final boolean incoming;
  
  public final boolean mediaConnected;
  
  public final boolean muted;
  
  public final String returnLabel;
  
  public final String title;
  
  public final String token;
  
  public final boolean video;
  
  public CallSession(String token, boolean incoming, boolean video, boolean connected, boolean muted, String title, String body, String endLabel, String returnLabel, boolean mediaConnected)
  {
    this.token = token;
    this.incoming = incoming;
    this.video = video;
    this.connected = connected;
    this.muted = muted;
    this.title = title;
    this.body = body;
    this.endLabel = endLabel;
    this.returnLabel = returnLabel;
    this.mediaConnected = mediaConnected;
  }
  
  // outgoing calls, or incoming calls that were answered
  public final boolean canMoveToBackground()
  {
    // For example, an incoming call that is not connected gives false, and an outgoing call gives
    // true whatever its connected flag.
    return (!incoming) || (connected);
  }
  
  @Override
  public final boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    if (!(other instanceof CallSession)) {
      return false;
    }
    CallSession session = (CallSession)other;
    // Text fields are compared with Objects.equals, so two null values count as equal.
    if (!Objects.equals(token, session.token)) {
      return false;
    }
    if (incoming != session.incoming) {
      return false;
    }
    if (video != session.video) {
      return false;
    }
    if (connected != session.connected) {
      return false;
    }
    if (muted != session.muted) {
      return false;
    }
    if (!Objects.equals(title, session.title)) {
      return false;
    }
    if (!Objects.equals(body, session.body)) {
      return false;
    }
    if (!Objects.equals(endLabel, session.endLabel)) {
      return false;
    }
    if (!Objects.equals(returnLabel, session.returnLabel)) {
      return false;
    }
    return mediaConnected == session.mediaConnected;
  }
  
  @Override
  public final int hashCode()
  {
    // Combines the fields with multiplier 31 in the same order as equals, so equal sessions give
    // equal hashes.
    int result = token.hashCode();
    result = result * 31 + Boolean.hashCode(incoming);
    result = result * 31 + Boolean.hashCode(video);
    result = result * 31 + Boolean.hashCode(connected);
    result = result * 31 + Boolean.hashCode(muted);
    result = result * 31 + title.hashCode();
    result = result * 31 + body.hashCode();
    result = result * 31 + endLabel.hashCode();
    result = result * 31 + returnLabel.hashCode();
    result = result * 31 + Boolean.hashCode(mediaConnected);
    return result;
  }
  
  @Override
  public final String toString()
  {
    // The text starts with "Session(" rather than the class name.
    return "Session(token=" + token + ", incoming=" + incoming + ", video=" + video + ", connected=" + connected + ", muted=" + muted + ", title=" + title + ", body=" + body + ", endLabel=" + endLabel + ", returnLabel=" + returnLabel + ", mediaConnected=" + mediaConnected + ")";
  }
}
