/*
 * Shows a system notification built from the data map of a Firebase RemoteMessage, and decides
 * whether a message is in the format this handler treats. isNautilusPushNotification checks
 * push_id, push_id_type and version. handleNautilusMessage then reads title, message, image_url
 * and cmd_trans, tries to download an image, and posts under one fixed ID. The tap Intent comes
 * from a provider the app registers through setNotificationIntentProvider.
 * createNotificationChannel must have created the channel the builder names, because on Android 8
 * and later a notification posted to a missing channel is not shown.
 */
package com.seldedex.ma2.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

import kotlin.jvm.JvmStatic

/**
 * プッシュ通知のハンドリングを行う。
 */
object NautilusNotificationHandler {

    /**
     * These keys are checked by isNautilusPushNotification and passed unchanged to the provider
     * when a notification is built.
     */
    private const val KEY_PUSH_ID = "push_id"
    private const val KEY_PUSH_ID_TYPE = "push_id_type"

    private const val PAYLOAD_NAME_PUSH_TITLE = "title"
    private const val PAYLOAD_NAME_PUSH_CONTENT = "message"

    private const val PAYLOAD_NAME_TRANSITION_COMMAND = "cmd_trans"
    private const val PAYLOAD_NAME_IMAGE_URL_STRING = "image_url"
    private const val PAYLOAD_NAME_VERSION = "version"
    /**
     * The version must equal this string exactly, so a different case or surrounding spaces make
     * the message not count.
     */
    private const val PAYLOAD_VALUE_VERSION_MA2 = "ma2.0"

    // Notification Channel
    private const val NAUTILUS_NOTIFICATION_CHANNEL_ID = "__nautilus_notification_channel"
    /**
     * Every notify and cancel uses this one ID, so at most one of these notifications is shown at
     * a time and a new one replaces the old.
     */
    private const val NAUTILUS_NOTIFICATION_ID = 11111
    /**
     * The request code is fixed, so with FLAG_UPDATE_CURRENT a matching earlier PendingIntent gets
     * the newest extras.
     */
    private const val NAUTILUS_NOTIFICATION_BASE_REQUEST_CODE = 1000

    // 通知タップ時の Intent を生成させるプロバイダ。
    // アプリから [setNotificationIntentProvider] 経由で設定させる。
    private var provider: NotificationIntentProvider? = null

    /**
     * 自社プッシュ通知に対して通常通知を行う。
     *
     * @return 通知を表示した場合はtrue、表示しなかった場合はfalse
     */
    @JvmStatic
    fun handleNautilusMessage(context: Context, message: RemoteMessage): Boolean {
        val payload = message.data
        // An empty data map gives false and posts nothing.
        if (payload.isEmpty()) return false
        // Missing keys become empty strings, so the blank check below treats a missing value the
        // same as an empty one.
        val title = payload[PAYLOAD_NAME_PUSH_TITLE].orEmpty()
        val content = payload[PAYLOAD_NAME_PUSH_CONTENT].orEmpty()
        val imageUrlStr = payload[PAYLOAD_NAME_IMAGE_URL_STRING].orEmpty()
        val transCommand = payload[PAYLOAD_NAME_TRANSITION_COMMAND].orEmpty()

        // 画像、タイトル、本文すべて無い場合はAndroidの通知を出さない
        if (title.isBlank() && content.isBlank() && imageUrlStr.isBlank()) return false

        // If the service cannot be obtained, it returns false before touching the existing
        // notification.
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return false
        // The previous notification is removed before the image download, which may be slow.
        notificationManager.cancel(NAUTILUS_NOTIFICATION_ID)

        // 画像URLからbitmapをデコード。取得できない場合はnull
        val pictureBitmap: Bitmap? = try {
            // The download runs on the calling thread. An empty or missing image_url makes URL
            // throw MalformedURLException, which gives null. Undecodable data also gives null from
            // decodeStream, so the no-image style is used.
            URL(imageUrlStr).openStream().use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        } catch (ex: MalformedURLException) {
            null
        } catch (ex: IOException) {
            null
        }
        val builder = NotificationCompat
            .Builder(context, NAUTILUS_NOTIFICATION_CHANNEL_ID)
            .apply {
                setSmallIcon(R.drawable.ma2_push_notification_icon_small)
                setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ma2_push_notification_icon_large))
                setContentTitle(title)
                setContentText(content)
                // pushId and pushIdType may be null here. If no provider is set, or it returns
                // null, no content intent is attached.
                provider?.provideIntent(transCommand, payload[KEY_PUSH_ID], payload[KEY_PUSH_ID_TYPE], title)?.let {
                    setContentIntent(
                        PendingIntent.getActivity(
                            context,
                            NAUTILUS_NOTIFICATION_BASE_REQUEST_CODE,
                            it,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                }
                setWhen(System.currentTimeMillis())
                setAutoCancel(true)
                val bitmap = pictureBitmap
                // With a bitmap, the expanded view shows the picture. Without one, BigTextStyle
                // repeats the title and full text so a long message can expand.
                if (bitmap != null) {
                    // 画像付き
                    setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                } else {
                    // 画像無し
                    setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(content))
                }
                // On Android 8 and later these defaults are ignored and the channel's settings
                // apply instead.
                setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS)
            }
        // true is returned only after notify has been called.
        notificationManager.notify(NAUTILUS_NOTIFICATION_ID, builder.build())
        return true
    }

    /**
     * 受信したプッシュが自社プッシュ通知であるかを判定する。
     *
     * push_id と push_id_type が空でなく、version が ma2.0 であるものを自社プッシュ通知とみなす。
     *
     * @return 自社プッシュ通知であるならtrue、それ以外であるならfalse
     */
    @JvmStatic
    fun isNautilusPushNotification(message: RemoteMessage): Boolean {
        val payload = message.data
        if (payload.isEmpty()) return false
        // A missing push_id, push_id_type or version gives false. For example, push_id "42",
        // push_id_type " " and version "ma2.0" still give false, because idType is blank.
        val id = payload[KEY_PUSH_ID] ?: return false
        val idType = payload[KEY_PUSH_ID_TYPE] ?: return false
        val version = payload[PAYLOAD_NAME_VERSION] ?: return false
        return !(id.isBlank() || idType.isBlank()) && version == PAYLOAD_VALUE_VERSION_MA2
    }

    /**
     * 通知タップ時の Intent を生成するプロバイダを設定する。
     */
    @JvmStatic
    fun setNotificationIntentProvider(provider: NotificationIntentProvider) {
        // This replaces any earlier provider. Later handleNautilusMessage calls use the newest
        // one.
        this.provider = provider
    }

    /**
     * 通知チャンネルの生成を行う。
     */
    @JvmStatic
    fun createNotificationChannel(context: Context) {
        // Without a NotificationManager, no channel is created and nothing is reported.
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

        // チャンネル生成
        val channel = NotificationChannel(
            NAUTILUS_NOTIFICATION_CHANNEL_ID,
            context.getString(R.string.ma2_notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        // If the channel ID already exists, this call does not change its importance.
        nm.createNotificationChannel(channel)
    }

    /**
     * 通知タップ時に起動するアプリ固有の Intent を生成する。
     */
    interface NotificationIntentProvider {
        /**
         * command is an empty string when cmd_trans is absent. Returning null leaves the
         * notification without a tap action.
         */
        fun provideIntent(command: String, pushId: String?, pushIdType: String?, pushTitle: String?): Intent?
    }
}
