package com.seldedex.ma2.shop.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo

/**
 * The shop API. Each call takes its request body and returns the parsed response; a non-2xx
 * status is thrown as MaBaasApiInvalidStatusCodeException with the parsed error body.
 */
internal interface ShopApiClient {
    val apiKey: String
    val developmentEnvironment: DevelopmentEnvironment
    val appInfo: NautilusAppInfo

    /** 地点周辺の店舗一覧取得 */
    suspend fun getShopList(request: ShopListRequest): ShopListResponse

    /** 店舗検索 */
    suspend fun findShop(request: FindShopRequest): FindShopResponse

    /** 店舗詳細取得 */
    suspend fun getShopDetail(request: ShopDetailRequest): ShopDetailResponse

    /** 店舗検索タグ一覧取得 */
    suspend fun getShopSearchTagList(request: ShopSearchTagListRequest): ShopSearchTagListResponse

    /** お気に入り店舗一覧取得 */
    suspend fun getFavoriteShopList(request: FavoriteShopListRequest): FavoriteShopListResponse

    /** お気に入り店舗登録・削除 */
    suspend fun setFavoriteShop(request: SetFavoriteShopRequest): SetFavoriteShopResponse
}
