/*
 * Routes call lifecycle events and teardown through static shared state built around stateStore.
 * dispatchEvent filters events and sends them to eventHandler or queues them. finishCall and
 * endCall both cancel the token's pending timeout on mainHandler and answer every pending callback
 * for that token. They differ in whether the call may move to the background and whether the
 * foreground service is stopped.
 */
package app.call;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zenlavia.app.CallForegroundService;

import callbacks.ActionCallback;
import callbacks.ValueCallback;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import state.StateStore;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class CallSessionManager
{
  public static final StateStore stateStore = new StateStore(8);
  
  /**
   * Timeouts in pendingTimeouts are cancelled through this handler, so cancelling only works if
   * they were posted to it.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  
  /**
   * Per-token lists of functions, each told once, on finish or end, whether the call moved to the
   * background; the list is removed before the functions are called.
   */
  public static final LinkedHashMap<String, List<Function1<Boolean, Unit>>> pendingCallbacks = new LinkedHashMap<>();
  
  public static final LinkedHashMap<String, Runnable> pendingTimeouts = new LinkedHashMap<>();
  
  public static ValueCallback eventHandler;
  
  public static ActionCallback endHandler;
  
  /**
   * Events are built only when stateStore.hasSession accepts the token. routeChanged needs a known
   * route. Other types need a null route and one of the four listed types.
   */
  public static void dispatchEvent(String token, String type, String route)
  {
    Map event = null;
    if (stateStore.hasSession(token)) {
      if (type.equals("routeChanged"))
      {
        if (kotlin.collections.CollectionsKt.contains(AudioRoutes.knownRoutes, route)) {
          event = kotlin.collections.MapsKt.mapOf(new Pair[] { new Pair("token", token), new Pair("type", type), new Pair("route", route) });
        }
      }
      else if (route == null) {
        if (kotlin.collections.SetsKt.setOf(new String[] { "end", "return", "failed", "reset" }).contains(type)) {
          event = kotlin.collections.MapsKt.mapOf(new Pair[] { new Pair("token", token), new Pair("type", type) });
        }
      }
    }
    if (event == null) {
      return;
    }
    // A missing handler, or one that throws, leaves the event queued in stateStore instead of
    // lost.
    ValueCallback handler = eventHandler;
    if (handler != null)
    {
      try
      {
        handler.invoke(event);
        return;
      }
      catch (Throwable t)
      {
        // delivery failed, the event is queued below
      }
    }
    stateStore.queueEvent(event);
  }
  
  public static void finishCall(String token, boolean returnIfOutgoing)
  {
    // Removing the timeout first keeps it from firing after the call has finished.
    Runnable timeout = (Runnable)pendingTimeouts.remove(token);
    if (timeout != null) {
      mainHandler.removeCallbacks(timeout);
    }
    boolean readyForBackground = false;
    // Only a stored session that canMoveToBackground allows sets foregroundStarted. For example,
    // an unanswered incoming call goes to the end branch instead.
    if ((returnIfOutgoing) && (stateStore.hasSession(token))) {
      CallSession session = (CallSession)stateStore.current;
      if ((session != null) && (session.canMoveToBackground())) {
        stateStore.foregroundStarted = true;
        readyForBackground = true;
      }
    }
    // endHandler runs only when the call is not moving to the background and the token still has a
    // session.
    if ((!readyForBackground) && (stateStore.hasSession(token))) {
      ActionCallback callback = endHandler;
      if (callback != null) {
        callback.invoke();
      }
    }
    // Callbacks receive true only in the background case and false otherwise.
    List callbacks = (List)pendingCallbacks.remove(token);
    if (callbacks != null)
    {
      for (Object element : callbacks)
      {
        try
        {
          ((Function1)element).invoke(Boolean.valueOf(readyForBackground));
        }
        catch (Throwable t)
        {
          // a failing callback must not stop the others
        }
      }
    }
  }
  
  public static boolean endCall(Context context, String token)
  {
    // When endSession returns false there is nothing to end, so no handler, timeout or callback is
    // touched.
    if (!stateStore.endSession(token)) {
      return false;
    }
    ActionCallback callback = endHandler;
    if (callback != null) {
      callback.invoke();
    }
    Runnable timeout = (Runnable)pendingTimeouts.remove(token);
    if (timeout != null) {
      mainHandler.removeCallbacks(timeout);
    }
    List callbacks = (List)pendingCallbacks.remove(token);
    if (callbacks != null)
    {
      for (Object element : callbacks)
      {
        try
        {
          ((Function1)element).invoke(Boolean.FALSE);
        }
        catch (Throwable t)
        {
          // a failing callback must not stop the others
        }
      }
    }
    // Only a running service whose serviceToken matches this token is stopped directly, so a
    // service for another call keeps its notification.
    CallForegroundService activeService = CallForegroundService.instance;
    if (activeService != null)
    {
      if (!Objects.equals(activeService.serviceToken, token)) {
        activeService = null;
      }
      if (activeService != null)
      {
        activeService.cancelNotification();
        activeService.stopSelf();
      }
    }
    try
    {
      context.stopService(new Intent(context, CallForegroundService.class));
    }
    catch (Throwable t)
    {
      // the service may already be gone
    }
    return true;
  }
}
