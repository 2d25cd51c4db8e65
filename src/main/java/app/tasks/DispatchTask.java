/*
 * Runs one of many small, unrelated jobs on whatever thread executes it, chosen by an integer kind
 * and applied to two untyped references, a target and a payload. The run method switches on kind
 * once, casts target and payload to the types that branch expects, does the work and returns. The
 * jobs include handling an RTSP message, writing bytes, delivering values to Flutter results,
 * event sinks and channels, updating player state, and a blocking audio capture loop. No state is
 * kept between runs, so the creator must pair each kind with matching target and payload types, or
 * the casts throw ClassCastException.
 */
package app.tasks;

import analytics.CountersAction;
import analytics.Envelope;
import analytics.EventAction;
import analytics.EventCollector;
import analytics.EventTime;

import android.graphics.Typeface;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import audio.AudioListener;

import auth.Credentials;

import biometric.PromptSettings;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import capture.RecordingTask;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import checks.Require;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;
import com.cloudwebrtc.webrtc.utils.AnyThreadResult;
import com.cloudwebrtc.webrtc.utils.AnyThreadSink;

import io.flutter.plugin.common.MethodChannel.Result;
import core.HeadersBuilder;
import core.MethodList;

import crypto.RecorderStateStreamHandler;

import errors.PlaybackError;
import errors.SessionHeader;

import events.CallbackHolder;

import fonts.FontCallback;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.plugins.localauth.AuthHandler;

import lambdas.ApiRegistrar;
import lambdas.ListenerUtil;
import lambdas.ReplyCallback;

import levels.Priority;

import media.ParseFailure;
import media.TrackFormat;
import media.VideoSize;

import io.flutter.plugin.common.BasicMessageChannel;

import model.ColumnInfo;
import model.Entry;

import playback.EntryProcessor;
import playback.PeriodId;

import player.AudioConfig;
import player.Counters;
import player.ListenerHub;
import player.PlayerImpl;
import player.SizeEvent;

import push.PluginState;

import record.AudioSource;
import record.RecordState;

import recorder.AudioQueue;
import recorder.Chunk;
import recorder.Encoder;

import reporting.Uploader;

import requests.Request;
import requests.RequestRegistry;
import requests.RequestRunner;

import results.ResultHolder;

import sequencing.SerialRunner;
import sequencing.Step;

import tasks.AuthPrompt;
import tasks.TaskHost;

import transport.Destination;
import transport.SendTarget;
import transport.TransportRuntime;

import kotlin.Pair;

import util.Texts;
import java.util.function.Consumer;

import video.VideoRenderer;

import webview.ChannelApi;
import webview.ReplyHandler;
import webview.ScriptChannel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All three fields are final and run reads nothing else of its own, so running the same instance
 * again repeats the same branch on the same objects.
 */
public final class DispatchTask implements Runnable {
    /**
     * Kinds 0 to 28 have their own case; any other value falls to the default branch, which
     * expects a SerialRunner and a Step.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Stores the three values as given; nothing is checked here, so a wrong pairing only shows up
     * when run casts them.
     */
    public DispatchTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Kind 26: expects the payload to be a MethodCall and the target a Result, and reports an
     * error whose details map holds two entries, the called method's name and retryable set to
     * true.
     */
    private final void reportMemoryLimitError() {
        Pair[] entries = new Pair[2];
        String methodName = ((MethodCall) this.payload).method;
        entries[0] = new Pair("method", methodName);
        Boolean retryable = Boolean.TRUE;
        entries[1] = new Pair("retryable", retryable);
        Map details = MapsKt.mapOf(entries);
        ((Result) this.target).error("NATIVE_MIGRATION_MEMORY_LIMIT", "Emergency legacy wallets could not be read safely.", details);
    }

    /**
     * Kind 27 uses the opposite roles from most branches: the target is the Map to return and the
     * payload is the Result. A null map is reported as a crypto error with no details; any other
     * map, even an empty one, is returned as success.
     */
    private final void reportCryptoResult() {
        Result channelResult = (Result) this.payload;
        Map map = (Map) this.target;
        if (map == null) {
            channelResult.error("CRYPTO_ERROR", "Native wallet cryptography failed", null);
        } else {
            channelResult.success(map);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Kind 0: the payload is one received RTSP message split into lines, with the
                // start line first, then header lines, a blank line and the body lines.
                CallbackHolder holder = (CallbackHolder) this.target;
                ImmutableList lines = (ImmutableList) this.payload;
                RtspClient client = (RtspClient) holder.owner;
                Pattern requestLine = MessageUtil.REQUEST_LINE;
                CharSequence firstLine = (CharSequence) lines.get(0);
                // A first line that matches the status-line pattern is taken as a response to one
                // of the client's requests; any other first line is handled as a request sent by
                // the server.
                if (MessageUtil.STATUS_LINE.matcher(firstLine).matches()) {
                    // Server response to one of our requests
                    Matcher matcher = MessageUtil.STATUS_LINE.matcher((CharSequence) lines.get(0));
                    // The match is done again on a new matcher because the status code is read
                    // from its groups.
                    Require.isTrue(matcher.matches());
                    String statusText = matcher.group(1);
                    statusText.getClass();
                    // A non-numeric status makes Integer.parseInt throw NumberFormatException;
                    // this is before the try below, so it leaves run uncaught.
                    int status = Integer.parseInt(statusText);
                    // The first empty line separates headers from body and must come after the
                    // start line. Example: lines "RTSP/1.0 200 OK", "CSeq: 3", "", "x" give
                    // blankLine 2, the header list ["CSeq: 3"] and the body "x".
                    int blankLine = lines.indexOf("");
                    Require.isTrue(blankLine > 0);
                    List headerLines = lines.subList(1, blankLine);
                    HeadersBuilder builder = new HeadersBuilder(13);
                    builder.addLines(headerLines);
                    Headers headers = new Headers(builder);
                    // When the blank line is the last line, the sublist is empty and the body is
                    // an empty string.
                    String body = Joiner.on(MessageUtil.LINE_BREAK).join(lines.subList(blankLine + 1, lines.size()));
                    Envelope response = new Envelope(status, headers, body);
                    Headers responseHeaders = (Headers) response.content;
                    // The CSeq header ties the response to the request that caused it; it must be
                    // present, and its parseInt also runs outside the try below.
                    String cseqText = responseHeaders.value("CSeq");
                    Require.notNull(cseqText);
                    int cseq = Integer.parseInt(cseqText);
                    // A response whose CSeq matches no pending request is ignored and nothing else
                    // happens.
                    RtspRequest request = (RtspRequest) RtspClient.pendingRequests(client).get(cseq);
                    if (request != null) {
                        // The request is removed before the response is handled, so a second
                        // response with the same CSeq finds nothing and is ignored.
                        RtspClient.pendingRequests(client).remove(cseq);
                        int code = response.number;
                        int method = request.method;
                        Exception failure;
                        // Both ParseFailure and IllegalArgumentException, which includes
                        // NumberFormatException from parsing, end in the single fail call after
                        // the try blocks, with the cause wrapped in a PlaybackError.
                        try {
                            try {
                                // Status codes other than 200 are handled first: 401 and 461 have
                                // their own paths, 301 and 302 redirect, and every other code
                                // fails the client.
                                if (code != 200) {
                                    if (code != 401) {
                                        if (code != 461) {
                                            // Example: a 404 fails with a message made of the
                                            // request's method name followed by " 404".
                                            if (code != 301 && code != 302) {
                                                RtspClient.fail(client, new PlaybackError(MessageUtil.methodName(method) + " " + code));
                                                return;
                                            }
                                            // A redirect resets the state to 0 unless it is -1,
                                            // then points the client at the new location.
                                            if (client.state != -1) {
                                                client.state = 0;
                                            }
                                            // A redirect without a Location header goes to
                                            // onSessionError and returns, without calling fail.
                                            String location = responseHeaders.value("Location");
                                            if (location == null) {
                                                client.listener.onSessionError("Redirection without new location.", null);
                                                return;
                                            }
                                            // Credentials taken from the new URI replace the
                                            // stored ones only when the URI has some, so the old
                                            // credentials are kept otherwise; the sender then
                                            // restarts with the new URI and the current session
                                            // id.
                                            client.uri = Uri.parse(location);
                                            Credentials credentials = MessageUtil.credentialsFrom(RtspClient.uriOf(client));
                                            if (credentials != null) {
                                                client.credentials = credentials;
                                            }
                                            RtspClient.senderOf(client).restart(RtspClient.uriOf(client), client.sessionId);
                                            return;
                                        }
                                        // For 461 the Transport header of the original request
                                        // must be present. Method 10 with a transport that lacks
                                        // "TCP" fails with UdpUnsupportedException; every other
                                        // case fails with a PlaybackError.
                                        String message = MessageUtil.methodName(method) + " " + code;
                                        String transport = request.headers.value("Transport");
                                        Require.notNull(transport);
                                        RtspClient.fail(client,
                                                method == 10 && !transport.contains("TCP") ? new UdpUnsupportedException(message)
                                                : new PlaybackError(message));
                                        return;
                                    }
                                    // A 401 is retried only once and only when credentials exist;
                                    // authRetried blocks a second retry, so a repeated 401 falls
                                    // through to fail.
                                    if (client.credentials != null && !client.authRetried) {
                                        String headerName = Headers.normalize("WWW-Authenticate");
                                        // The header name is normalized first so the lookup uses
                                        // the same key form as the stored header map.
                                        List challenges = responseHeaders.entries.get(headerName);
                                        if (challenges.isEmpty()) {
                                            throw ParseFailure.malformed("Missing WWW-Authenticate header in a 401 response.", null);
                                        }
                                        // Each challenge is parsed in order and the loop stops at
                                        // the first with scheme 2; if none has it, the last one
                                        // parsed stays in client.challenge.
                                        for (int i = 0; i < challenges.size(); i++) {
                                            client.challenge = MessageUtil.parseChallenge((String) challenges.get(i));
                                            if (client.challenge.scheme == 2) {
                                                break;
                                            }
                                        }
                                        // The request is retried before authRetried is set, so the
                                        // flag only covers the retry after it.
                                        RtspClient.senderOf(client).retry();
                                        client.authRetried = true;
                                        return;
                                    }
                                    RtspClient.fail(client, new PlaybackError(MessageUtil.methodName(method) + " " + code));
                                    return;
                                }
                                // The 200 path: most methods return from inside the switch, and
                                // only method 6 breaks out to the RTP-Info handling below.
                                SessionTiming timing;
                                switch (method) {
                                    // A 200 response to these methods needs no further action.
                                    case 1:
                                    case 3:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 11:
                                    case 12:
                                        return;
                                    case 2:
                                        // The body is parsed as a session description and passed
                                        // to onDescribeResponse together with the response
                                        // headers.
                                        holder.onDescribeResponse(new CallbackHolder(6, responseHeaders, DescriptionParser.parse((String) response.extra)));
                                        return;
                                    case 4:
                                        // The methods the server lists in its Public header are
                                        // passed on as a MethodList.
                                        holder.onOptionsResponse(new MethodList(MessageUtil.parseMethods(responseHeaders.value("Public"))));
                                        return;
                                    case 5:
                                        holder.onPauseResponse();
                                        return;
                                    case 6: {
                                        String range = responseHeaders.value("Range");
                                        // Without a Range header the default timing is used, so a
                                        // play response with no Range is still accepted.
                                        timing = range == null ? SessionTiming.DEFAULT : SessionTiming.parse(range);
                                        break;
                                    }
                                    case 10: {
                                        String session = responseHeaders.value("Session");
                                        String transport = responseHeaders.value("Transport");
                                        // Both headers are required, but only Session is parsed
                                        // and passed on; Transport is only checked for presence. A
                                        // missing one throws ParseFailure, which the catch below
                                        // turns into fail.
                                        if (session == null || transport == null) {
                                            throw ParseFailure.malformed("Missing mandatory session or transport header", null);
                                        }
                                        SessionHeader sessionHeader = MessageUtil.parseSession(session);
                                        holder.onSetupResponse(new HeadersBuilder(14, sessionHeader));
                                        return;
                                    }
                                    default:
                                        // An unknown method value throws IllegalStateException,
                                        // which neither catch handles, so it leaves run.
                                        throw new IllegalStateException();
                                }
                                ImmutableList trackTimings;
                                // A malformed RTP-Info header does not fail playback: the timings
                                // fall back to an empty list, the same as when the header is
                                // absent.
                                try {
                                    String rtpInfo = responseHeaders.value("RTP-Info");
                                    trackTimings = rtpInfo == null ? ImmutableList.of() : TrackTiming.parseAll(RtspClient.uriOf(client), rtpInfo);
                                } catch (ParseFailure e) {
                                    trackTimings = ImmutableList.of();
                                }
                                holder.onPlayResponse(new CallbackHolder(timing, trackTimings));
                                return;
                            } catch (ParseFailure e) {
                                failure = e;
                            }
                        } catch (IllegalArgumentException e) {
                            failure = e;
                        }
                        RtspClient.fail(client, new PlaybackError(failure));
                    }
                } else {
                    // Request sent by the server: answered with 405 Method Not Allowed
                    Matcher matcher = MessageUtil.REQUEST_LINE.matcher((CharSequence) lines.get(0));
                    Require.isTrue(matcher.matches());
                    String methodText = matcher.group(1);
                    methodText.getClass();
                    MessageUtil.parseMethod(methodText);
                    String uriText = matcher.group(2);
                    uriText.getClass();
                    Uri.parse(uriText);
                    int blankLine = lines.indexOf("");
                    Require.isTrue(blankLine > 0);
                    List headerLines = lines.subList(1, blankLine);
                    HeadersBuilder builder = new HeadersBuilder(13);
                    builder.addLines(headerLines);
                    Headers requestHeaders = builder.build();
                    Joiner.on(MessageUtil.LINE_BREAK).join(lines.subList(blankLine + 1, lines.size()));
                    String cseqText = requestHeaders.value("CSeq");
                    // Calling getClass on a missing CSeq value throws NullPointerException, so a
                    // request without CSeq gets no reply.
                    cseqText.getClass();
                    int cseq = Integer.parseInt(cseqText);
                    // The message state's extra holds the owning client, whose user agent and
                    // session id go into the reply headers.
                    Envelope messageState = client.messageState;
                    RtspClient owner = (RtspClient) messageState.extra;
                    // The reply is always status 405 with an empty body and echoes the request's
                    // CSeq.
                    Envelope reply = new Envelope(405, new HeadersBuilder(owner.userAgent, owner.sessionId, cseq).build(), "");
                    Headers replyHeaders = (Headers) reply.content;
                    Require.isTrue(replyHeaders.value("CSeq") != null);
                    ImmutableList.Builder out = ImmutableList.builder();
                    int code = reply.number;
                    Integer boxedCode = code;
                    String reason;
                    // Maps a status code to its reason phrase; codes not listed throw
                    // IllegalArgumentException. Here the code is always 405, so the phrase is
                    // "Method Not Allowed".
                    switch (code) {
                        case 200:
                            reason = "OK";
                            break;
                        case 461:
                            reason = "Unsupported Transport";
                            break;
                        case 500:
                            reason = "Internal Server Error";
                            break;
                        case 505:
                            reason = "RTSP Version Not Supported";
                            break;
                        case 301:
                            reason = "Move Permanently";
                            break;
                        case 302:
                            reason = "Move Temporarily";
                            break;
                        case 400:
                            reason = "Bad Request";
                            break;
                        case 401:
                            reason = "Unauthorized";
                            break;
                        case 404:
                            reason = "Not Found";
                            break;
                        case 405:
                            reason = "Method Not Allowed";
                            break;
                        case 454:
                            reason = "Session Not Found";
                            break;
                        case 455:
                            reason = "Method Not Valid In This State";
                            break;
                        case 456:
                            reason = "Header Field Not Valid";
                            break;
                        case 457:
                            reason = "Invalid Range";
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                    // Example start line: "RTSP/1.0 405 Method Not Allowed".
                    out.add(Texts.format("%s %s %s", "RTSP/1.0", boxedCode, reason));
                    // Each header value becomes its own "Name: value" line, so a name with two
                    // values gives two lines.
                    ListMultimap headerMap = replyHeaders.toMultimap();
                    Iterator iterator = headerMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        List values = headerMap.get(name);
                        for (int i = 0; i < values.size(); i++) {
                            out.add(Texts.format("%s: %s", name, values.get(i)));
                        }
                    }
                    // The empty line ends the headers and the empty body follows it, so the
                    // message ends with two empty strings.
                    out.add("");
                    out.add((String) reply.extra);
                    ImmutableList message = out.build();
                    owner.output.send(message);
                    // The counter only moves forward. Example: number 3 and CSeq 7 give 8; number
                    // 9 and CSeq 7 leave 9.
                    messageState.number = Math.max(messageState.number, cseq + 1);
                }
                return;
            }
            case 1: {
                // Kind 1 writes the payload bytes to the writer's output stream.
                MessageWriter writer = (MessageWriter) this.target;
                byte[] bytes = (byte[]) this.payload;
                writer.getClass();
                // Write failures are caught here and not rethrown; while the connection is open the
                // callbacks are told.
                try {
                    writer.output.write(bytes);
                } catch (Exception e) {
                    // Once the connection is closed, a failed write is dropped without telling the
                    // callbacks.
                    if (!writer.connection.closed) {
                        CallbackHolder callbacks = writer.connection.callbacks;
                        callbacks.onSendingFailed(bytes, e);
                    }
                }
                return;
            }
            // Kind 2 passes the payload unchanged to the held result as success; kind 25 does the
            // same.
            case 2:
                ((ResultHolder) this.target).result.success(this.payload);
                return;
            case 3:
                AudioSwitchManager.a((AudioSwitchManager) this.target, (Class) this.payload);
                return;
            case 4:
                AnyThreadResult.b((AnyThreadResult) this.target, this.payload);
                return;
            case 5:
                AnyThreadSink.a((AnyThreadSink) this.target, this.payload);
                return;
            case 6: {
                // Kind 6 only submits a runner for the request to the host's executor and returns
                // without waiting for it to finish.
                TaskHost host = (TaskHost) this.target;
                Request request = (Request) this.payload;
                int counter = RequestRegistry.counter;
                RequestRunner runner = new RequestRunner(request, host);
                host.executor.execute(runner);
                return;
            }
            case 7:
                ((FontCallback) this.target).deliver((Typeface) this.payload);
                return;
            case 8: {
                Uploader uploader = (Uploader) this.target;
                uploader.getClass();
                try {
                    // The upload destination is copied with the highest priority and handed to the
                    // transport scheduler; any exception here is swallowed.
                    SendTarget sendTarget = uploader.sendTarget;
                    Priority priority = Priority.HIGHEST;
                    Destination destination = sendTarget.base.withPriority(priority);
                    TransportRuntime.instance().scheduler.schedule(destination, 1);
                } catch (Exception e) {
                }
                ((CountDownLatch) this.payload).countDown();
                return;
            }
            case 9: {
                // Kind 9 tells the Dart side that the plugin attached, passing the binding id with
                // no result callback; a failure is logged and not rethrown.
                MethodChannel invoker = (MethodChannel) this.target;
                String bindingId = (String) this.payload;
                ConcurrentHashMap instances = PluginState.instances;
                try {
                    invoker.invokeMethod("onPluginAttached", bindingId, null);
                    Log.d("| JPUSH | Flutter | Android | ",
                            "JPushPlugin sent onPluginAttached callback with bindingId: " + bindingId);
                } catch (Exception e) {
                    Log.e("| JPUSH | Flutter | Android | ",
                            "JPushPlugin failed to send onPluginAttached callback: " + e.getMessage());
                }
                return;
            }
            case 10:
                ((Consumer) this.target).accept(this.payload);
                return;
            case 11:
                ((EntryProcessor) this.target).process((Entry) this.payload);
                return;
            case 12: {
                // Kind 12 forwards a JavaScript channel message to Dart as the list [channel,
                // message]; the null check throws before anything is sent when the message is
                // null.
                ReplyCallback callback = new ReplyCallback(6);
                Object[] args = new Object[2];
                ScriptChannel scriptChannel = (ScriptChannel) this.target;
                ChannelApi api = scriptChannel.api;
                args[0] = scriptChannel;
                String message = (String) this.payload;
                args[1] = message;
                Intrinsics.checkNotNullParameter(message, "messageArg");
                ApiRegistrar registrar = api.registrar;
                MessageCodec codec = registrar.codec();
                // A new BasicMessageChannel is created for each message on the registrar's
                // messenger and codec; the reply goes to a ReplyHandler wrapping the callback.
                new BasicMessageChannel((BinaryMessenger) registrar.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null)
                        .send(CollectionsKt.listOf(args), new ReplyHandler(14, callback));
                return;
            }
            case 13: {
                PromptSettings promptSettings = ((AuthHandler) this.target).promptSettings;
                AuthPrompt prompt = (AuthPrompt) this.payload;
                // Missing prompt settings throw IllegalArgumentException out of run instead of
                // starting authentication.
                if (promptSettings == null) {
                    throw new IllegalArgumentException("PromptInfo cannot be null.");
                }
                prompt.authenticate(promptSettings, null);
                return;
            }
            // Kind 14 passes the new video size to the event dispatcher of the renderer that owns
            // the holder.
            case 14:
                ((VideoRenderer) ((CallbackHolder) this.target).owner).eventDispatcher.sizeChanged((VideoSize) this.payload);
                return;
            case 15: {
                AudioListener listener = (AudioListener) this.target;
                listener.getClass();
                String label = Texts.label;
                // Kind 15 sends the audio configuration to the owner player's listener set.
                ListenerUtil.dispatch(listener.hub.owner.listenerSet, (AudioConfig) this.payload);
                return;
            }
            case 16: {
                AudioListener listener = (AudioListener) this.target;
                listener.getClass();
                String label = Texts.label;
                PlayerImpl playerImpl = listener.hub.owner;
                // The size is stored on the player before the event is queued under code 25, so
                // the event and the field carry the same value.
                VideoSize videoSize = playerImpl.videoSize = (VideoSize) this.payload;
                SizeEvent event = new SizeEvent(videoSize);
                playerImpl.listeners.queueEvent(25, event);
                return;
            }
            case 17: {
                AudioListener listener = (AudioListener) this.target;
                listener.getClass();
                String label = Texts.label;
                PlayerImpl playerImpl = listener.hub.owner;
                // The format is stored first, then event 1017 is reported with the collector's
                // current time.
                playerImpl.currentFormat = (TrackFormat) this.payload;
                EventCollector collector = playerImpl.analytics;
                collector.report(collector.currentTime(), 1017, new EventAction(3));
                return;
            }
            case 18: {
                AudioListener listener = (AudioListener) this.target;
                Counters counters = (Counters) this.payload;
                synchronized (counters) {
                }
                ListenerHub hub = listener.hub;
                String label = Texts.label;
                PlayerImpl playerImpl = hub.owner;
                EventCollector collector = playerImpl.analytics;
                // The event time is taken for the queue's reading period, not the current time.
                // The report under 1020 comes before currentFormat is cleared.
                EventTime eventTime = collector.timeFor((PeriodId) collector.queue.readingPeriod);
                collector.report(eventTime, 1020, new CountersAction(eventTime, counters, 1));
                playerImpl.currentFormat = null;
                return;
            }
            case 19: {
                AudioQueue queue = (AudioQueue) this.target;
                // A closed queue drops the chunk. Otherwise chunks pile up in pending and are
                // drained only once trackIndex is zero or more.
                if (!queue.closed) {
                    queue.pending.add((Chunk) this.payload);
                    if (queue.trackIndex >= 0) {
                        queue.drain();
                    }
                }
                return;
            }
            case 20: {
                AudioQueue queue = (AudioQueue) this.target;
                // The semaphore is stored before draining so the drain already sees it; with a
                // negative trackIndex only the store happens.
                queue.semaphore = (Semaphore) this.payload;
                if (queue.trackIndex >= 0) {
                    queue.drain();
                }
                return;
            }
            case 21: {
                // Kind 21 runs the whole capture loop on the executing thread and returns only
                // after recording ends or fails.
                RecordingTask task = (RecordingTask) this.target;
                CountDownLatch latch = (CountDownLatch) this.payload;
                AudioSource source = null;
                Encoder encoder = null;
                try {
                    // The factory returns the encoder and the media format that the audio source
                    // is built with.
                    Pair created = task.factory().create(task.config, task);
                    // The encoder is assigned as soon as it is created, so release receives it even
                    // if the source fails to start.
                    encoder = (Encoder) created.getFirst();
                    MediaFormat format = (MediaFormat) created.getSecond();
                    source = new AudioSource(task.config, format);
                    // The recorder starts before the encoder, and activeSource is set only after
                    // both have started; only then is the latch first counted down.
                    source.recorder.startRecording();
                    encoder.start();
                    task.activeSource = source;
                    task.onStarted();
                    latch.countDown();
                    while (task.isRunning()) {
                        // Pausing needs both a pause request and the paused flag. The PAUSE state
                        // is published, the thread blocks until a resume permit arrives, and the
                        // loop then checks isRunning again.
                        if (task.pauseRequest != null && task.paused.get()) {
                            // Block until recording is resumed
                            task.listener.stateSink.update(RecordState.PAUSE);
                            task.resumeSignal.acquire();
                            continue;
                        }
                        byte[] chunk = source.read();
                        // Empty reads are skipped, so only non-empty chunks reach the encoder.
                        if (chunk.length == 0) {
                            continue;
                        }
                        encoder.encode(chunk);
                    }
                } catch (Exception e) {
                    // Any exception from creating, starting or the loop goes to the listener's
                    // onError instead of leaving run.
                    task.listener.onError(e);
                } finally {
                    // The latch is counted down again here so a waiter is released even when
                    // starting failed; CountDownLatch ignores countDown once its count is zero.
                    // Release gets the source and encoder, either of which may still be null.
                    latch.countDown();
                    task.activeSource = null;
                    task.release(source, encoder);
                }
                return;
            }
            case 22: {
                // Kinds 22 to 24 do nothing when no sink is set, so values sent before a listener
                // subscribes are dropped.
                EventSink sink = (EventSink) ((ColumnInfo) this.target).sink;
                if (sink != null) {
                    sink.success((byte[]) this.payload);
                }
                return;
            }
            case 23: {
                EventSink sink = (EventSink) ((RecorderStateStreamHandler) this.target).sink;
                if (sink != null) {
                    sink.success(((RecordState) this.payload).value());
                }
                return;
            }
            case 24: {
                EventSink sink = (EventSink) ((RecorderStateStreamHandler) this.target).sink;
                if (sink != null) {
                    Exception error = (Exception) this.payload;
                    // Errors reach the sink with code "-1", the exception's message, and the
                    // exception itself as details.
                    sink.error("-1", error.getMessage(), error);
                }
                return;
            }
            case 25:
                ((ResultHolder) this.target).result.success(this.payload);
                return;
            case 26:
                reportMemoryLimitError();
                return;
            case 27:
                reportCryptoResult();
                return;
            case 28:
                ((Result) this.target).error((String) this.payload, "Bounded result unavailable", null);
                return;
            default: {
                // Default: the step's action runs first, then the step becomes current, then next
                // runs. If the action throws, current is not updated and next does not run.
                SerialRunner runner = (SerialRunner) this.target;
                runner.getClass();
                Step step = (Step) this.payload;
                step.action.run();
                runner.current = step;
                runner.next.run();
                return;
            }
        }
    }

    /**
     * Takes the same values in a different order; the third argument is not stored.
     */
    public DispatchTask(Object target, Object payload, Object unused, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
