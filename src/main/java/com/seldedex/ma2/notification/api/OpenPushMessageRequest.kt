package com.seldedex.ma2.notification.api

import com.squareup.moshi.Json

/**
 * プッシュ開封APIリクエスト
 *
 */
data class OpenPushMessageRequest(

	/**
	 * アプリバージョン
	 */
	@Json(name = "a_app_version")
	override val appVersion: String,

	/**
	 * デバイス種別
	 */
	@Json(name = "n_device_type")
	override val deviceType: Int = 2,

	/**
	 * ロケール
	 */
	@Json(name = "a_app_locale")
	override val appLocale: String,

	/**
	 *
	 * OS版
	 */
	@Json(name = "a_os_version")
	override val osVersion: String,

	/**
	 * ショップアカウントアプリID
	 */
	@Json(name = "n_shop_account_app_id")
	override val shopAccountAppId: Int,

	/**
	 * CID
 	 */
	@Json(name = "a_cid")
	override val cId: String?,

	/**
	 * PID
	 */
	@Json(name = "a_pid")
	override val pId: String,

	/**
	 * ステージ
	 */
	@Json(name = "a_stage")
	override val stage: String? = null,

	/**
	 *  APIバージョン
	 */
	@Json(name = "n_api_version")
	override val apiVersion: Int = 2,

	/**
	 * 開封プッシュID
	 */
	@Json(name = "n_push_id")
	val pushId: Int,

	/**
	 * プッシュIDタイプ
	 */
	@Json(name = "n_push_id_type")
	val pushIdType: Int,

	/**
	 * 緯度
	 */
	@Json(name = "a_lat")
	val latitude: String? = null,

	/**
	 * 経度
	 */
	@Json(name = "a_lon")
	val longitude: String? = null,

	/**
	 * 開封タイプ
	 */
	@Json(name = "n_open_type")
	val openType: Int,

	/**
	 * デバイスID
	 */
	@Json(name = "a_device_id")
	val deviceId: String

) : PushServiceApiCommonRequest
