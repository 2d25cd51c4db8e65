/*
 * Turns incoming push broadcasts into either a call alert or a chat notification with a launcher
 * badge update. onReceive copies the intent extras into a string map without transport keys, then
 * branches on its type and category fields. Nothing runs when the mute flag in the Flutter shared
 * preferences is set. Call pushes post one time-limited notification only while the app is in the
 * background. Chat pushes increment a persisted badge count and post a tray notification only in
 * the background with non-empty text, and isApplicationInForeground supplies the foreground test
 * to both paths.
 */
package com.zenlavia.app

import android.app.ActivityManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import android.app.Notification
import app.wallet.BadgeCounter
import app.call.CallSessionManager
import app.notification.NotificationChannelFactory
import app.notification.ensureSupported

class ChatFcmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Without extras there is no payload to read, so the broadcast is ignored.
        if (intent == null) return
        val extras = intent.extras ?: return
        val data = LinkedHashMap<String, String>()
        for (key in extras.keySet()) {
            // Keys with the google. or gcm. prefix, plus from, message_type and collapse_key, are
            // left out of the map; null values are skipped, and every other value is stored as its
            // toString in extras order.
            if (key == null ||
                key.startsWith("google.") ||
                key.startsWith("gcm.") ||
                key == "from" ||
                key == "message_type" ||
                key == "collapse_key"
            ) continue
            val v = extras.get(key) ?: continue
            data[key] = v.toString()
        }
        // A push counts as a call when type is call, or when type is chat with category call; e.g.
        // {type: chat, category: call} takes the call path, {type: chat} the chat path, and any
        // other type returns on the next line.
        val isCall =
            data["type"] == "call" || (data["type"] == "chat" && data["category"] == "call")
        if (data["type"] != "chat" && !isCall) return

        // The flag is read from the file the Flutter shared_preferences plugin uses, with its
        // flutter. key prefix; when it is set neither path runs, so the badge count is not
        // incremented either.
        val muteNoti =
            context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getBoolean("flutter.muteNoti", false)
        if (muteNoti) {
            Log.d("Sample.ChatFcm", "muteNoti=true, skip chat FCM display/badge")
            return
        }

        // A blank title falls back to a default; the text prefers a non-blank body, then content
        // even if blank, then an empty string.
        val title = data["title"]?.takeIf { it.isNotBlank() } ?: "Sample Chat"
        val text = data["body"]?.takeIf { it.isNotBlank() } ?: data["content"] ?: ""
        // Foreground state is sampled once and used by both paths.
        val inForeground = isApplicationInForeground(context)
        if (isCall) {
            // Call alerts are only posted while the app is in the background and no call session is active
            if (inForeground || CallSessionManager.stateStore.current != null) return
            val now = System.currentTimeMillis()
            val expireAt = data["expiresAt"]?.toLongOrNull()
            // The timeout is the time left until expiresAt, capped at 45 s: a missing or
            // unparsable expiresAt gives 45000, one 10000 ms ahead gives 10000, one 2 minutes
            // ahead gives 45000, and one already past gives 0, which returns without posting.
            val timeoutMs = when {
                expireAt == null -> 45_000L
                expireAt <= now -> 0L
                else -> (expireAt - now).coerceIn(0L, 45_000L)
            }
            if (timeoutMs <= 0L) return
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist only from API 26, so channel setup is skipped on older
            // devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ensureSupported()
                val callChannel = NotificationChannelFactory.createCallChannel()
                NotificationChannelFactory.configureCallChannel(callChannel)
                notificationManager.createNotificationChannel(callChannel)
            }
            // The package launch intent is preferred, with MainActivity as fallback; only
            // type=call is attached here, unlike the chat path, which copies every data field.
            var launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: Intent(context, MainActivity::class.java)
            launch = launch.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("type", "call")
            }
            // A fixed request code with FLAG_UPDATE_CURRENT makes each new call alert reuse and
            // update the same PendingIntent, and recent Android versions require an explicit
            // mutability flag such as FLAG_IMMUTABLE.
            val pendingIntent = PendingIntent.getActivity(
                context,
                9043,
                launch,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            val builder = Notification.Builder(context, "zenlavia_call_alerts")
            builder.setSmallIcon(context.applicationInfo.icon)
            builder.setContentTitle("Sample")
            // The body is cut to 160 characters, with a default when it is absent.
            builder.setContentText(data["body"]?.take(160) ?: "Sample call")
            builder.setContentIntent(pendingIntent)
            builder.setCategory("call")
            builder.setVisibility(0)
            // The system removes the alert once timeoutMs has elapsed.
            builder.setTimeoutAfter(timeoutMs)
            builder.setAutoCancel(true)
            builder.setLocalOnly(true)
            val notification = builder.build()
            try {
                // Posting under a fixed id replaces any earlier call alert, and a
                // SecurityException is swallowed, leaving the call unannounced without crashing
                // the receiver.
                notificationManager.notify(9043, notification)
            } catch (_: SecurityException) {}
            // Call pushes never touch the badge count.
            return
        }

        val prefs = context.getSharedPreferences(
            "zenlavia_launcher_badge",
            Context.MODE_PRIVATE,
        )
        // The count persists across pushes: a stored -3 or a missing value gives 1 and a stored 4
        // gives 5; the next < 1 guard handles Int overflow, where Int.MAX_VALUE + 1 wraps negative
        // and is reset to 1.
        val current = prefs.getInt("count", 0)
        val next = (if (current < 0) 0 else current) + 1
        val count = if (next < 1) 1 else next
        // apply writes in the background, so the in-memory count is what the notification log and
        // badge update below use.
        prefs.edit().putInt("count", count).apply()

        // In the foreground only the badge is updated, and empty text suppresses the tray
        // notification as well.
        if (!inForeground && text.isNotEmpty()) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ensureSupported()
                val ch = NotificationChannelFactory.createChatChannel()
                NotificationChannelFactory.configureChatChannel(ch)
                nm.createNotificationChannel(ch)
            }
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: Intent(context, MainActivity::class.java)
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Every data field becomes an extra, then type is set again, which is chat on this
            // path, and from_chat_push is added.
            data.forEach { (key, value) -> launch.putExtra(key, value) }
            launch.putExtra("type", data["type"] ?: "chat")
            launch.putExtra("from_chat_push", true)
            // Using the eventId hash as request code gives each event its own PendingIntent, so
            // one chat's extras do not overwrite another's; without an eventId, the current millis
            // truncated to Int is used.
            val piId = data["eventId"]?.hashCode() ?: System.currentTimeMillis().toInt()
            val contentIntent = PendingIntent.getActivity(
                context,
                piId,
                launch,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            val builder = Notification.Builder(context, "zenlavia_notification_channel_id")
            builder.setSmallIcon(context.applicationInfo.icon)
            builder.setContentTitle(title)
            builder.setContentText(text)
            builder.setAutoCancel(true)
            @Suppress("DEPRECATION") builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            builder.setContentIntent(contentIntent)
            builder.setNumber(1)
            @Suppress("DEPRECATION") builder.setPriority(0)
            val notification = builder.build()
            val baseId = data["eventId"]?.hashCode() ?: System.currentTimeMillis().toInt()
            // Masking with 0x7fffffff clears the sign bit so the id is non-negative, e.g. a hash
            // of -5 becomes 2147483643, and a repeated eventId maps to the same id and replaces
            // its earlier notification.
            val ok = baseId and 0x7fffffff
            nm.notify(ok, notification)
            Log.d("Sample.ChatFcm", "tray notified id=$ok vivoBadgeHint=$count")
        }

        // The badge is updated on every chat push that gets this far, foreground or not.
        BadgeCounter.update(context, count)
        Log.d(
            "Sample.ChatFcm",
            "chat FCM handled foreground=$inForeground badge=$count",
        )
    }

    /**
     * Returns true only when the process named after the package is listed with
     * IMPORTANCE_FOREGROUND; a null list, no match or any exception gives false.
     */
    private fun isApplicationInForeground(context: Context): Boolean {
        return try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.runningAppProcesses
                ?.firstOrNull { it.processName == context.packageName }
                ?.let { it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND } ==
                true
        } catch (_: Exception) {
            false
        }
    }
}
