/*
 * Builds the persistent, low-priority "Supervisor" notification that reports app status. On
 * Android O and later, the notification channel is created when the object is constructed, so
 * every notification built afterwards has a channel to belong to. get only builds a Notification;
 * posting it is left to the caller, and clear removes it by tag and id.
 */
package com.mivovel.counter.supervisor.presentation.ui

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.mivovel.counter.supervisor.R

class Notifications(private val context: Context) {

    /**
     * This is resolved on first use, which on API 26 and above happens during init when the
     * channel is created.
     */
    private val notificationManager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    init {
        // Channels exist only from API 26. On older versions the channel id passed to the builder
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
    }

    fun get(message: String): Notification {
        return createNotification(message = message)
    }

    /**
     * This removes only a notification posted under both NOTIFICATION_TAG and NOTIFICATION_ID.
     */
    fun clear() {
        notificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID)
    }

    @SuppressLint("ObsoleteSdkInt")
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        // IMPORTANCE_LOW shows the notification without sound. After the channel first exists,
        // Android keeps its importance, lights and vibration settings even if this code changes
        // them.
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL,
            NOTIFICATION_NAME,
            NotificationManager.IMPORTANCE_LOW
        ).also {
            it.enableVibration(true)
            it.enableLights(true)
            it.setShowBadge(false)
        }
        notificationManager.createNotificationChannel(channel)
    }

    private fun createNotification(message: String): Notification {
        return NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
            .setSmallIcon(R.drawable.ic_printer_on)
            .setContentTitle("Supervisor")
            .setContentText(message)
            .setAutoCancel(false)
            .setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_VIBRATE)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setSound(null)
            .build().apply {
                // Assigning replaces the flags set by the builder rather than adding to them.
                // NO_CLEAR and ONGOING keep the user from swiping the notification away.
                flags = Notification.FLAG_NO_CLEAR or Notification.FLAG_ONGOING_EVENT
            }
    }

    companion object {
        private const val NOTIFICATION_TAG = "notification_tag"
        /**
         * This is public so callers can post the notification under the same id that clear
         * cancels.
         */
        const val NOTIFICATION_ID = 989
        private const val NOTIFICATION_CHANNEL = "process_app_running"
        private const val NOTIFICATION_NAME = "supervisor_name"
    }
}
