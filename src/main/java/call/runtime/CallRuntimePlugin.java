/*
 * Bridges a Flutter method channel to the process-wide call state in CallSessionManager for
 * starting, updating, stopping and querying a call and for draining queued events. The constructor
 * registers the plugin as the channel handler and installs its callbacks in the manager's static
 * slots. dispose removes them only while those slots still hold this instance's callbacks. start
 * and update share one validation path that builds a CallSession from the argument map, stores it
 * and refreshes the audio route report. For sessions that can move to the background, it either
 * settles the reply through the running foreground service or queues the reply per token while
 * that service starts. A second constructor fills the same fields with camera control objects that
 * DispatchTask and OptionsApplier work on.
 */
package call.runtime;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import alerts.CallNotifier;

import audio.AudioRouteController;

import app.call.AudioRouteMonitor;
import app.call.CallSession;
import app.call.CallSessionManager;

import com.zenlavia.app.CallForegroundService;
import com.zenlavia.app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import lambdas.ConfigReader;
import lambdas.Disposable;

import callbacks.ActionCallback;

import routing.MainThreadExecutor;

import scanner.PendingRequest;

import state.StateStore;

import tasks.StartTimeout;

import util.MapStrings;

public final class CallRuntimePlugin implements MethodChannel.MethodCallHandler {

    /**
     * In the call constructor this holds the AudioRouteController. In the camera constructor it
     * starts null and later holds the CallbackToFutureAdapter completer waiting for a session
     * update, or null when none waits.
     */
    public Object audioController;

    /**
     * The ConfigReader installed as CallSessionManager.eventHandler; dispose compares against it
     * by identity to tell whether the manager's slots still belong to this instance.
     */
    public final Object callback;

    /**
     * The MethodChannel in the call constructor; in the camera constructor, the Executor on which
     * option updates and their completion listeners run.
     */
    public final Object channel;

    /**
     * The MainActivity, or the Camera2CameraControlImpl when built by the camera constructor.
     */
    public final Object context;

    public Object handler;

    /**
     * For calls, start fails while this is false, and update checks it before the foreground
     * service has started. For the camera variant it marks the control active, so queued option
     * updates are submitted at once.
     */
    public boolean foregroundEnabled = false;
    /**
     * For calls, once true every channel call answers false and dispose returns at once. For the
     * camera variant, true means an option update is waiting for the control to become active.
     */
    public boolean disposed = false;

    public CallRuntimePlugin(MainActivity activity, io.flutter.plugin.common.BinaryMessenger binaryMessenger) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "messenger");
        this.context = activity;
        this.channel = new MethodChannel(binaryMessenger, "io.zenlavia/call_runtime");
        // The same ConfigReader is kept in callback and installed as the manager's event handler,
        // which is what lets dispose recognise its own registration later.
        ConfigReader configReader = new ConfigReader(13, this);
        this.callback = configReader;
        this.handler = new Handler(Looper.getMainLooper());
        Context applicationContext = activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // The route controller gets the application context rather than the activity; dispose
        // releases it before anything else.
        this.audioController = new AudioRouteController(applicationContext, new MainThreadExecutor(2, this), new CallNotifier(1, this));
        ((MethodChannel) this.channel).setMethodCallHandler(this);
        // Any end handler left by an earlier registration is invoked before both slots are
        // overwritten, so the manager keeps the callbacks of one plugin only.
        Disposable disposable = new Disposable(5, this);
        ActionCallback disposable2 = CallSessionManager.endHandler;
        if (disposable2 != null) {
            disposable2.invoke();
        }
        CallSessionManager.eventHandler = configReader;
        CallSessionManager.endHandler = disposable;
    }

    /**
     * Only intents with the return action are handled; a null intent or any other action does
     * nothing. The token extra, which may be null, is sent as a "return" event.
     */
    public static void onReturnIntent(Intent intent) {
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "io.zenlavia.call_runtime.RETURN")) {
            StateStore sessionStore = CallSessionManager.stateStore;
            CallSessionManager.dispatchEvent(intent.getStringExtra("call_runtime_token"), "return", null);
            // Removing the token and clearing the action make the same intent stop matching, so
            // handling it again dispatches nothing more.
            intent.removeExtra("call_runtime_token");
            intent.setAction(null);
        }
    }

    /**
     * Tears down this instance once; later calls return at once. With z true, the current call is
     * also reset and ended; with z false, only local resources and this instance's registration
     * are released.
     */
    public void dispose(boolean z) {
        String token;
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        AudioRouteController audioRouteController = (AudioRouteController) this.audioController;
        // Marking the controller released makes onMethodCall skip route reporting from now on.
        audioRouteController.released = true;
        audioRouteController.stopMonitor();
        ((MethodChannel) this.channel).setMethodCallHandler(null);
        // The reset event is dispatched before the manager's handlers are cleared, so this
        // instance's event handler is still installed when it is sent.
        if (z) {
            StateStore sessionStore = CallSessionManager.stateStore;
            CallSession callSession2 = (CallSession) sessionStore.current;
            CallSessionManager.dispatchEvent(callSession2 != null ? callSession2.token : null, "reset", null);
        }
        StateStore sessionStore2 = CallSessionManager.stateStore;
        ConfigReader configReader = (ConfigReader) this.callback;
        Intrinsics.checkNotNullParameter(configReader, "callback");
        // A newer plugin may have replaced the handlers in its own constructor; this identity
        // check keeps dispose from removing that registration.
        if (CallSessionManager.eventHandler == configReader) {
            ActionCallback disposable = CallSessionManager.endHandler;
            if (disposable != null) {
                disposable.invoke();
            }
            CallSessionManager.endHandler = null;
            CallSessionManager.eventHandler = null;
        }
        // The current session is read again after the handlers are cleared; when no call is
        // current, endCall receives a null token.
        if (z) {
            StateStore sessionStore3 = CallSessionManager.stateStore;
            CallSession callSession3 = (CallSession) sessionStore3.current;
            if (callSession3 != null) {
                token = callSession3.token;
            } else {
                token = null;
            }
            CallSessionManager.endCall((MainActivity) this.context, token);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        int permissionCheck;
        Intrinsics.checkNotNullParameter(call, "call");
        // After dispose every call answers false instead of notImplemented.
        if (this.disposed) {
            result.success(Boolean.FALSE);
            return;
        }
        String str = call.method;
        if (str != null) {
            MainActivity mainActivity = (MainActivity) this.context;
            Object arguments = call.arguments;
            // The switch is on the string hash, and each case rechecks equals because distinct
            // names can share a hash. update and start break out to the shared validation below;
            // the other methods return inside their case.
            switch (str.hashCode()) {
                case -838846263:
                    if (!str.equals("update")) {
                        result.notImplemented();
                        return;
                    }
                    break;
                case -223482575:
                    if (str.equals("drainEvents")) {
                        StateStore sessionStore = CallSessionManager.stateStore;
                        sessionStore.getClass();
                        // Returns the queued events as a list in queue order and empties the
                        // queue.
                        ArrayList drained = new ArrayList<>();
                        ArrayDeque events = (ArrayDeque) sessionStore.events;
                        Iterator iterator = events.iterator();
                        while (iterator.hasNext()) {
                            Object next = iterator.next();
                            Map event = (Map) next;
                            Object eventToken = event.get("token");
                            // Events of other calls are dropped, except terminal ones.
                            if (!sessionStore.hasSession(eventToken instanceof String ? (String) eventToken : null)
                                    && !SetsKt.setOf(new String[]{"end", "reset", "failed"}).contains(event.get("type"))) {
                                continue;
                            }
                            drained.add(next);
                        }
                        // The queue is cleared after the loop, not per element, so events skipped
                        // by the filter are discarded rather than kept for a later drain.
                        events.clear();
                        result.success(drained);
                        return;
                    }
                    result.notImplemented();
                    return;
                case 3540994:
                    if (str.equals("stop")) {
                        // A missing map or a non-string token passes null to endCall, and its
                        // Boolean is sent back as is.
                        Map map = arguments instanceof Map ? (Map) arguments : null;
                        Object token = map != null ? map.get("token") : null;
                        Boolean endCall = CallSessionManager.endCall(mainActivity, token instanceof String ? (String) token : null);
                        result.success(endCall);
                        return;
                    }
                    result.notImplemented();
                    return;
                case 109757538:
                    if (!str.equals("start")) {
                        result.notImplemented();
                        return;
                    }
                    break;
                case 1965583067:
                    if (str.equals("getState")) {
                        StateStore sessionStore = CallSessionManager.stateStore;
                        CallSession callSession2 = (CallSession) sessionStore.current;
                        // With no current session, active is false and every per-call field is
                        // null; foregroundStarted comes from the store either way.
                        Map mapOf = MapsKt.mapOf(new Pair<>("active", Boolean.valueOf(callSession2 != null)), new Pair<>("token", callSession2 != null ? callSession2.token : null), new Pair<>("incoming", callSession2 != null ? Boolean.valueOf(callSession2.incoming) : null), new Pair<>("video", callSession2 != null ? Boolean.valueOf(callSession2.video) : null), new Pair<>("connected", callSession2 != null ? Boolean.valueOf(callSession2.connected) : null), new Pair<>("mediaConnected", callSession2 != null ? Boolean.valueOf(callSession2.mediaConnected) : null), new Pair<>("muted", callSession2 != null ? Boolean.valueOf(callSession2.muted) : null), new Pair<>("foregroundStarted", sessionStore.foregroundStarted));
                        result.success(mapOf);
                        return;
                    }
                    result.notImplemented();
                    return;
                default:
                    result.notImplemented();
                    return;
            }
            // Shared path for start and update: any failed check leaves callSession3 null, and the
            // reply is false.
            Map map;
            if (arguments instanceof Map) {
                map = (Map) arguments;
            } else {
                map = null;
            }
            CallSession callSession3 = null;
            if (map != null) {
                // Keys must all come from this fixed set, so a single unknown key such as "extra"
                // rejects the call. An empty map passes this check but then fails on the missing
                // token.
                Collection allowedKeys = SetsKt.setOf(new String[]{"token", "incoming", "video", "connected", "mediaConnected", "muted", "title", "body", "endLabel", "returnLabel"});
                Set keySet = map.keySet();
                boolean keysAllowed = true;
                if (keySet == null || !keySet.isEmpty()) {
                    Iterator it = keySet.iterator();
                    while (it.hasNext()) {
                        if (!allowedKeys.contains(it.next())) {
                            keysAllowed = false;
                            break;
                        }
                    }
                }
                // mediaConnected is optional but must be a Boolean when present; when absent it
                // becomes false in the session.
                if (keysAllowed && (!map.containsKey("mediaConnected") || map.get("mediaConnected") instanceof Boolean)) {
                    Object obj = map.get("token");
                    String str3 = obj instanceof String ? (String) obj : null;
                    if (str3 != null) {
                        // The token must be a version-4 UUID in text form, in either letter case.
                        // For example, 123e4567-e89b-42d3-a456-426614174000 matches because the
                        // third group starts with 4 and the fourth with a. The same text with 12d3
                        // as the third group is rejected.
                        Pattern compile = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-4[0-9a-fA-F]{3}-[89abAB][0-9a-fA-F]{3}-[0-9a-fA-F]{12}");
                        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                        if (compile.matcher(str3).matches()) {
                            Object parsed;
                            try {
                                // UUID.fromString is a second check; an exception it throws
                                // becomes a Result.Failure and is rejected like a non-matching
                                // token.
                                parsed = UUID.fromString(str3);
                            } catch (Throwable th) {
                                parsed = ResultKt.createFailure(th);
                            }
                            if (!(parsed instanceof kotlin.Result.Failure)) {
                                // incoming, video, connected and muted are required; a missing key
                                // or a value that is not a Boolean rejects the call.
                                Object obj2 = map.get("incoming");
                                Boolean valueOf = obj2 instanceof Boolean ? (Boolean) obj2 : null;
                                if (valueOf != null) {
                                    boolean booleanValue = valueOf.booleanValue();
                                    Object obj3 = map.get("video");
                                    Boolean bool = obj3 instanceof Boolean ? (Boolean) obj3 : null;
                                    if (bool != null) {
                                        boolean booleanValue2 = bool.booleanValue();
                                        Object obj4 = map.get("connected");
                                        Boolean bool2 = obj4 instanceof Boolean ? (Boolean) obj4 : null;
                                        if (bool2 != null) {
                                            boolean booleanValue3 = bool2.booleanValue();
                                            Object obj5 = map.get("muted");
                                            Boolean bool3 = obj5 instanceof Boolean ? (Boolean) obj5 : null;
                                            if (bool3 != null) {
                                                boolean booleanValue4 = bool3.booleanValue();
                                                // title, body, endLabel and returnLabel must each
                                                // come back non-null from MapStrings.getString.
                                                String string = MapStrings.getString("title", map);
                                                if (string != null) {
                                                    String string2 = MapStrings.getString("body", map);
                                                    if (string2 != null) {
                                                        String string3 = MapStrings.getString("endLabel", map);
                                                        if (string3 != null) {
                                                            String string4 = MapStrings.getString("returnLabel", map);
                                                            if (string4 != null) {
                                                                Object obj6 = map.get("mediaConnected");
                                                                Boolean bool4 = obj6 instanceof Boolean ? (Boolean) obj6 : null;
                                                                callSession3 = new CallSession(str3, booleanValue, booleanValue2, booleanValue3, booleanValue4, string, string2, string3, string4, bool4 != null ? bool4.booleanValue() : false);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (callSession3 == null) {
                result.success(Boolean.FALSE);
                return;
            }
            int i = Build.VERSION.SDK_INT;
            // checkSelfPermission returns 0 when the permission is granted, so permissionCheck is
            // 1 only with microphone access.
            if (mainActivity.checkSelfPermission("android.permission.RECORD_AUDIO") == 0) {
                permissionCheck = 1;
            } else {
                permissionCheck = 0;
            }
            boolean equals2 = str.equals("start");
            String str4 = callSession3.token;
            boolean z = callSession3.incoming;
            if (equals2) {
                StateStore sessionStore2 = CallSessionManager.stateStore;
                boolean z2 = this.foregroundEnabled;
                sessionStore2.getClass();
                // start is refused when foreground mode is off, or when the session can move to
                // the background without microphone access.
                if (!z2 || (callSession3.canMoveToBackground() && permissionCheck == 0)) {
                    result.success(Boolean.FALSE);
                    return;
                }
                CallSession callSession4 = (CallSession) sessionStore2.current;
                // A start for another token, or for the same token with a flipped incoming flag,
                // is refused. Starting the current call again replaces its stored session.
                if ((callSession4 != null && !callSession4.token.equals(str4)) || (callSession4 != null && callSession4.incoming != z)) {
                    result.success(Boolean.FALSE);
                    return;
                }
                sessionStore2.current = callSession3;
            } else {
                StateStore sessionStore3 = CallSessionManager.stateStore;
                boolean z3 = this.foregroundEnabled;
                sessionStore3.getClass();
                CallSession callSession5 = (CallSession) sessionStore3.current;
                // update needs a current session with the same token and the same incoming flag.
                // Before the foreground service has started, a session that can move to the
                // background also needs foreground mode on and microphone access. After the
                // service has started, neither is checked.
                if (callSession5 == null || !callSession5.token.equals(str4) || callSession5.incoming != z) {
                    result.success(Boolean.FALSE);
                    return;
                } else if (!sessionStore3.foregroundStarted && callSession3.canMoveToBackground() && (!z3 || permissionCheck == 0)) {
                    result.success(Boolean.FALSE);
                    return;
                } else {
                    sessionStore3.current = callSession3;
                }
            }
            AudioRouteController audioRouteController = (AudioRouteController) this.audioController;
            audioRouteController.getClass();
            // Route reporting runs for both start and update unless dispose has released the
            // controller.
            if (!audioRouteController.released) {
                boolean sameToken = Intrinsics.areEqual((String) audioRouteController.currentToken, str4);
                CallNotifier notifier = (CallNotifier) audioRouteController.notifier;
                // A new token stops the previous monitor. On API 31 and above it then builds a new
                // monitor from the system AudioManager, and the monitor stays null if that service
                // is missing or construction throws. The same token keeps the existing monitor.
                if (!sameToken) {
                    audioRouteController.stopMonitor();
                    audioRouteController.currentToken = str4;
                    if (i >= 31) {
                        Object monitor;
                        try {
                            Object systemService = ((Context) audioRouteController.context).getSystemService("audio");
                            AudioManager audioManager;
                            if (systemService instanceof AudioManager) {
                                audioManager = (AudioManager) systemService;
                            } else {
                                audioManager = null;
                            }
                            if (audioManager == null) {
                                monitor = null;
                            } else {
                                monitor = new AudioRouteMonitor(audioManager, audioRouteController.executor, str4, notifier);
                            }
                        } catch (Throwable th2) {
                            monitor = ResultKt.createFailure(th2);
                        }
                        audioRouteController.monitor = (AudioRouteMonitor) (monitor instanceof kotlin.Result.Failure ? null : monitor);
                    }
                }
                // Without a monitor the route is reported as "unknown" for the token; with one,
                // the monitor reports the current route itself.
                AudioRouteMonitor audioRouteMonitor = (AudioRouteMonitor) audioRouteController.monitor;
                if (audioRouteMonitor == null) {
                    notifier.send(str4, "unknown");
                } else {
                    audioRouteMonitor.reportRoute();
                }
            }
            // A session that cannot move to the background needs no foreground service, so the
            // reply is true right away.
            if (!callSession3.canMoveToBackground()) {
                result.success(Boolean.TRUE);
                return;
            }
            // From here the reply goes through pendingRequest, so it can be settled now or later
            // by whoever holds the per-token callback list.
            PendingRequest pendingRequest = new PendingRequest(3, result);
            StateStore sessionStore4 = CallSessionManager.stateStore;
            // If the store no longer has a session for this token, the reply is false.
            if (!sessionStore4.hasSession(str4)) {
                pendingRequest.invoke(Boolean.FALSE);
                return;
            }
            // When the foreground service is already running for this exact token, a shown call
            // notification settles the reply with true. A throw, a false result or a service for
            // another token falls through to the queue below.
            if (sessionStore4.foregroundStarted) {
                CallForegroundService callForegroundService = CallForegroundService.instance;
                boolean shown;
                if (callForegroundService != null && Intrinsics.areEqual(callForegroundService.serviceToken, str4) && sessionStore4.hasSession(str4)) {
                    Object decision;
                    try {
                        decision = callForegroundService.showCallNotification(str4);
                    } catch (Throwable th3) {
                        decision = ResultKt.createFailure(th3);
                    }
                    Boolean decision2 = Boolean.FALSE;
                    shown = (Boolean) (decision instanceof kotlin.Result.Failure ? decision2 : decision);
                } else {
                    shown = false;
                }
                if (shown) {
                    pendingRequest.invoke(Boolean.TRUE);
                    return;
                }
            }
            // Replies wait per token. If a start is already pending for this token, the request
            // joins that list, which holds up to 16 waiters, and the 17th request gets false at
            // once.
            LinkedHashMap pendingCallbacks = CallSessionManager.pendingCallbacks;
            List list = (List) pendingCallbacks.get(str4);
            if (list != null) {
                if (list.size() >= 16) {
                    pendingRequest.invoke(Boolean.FALSE);
                    return;
                } else {
                    list.add(pendingRequest);
                    return;
                }
            } else {
                // The first waiter creates the list and starts the service with the token as an
                // extra, as a foreground service on API 26 and above.
                ArrayList listOf = CollectionsKt.arrayListOf(new Function1[]{pendingRequest});
                pendingCallbacks.put(str4, listOf);
                try {
                    Intent putExtra = new Intent(mainActivity, CallForegroundService.class).putExtra("call_runtime_token", str4);
                    Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
                    if (Build.VERSION.SDK_INT >= 26) {
                        mainActivity.startForegroundService(putExtra);
                    } else {
                        mainActivity.startService(putExtra);
                    }
                    // A StartTimeout for the token and its waiter list is stored in
                    // pendingTimeouts and posted on the manager's main handler to run after 4000
                    // ms.
                    StartTimeout startTimeout = new StartTimeout(str4, listOf, mainActivity, 22);
                    CallSessionManager.pendingTimeouts.put(str4, startTimeout);
                    CallSessionManager.mainHandler.postDelayed(startTimeout, 4000L);
                    return;
                } catch (Exception e) {
                    // If starting the service throws, a "failed" event is dispatched and the call
                    // is ended for this token.
                    CallSessionManager.dispatchEvent(str4, "failed", null);
                    CallSessionManager.endCall(mainActivity, str4);
                    return;
                }
            }
        }
        // Reached only when the method name is null.
        result.notImplemented();
    }

    /**
     * Camera variant: callback is a placeholder object, handler a Camera2ImplConfig builder,
     * context the camera control and channel the executor. audioController starts null, and both
     * flags start false.
     */
    public CallRuntimePlugin(androidx.camera.camera2.internal.Camera2CameraControlImpl cameraSession, java.util.concurrent.Executor executor) {
        this.callback = new Object();
        this.handler = new androidx.camera.camera2.impl.Camera2ImplConfig.Builder();
        this.context = cameraSession;
        this.channel = executor;
    }
}
