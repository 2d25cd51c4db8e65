package com.zenlavia.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import app.call.CallSessionManager
import app.notification.NotificationChannelFactory
import app.notification.ensureSupported
import android.content.pm.ServiceInfo

/**
 * Holds the ongoing-call notification in the foreground for one token; instance and activeToken
 * are shared process-wide.
 */
class CallForegroundService : Service() {

    @JvmField var serviceToken: String? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // onDestroy clears this only if no newer instance has replaced it.
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val callToken = intent?.getStringExtra("call_runtime_token")
        // A notification is shown only for a token the store knows about, and only while the
        // current session is ongoing.
        if (callToken != null && CallSessionManager.stateStore.hasSession(callToken) && CallSessionManager.stateStore.current?.canMoveToBackground() == true) {
            serviceToken = callToken
            // Any exception while posting counts as not shown.
            val shown = try {
                showCallNotification(callToken)
            } catch (error: Throwable) {
                false
            }
            // On failure the call is reported failed, finished unsuccessfully and removed from the
            // store before the service stops.
            if (!shown) {
                CallSessionManager.dispatchEvent(callToken, "failed", null)
                CallSessionManager.finishCall(callToken, false)
                CallSessionManager.stateStore.endSession(callToken)
                cancelNotification()
                stopSelf(startId)
            } else {
                CallSessionManager.finishCall(callToken, true)
            }
            return Service.START_NOT_STICKY
        }
        // A start with an unknown token leaves the service running while its own token is still
        // tracked.
        if (!CallSessionManager.stateStore.hasSession(callToken) && CallSessionManager.stateStore.hasSession(
                serviceToken)) {
            return Service.START_NOT_STICKY
        }
        // cancelNotification does nothing unless this service's token owns the notification.
        cancelNotification()
        stopSelf(startId)
        return Service.START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        CallSessionManager.dispatchEvent(serviceToken, "end", null)
        CallSessionManager.endCall(this, serviceToken)
        cancelNotification()
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        cancelNotification()
        if (instance === this) instance = null
        val endingToken = serviceToken
        // Cleanup runs only while the store still holds the token.
        if (CallSessionManager.stateStore.hasSession(endingToken)) {
            CallSessionManager.dispatchEvent(endingToken, "reset", null)
            CallSessionManager.stateStore.endSession(endingToken)
            CallSessionManager.endHandler?.invoke()
            val pendingRunnable = CallSessionManager.pendingTimeouts.remove(endingToken)
            if (pendingRunnable != null) {
                CallSessionManager.mainHandler.removeCallbacks(pendingRunnable)
            }
            // Pending result callbacks are told the call did not succeed
            val callbacks = CallSessionManager.pendingCallbacks.remove(endingToken)
            if (callbacks != null) {
                for (callback in callbacks) {
                    // A throwing callback must not keep the rest from being told.
                    runCatching { callback(false) }
                }
            }
        }
        serviceToken = null
        super.onDestroy()
    }

    fun showCallNotification(token: String): Boolean {
        // Returns false when the current session belongs to a different token.
        val callSession = CallSessionManager.stateStore.current?.takeIf { it.token == token }
            ?: return false
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureSupported()
            val channel = NotificationChannelFactory.create()
            NotificationChannelFactory.configure(channel)
            channel.setShowBadge(false)
            NotificationChannelFactory.applyDefaults(channel)
            notificationManager.createNotificationChannel(channel)
        }
        // The token in the type and the data URI makes each call's intent distinct, so request
        // code 0 with FLAG_UPDATE_CURRENT does not overwrite another call's extras.
        val openIntent = Intent(this, MainActivity::class.java)
            .setAction("io.zenlavia.call_runtime.RETURN")
            .setType("application/x-zenlavia-call-$token")
            .putExtra("call_runtime_token", token)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_IMMUTABLE is required when targeting Android 12 or higher.
        val openFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val openPendingIntent = PendingIntent.getActivity(this, 0, openIntent, openFlags)
        val endIntent = Intent(this, CallRuntimeActionReceiver::class.java)
            .setAction("io.zenlavia.call_runtime.END")
            .setData(Uri.parse("zenlavia-call-runtime://end/$token"))
            .putExtra("call_runtime_token", token)
        val endPendingIntent = PendingIntent.getBroadcast(
            this, 0, endIntent, openFlags
        )
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelFactory.createBuilder(this)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        builder.setSmallIcon(android.R.drawable.sym_call_incoming)
            .setContentTitle(callSession.title)
            .setContentText(callSession.body)
            .setContentIntent(openPendingIntent)
            .setCategory(Notification.CATEGORY_CALL)
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(Notification.Action.Builder(null, callSession.returnLabel, openPendingIntent).build())
            .addAction(Notification.Action.Builder(null, callSession.endLabel, endPendingIntent).build())
        val notification = builder.build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(9052, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
        } else {
            // 9052 must match the id cancelled in cancelNotification.
            @Suppress("DEPRECATION")
            startForeground(9052, notification)
        }
        // Set only after the foreground start succeeds; cancelNotification checks it.
        activeToken = token
        return true
    }

    fun cancelNotification() {
        val token = serviceToken
        // Only the token that posted the notification may remove it.
        if (token == null || activeToken != token) return
        activeToken = null
        @Suppress("DEPRECATION")
        stopForeground(Service.STOP_FOREGROUND_REMOVE)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return
        notificationManager.cancel(9052)
    }

    companion object {
        @JvmField var instance: CallForegroundService? = null
        var activeToken: String? = null
    }

}
