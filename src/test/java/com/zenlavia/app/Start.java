package com.zenlavia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import io.flutter.plugin.common.MethodCall;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches MainActivity under Robolectric (the host) and plays the Dart side from the file named by the
 * system property "calls", one JSON object a line, printing each reply and each message the app sends to Dart.
 * A line is one of: {"channel", "method", "args"} a method call; {"channel", "message"} a basic message (ints 64-bit);
 * {"broadcast": intent} a broadcast; {"newIntent": intent} a new intent to the activity; {"wait": millis} time passing.
 * An intent is {"action", "component", "extras": {...}}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private ActivityController<MainActivity> controller;
    private Dart dart;
    private int printed;

    @Test
    public void run() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new Dart(controller.get());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.isBlank()) {
                handle(new JSONObject(line));
            }
            printFromApp();
        }
        controller.pause().stop().destroy();
        printFromApp();
    }

    private void handle(JSONObject line) throws Exception {
        if (line.has("method")) {
            String channel = line.getString("channel");
            String method = line.getString("method");
            List<?> envelope = dart.call(channel, method, fromJson(line.opt("args")));
            print(new JSONObject().put("channel", channel).put("method", method).put("reply", reply(envelope)));
        } else if (line.has("message")) {
            String channel = line.getString("channel");
            Object envelope = dart.send(channel, int64(fromJson(line.get("message"))));
            print(new JSONObject().put("channel", channel).put("reply", JSONObject.wrap(envelope)));
        } else if (line.has("broadcast")) {
            RuntimeEnvironment.getApplication().sendBroadcast(intent(line.getJSONObject("broadcast")));
            Dart.runUntil(() -> false, 200);
        } else if (line.has("newIntent")) {
            controller.newIntent(intent(line.getJSONObject("newIntent")));
            Dart.runUntil(() -> false, 200);
        } else if (line.has("wait")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(line.getLong("wait")));
        }
    }

    private static Object reply(List<?> envelope) throws Exception {
        if (envelope == null) {
            return new JSONObject().put("notImplemented", true);
        }
        if (envelope.size() == 1) {
            return new JSONObject().put("value", JSONObject.wrap(envelope.get(0)));
        }
        return new JSONObject().put("error", new JSONObject().put("code", envelope.get(0))
                .put("message", envelope.get(1)).put("details", JSONObject.wrap(envelope.get(2))));
    }

    private void printFromApp() throws Exception {
        List<Object[]> fresh;
        synchronized (dart.received) {
            fresh = new ArrayList<>(dart.received.subList(printed, dart.received.size()));
            printed = dart.received.size();
        }
        for (Object[] pair : fresh) {
            JSONObject out = new JSONObject().put("toDart", pair[0]);
            if (pair[1] instanceof MethodCall) {
                MethodCall call = (MethodCall) pair[1];
                out.put("method", call.method).put("arguments", JSONObject.wrap(call.arguments));
            } else {
                out.put("message", JSONObject.wrap(pair[1]));
            }
            print(out);
        }
    }

    static Intent intent(JSONObject json) throws Exception {
        Intent intent = new Intent(json.optString("action", null));
        if (json.has("component")) {
            intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), json.getString("component")));
        }
        JSONObject extras = json.optJSONObject("extras");
        if (extras != null) {
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = extras.get(key);
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            intent.putExtras(bundle);
        }
        return intent;
    }

    static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Basic messages carry integers as 64-bit, as the plugins' generated (pigeon) codec writes them. */
    static Object int64(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(int64(item));
            }
            return list;
        }
        return value;
    }

    private static void print(JSONObject line) {
        System.out.println(line);
    }
}
