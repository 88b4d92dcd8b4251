package com.seldedex.ma2.banner.api

/**
 * Client of the banner service. A non-2xx answer is thrown as MaBaasApiInvalidStatusCodeException
 * carrying the parsed [BannerApiCommonErrorResponse], if the body had one.
 */
internal interface BannerApiClient {
    /** バナーカテゴリ一覧取得API */
    suspend fun getCategoryList(requestObj: CategoryListRequest): CategoryListResponse

    /** バナー一覧取得API: the banners of a category (0 = every category) that are published now. */
    suspend fun getBannerList(requestObj: BannerListRequest): BannerListResponse

    /** バナーアクションログ送信API: banners shown or tapped. */
    suspend fun setBannerActionLog(requestObj: SetBannerActionLogRequest): SetBannerActionLogResponse
}
