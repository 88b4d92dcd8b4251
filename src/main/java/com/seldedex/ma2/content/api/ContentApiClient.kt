package com.seldedex.ma2.content.api

/**
 * Client of the content API, in the one shape that NautilusContent and its helper files use: each
 * call takes a request object. Every call throws MaBaasApiInvalidStatusCodeException on an HTTP
 * error status, carrying the [ContentApiCommonErrorResponse] of the body when it parses.
 */
internal interface ContentApiClient {
    /** コンテンツカテゴリリスト取得 */
    suspend fun getCategoryList(request: CategoryListRequest): CategoryListResponse

    /** コンテンツ一覧取得 */
    suspend fun getCommonContentList(request: CommonContentListRequest): ContentListResponse

    /** パーソナルコンテンツ一覧取得 */
    suspend fun getPrivateContentList(request: PrivateContentListRequest): ContentListResponse

    /** お気に入り店舗別コンテンツ一覧取得 */
    suspend fun getFavoriteShopContentList(request: FavoriteShopContentListRequest): ContentListResponse

    /** コンテンツ件数取得 */
    suspend fun getCommonContentCount(request: CommonContentCountRequest): ContentCountResponse

    /** パーソナルコンテンツ件数取得 */
    suspend fun getPrivateContentCount(request: PrivateContentCountRequest): ContentCountResponse

    /** お気に入り店舗別コンテンツ件数取得 */
    suspend fun getFavoriteShopContentCount(request: FavoriteShopContentCountRequest): ContentCountResponse

    /** お気に入りコンテンツ一覧取得: the ids and types of the favourites */
    suspend fun getFavoriteContentList(request: FavoriteContentListRequest): FavoriteContentListResponse

    /** お気に入り追加・削除 */
    suspend fun setFavoriteContent(request: SetFavoriteContentRequest): SetFavoriteContentResponse

    /** アプリ閲覧ログ送信 */
    suspend fun setContentViewLog(request: SetContentViewLogRequest): SetContentViewLogResponse
}
