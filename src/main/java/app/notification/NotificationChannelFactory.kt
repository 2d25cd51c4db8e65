package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** Makes the app's notification channels (API 26+): the ongoing call, call alerts and chat messages. */
object NotificationChannelFactory {
    const val CALL_ONGOING = "zenlavia_call_ongoing"
    const val CALL_ALERTS = "zenlavia_call_alerts"
    const val CHAT = "zenlavia_notification_channel_id"

    @JvmStatic fun create() = NotificationChannel(CALL_ONGOING, "Ongoing call", NotificationManager.IMPORTANCE_LOW)

    @JvmStatic fun configure(channel: NotificationChannel) {
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
    }

    @JvmStatic fun applyDefaults(channel: NotificationChannel) {
        channel.setSound(null, null)
        channel.enableVibration(false)
    }

    @JvmStatic fun createBuilder(context: Context) = Notification.Builder(context, CALL_ONGOING)

    @JvmStatic fun createCallChannel() = NotificationChannel(CALL_ALERTS, "Call alerts", NotificationManager.IMPORTANCE_HIGH)

    @JvmStatic fun configureCallChannel(channel: NotificationChannel) {
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
    }

    @JvmStatic fun createChatChannel() = NotificationChannel(CHAT, "Chat messages", NotificationManager.IMPORTANCE_HIGH)

    @JvmStatic fun configureChatChannel(channel: NotificationChannel) {
        channel.setShowBadge(true)
    }
}

/** Called before a channel is built; channels exist from API 26, which the callers check, so nothing is left to do. */
fun ensureSupported() {
}
