/*
 * Maps the JSON body of a received FCM data message to properties through Moshi field names; the
 * image URL is kept as its raw string and turned into a Uri only when read.
 */
package com.seldedex.ma2.notification.api

import android.net.Uri
import com.squareup.moshi.Json

/**
 * FCMから受信したDataメッセージのJSONマッパークラス
 */
data class NautilusRemoteMessage(
	/**
	 * プッシュID
	 */
	@Json(name = "push_id")
	val pushId: Int,

	/**
	 * 通知メッセージ本体
	 */
	@Json(name = "message")
	val message: String,

	/**
	 * 配信日
	 */
	@Json(name = "send_date")
	val sendDate: String,

	/**
	 * push_id_type
	 */
	@Json(name = "push_id_type")
	val pushIdType: Int,

	/**
	 * 遷移先パラメータ
	 */
	@Json(name = "trans")
	val transitionParameter: String?,

	/**
	 * 通知タイトル
	 */
	@Json(name = "push_title")
	val title: String?,

	/**
	 * 画像URL
	 */
	@Json(name = "image_url")
	private val imageUrlString: String?,

	/**
	 * 画像アスペクト比
	 */
	@Json(name = "image_aspect_ratio")
	val imageAspectRatio: Double?

)
{
	/**
	 * Parses again on every read and is null only when image_url is absent; Uri.parse does not
	 * validate, so a malformed string still gives a Uri.
	 */
	val imageUrl : Uri? get() = imageUrlString?.let { Uri.parse(imageUrlString) }
}
