/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open
 * MainActivity when tapped. When the message has data, a JSON string under the "notification" key
 * supplies the title, body and image URL. Otherwise the title, body and image come from the
 * message's notification payload. The app name is the fallback for a missing title, and a welcome
 * line for a missing body. Both paths pass a one-element Intent array to showNotification, which
 * builds the notification, fetches any image over HTTP, makes sure the channel exists and posts it
 * under a random id.
 */
package com.dorraro.saver.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorraro.saver.MainActivity
import com.dorraro.saver.R
import com.dorraro.saver.util.CHANNEL_ID
import com.dorraro.saver.util.CHANNEL_NAME
import com.dorraro.saver.util.printLog
import com.dorraro.saver.util.random
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        printLog("TOKEN ::-> ", refreshedToken)
    }

    /**
     * A non-empty data map takes precedence, and the notification payload is read only when the
     * data map is empty.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        printLog("FCM ::-> ", remoteMessage.toString())

        if (remoteMessage.data.isNotEmpty()) {

            printLog("FCM ::-> ", remoteMessage.data.toString())

            var title = getString(R.string.app_name)
            var message = "Welcome to ${getString(R.string.app_name)}"
            var image: String? = null


            // Data payload carries the notification as a JSON string
            if (remoteMessage.data.containsKey("notification")) {
                // The "notification" value is itself a JSON string. Malformed JSON keeps the
                // defaults, a missing "title" or "body" keeps its default, and a missing "image"
                // gives an empty string.
                try {
                    val notification = JSONObject(remoteMessage.data["notification"]!!)
                    title = notification.optString("title", title)
                    message = notification.optString("body", message)
                    // A missing "image" becomes an empty string, which showNotification's isEmpty
                    // check treats as no picture.
                    image = notification.optString("image")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                println("FCM ::-> Notification tag not found")
            }

            // This is an array because showNotification hands it to PendingIntent.getActivities,
            // which takes a stack of activities; here the stack holds only MainActivity.
            val intent = arrayOf(Intent(applicationContext, MainActivity::class.java))

            showNotification(applicationContext, title, message, intent, image)

        } else {
            println("FCM ::-> Data empty")
            println("FCM ::-> " + remoteMessage.notification)

            val notification: RemoteMessage.Notification? = remoteMessage.notification
            val title = notification?.title ?: getString(R.string.app_name)
            val message = notification?.body ?: "Welcome to ${getString(R.string.app_name)}"
            val imageUrl = notification?.imageUrl

            val intent = Intent(applicationContext, MainActivity::class.java)
            showNotification(
                applicationContext,
                title,
                message,
                arrayOf(intent),
                imageUrl?.toString()
            )
        }
    }

    private fun showNotification(
        mContext: Context,
        title: String,
        message: String,
        intent: Array<Intent>?,
        attachmentUrl: String?
    ) {

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder = NotificationCompat.Builder(mContext, CHANNEL_ID)
        // The same random number serves as both the notification id and the PendingIntent request
        // code. Separate messages therefore usually appear as separate entries instead of
        // replacing one another, though two equal draws would overwrite.
        val notificationId = random()

        if (intent != null) {
            val resultPendingIntent: PendingIntent = PendingIntent.getActivities(
                mContext, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT
            )
            notificationBuilder.setContentIntent(resultPendingIntent)
        }

        val alarmSound: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Before Android O the builder carries the sound itself; from O on, sound and importance
        // come from the channel instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setSound(alarmSound)
        }

        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(message)
        // The notification is removed when the user taps it.
        notificationBuilder.setAutoCancel(true)

        notificationBuilder.setContentTitle(title)
            .setTicker(title)
            .setContentText(message)
            .setStyle(bigTextStyle)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
            .setSmallIcon(R.mipmap.app_icon)
            .setLargeIcon(BitmapFactory.decodeResource(mContext.resources, R.mipmap.app_icon))



        // A non-empty URL swaps the BigTextStyle set above for BigPictureStyle, so the expanded
        // view shows the picture rather than the full message text.
        if (attachmentUrl != null && !TextUtils.isEmpty(attachmentUrl)) {
            // The download runs synchronously, so posting waits until the image arrives or the
            // request fails.
            val bitmap = getBitmapFromUrl(attachmentUrl)
            notificationBuilder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
            )

        }

        // Creating a channel whose ID already exists does not change its importance, so
        // IMPORTANCE_HIGH applies only when the channel is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            )
        }
        notificationManager.notify(
            notificationId, notificationBuilder.build()
        )
    }

    /**
     * Any exception, such as a malformed URL or a network error, is printed and yields null.
     * BitmapFactory.decodeStream also returns null when the bytes are not a decodable image.
     */
    private fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
