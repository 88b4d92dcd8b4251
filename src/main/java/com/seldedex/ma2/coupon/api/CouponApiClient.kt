package com.seldedex.ma2.coupon.api

/**
 * Client of the coupon API. Every call throws MaBaasApiInvalidStatusCodeException on an HTTP
 * error status, carrying the [CouponApiCommonErrorResponse] of the body when it parses.
 */
internal interface CouponApiClient {
    /** カテゴリ一覧取得 */
    suspend fun getCategoryList(request: CategoryListRequest): CategoryListResponse

    /** クーポン一覧取得 (every type that the list screens show) */
    suspend fun getCouponForViewList(request: CouponForViewListRequest): CouponListResponse

    /** 共通クーポン一覧取得 */
    suspend fun getCommonCouponList(request: CommonCouponListRequest): CouponListResponse

    /** プライベートクーポン一覧取得 */
    suspend fun getPrivateCouponList(request: PrivateCouponListRequest): CouponListResponse

    /** お気に入り店舗クーポン一覧取得 */
    suspend fun getFavoriteShopCouponList(request: FavoriteShopCouponListRequest): CouponListResponse

    /** 応募用クーポン一覧取得 */
    suspend fun getPrizeCouponList(request: PrizeCouponListRequest): CouponListResponse

    suspend fun getCommonCouponCount(request: CommonCouponCountRequest): CouponCountResponse

    suspend fun getPrivateCouponCount(request: PrivateCouponCountRequest): CouponCountResponse

    suspend fun getFavoriteShopCouponCount(request: FavoriteShopCouponCountRequest): CouponCountResponse

    suspend fun getPrizeCouponCount(request: PrizeCouponCountRequest): CouponCountResponse

    /** お気に入りクーポン一覧取得 */
    suspend fun getFavoriteCouponList(request: FavoriteCouponListRequest): FavoriteCouponListResponse

    /** クーポン詳細取得: the coupon record */
    suspend fun getCouponDetail(request: CouponDetailRequest): CouponApiCommonCouponNormalResponse

    /** お気に入り登録・解除 */
    suspend fun setFavoriteCoupon(request: SetFavoriteCouponRequest): SetFavoriteCouponResponse

    /** クーポン閲覧ログ登録 */
    suspend fun setCouponViewLog(request: SetCouponViewLogRequest): SetCouponViewLogResponse

    /** クーポン使用 */
    suspend fun useCoupon(request: UseCouponRequest): UseCouponResponse

    /** クーポン複数同時使用 */
    suspend fun useCouponMulti(request: UseCouponMultiRequest): UseCouponResponse

    /** 応募用クーポン発行 */
    suspend fun publishPrizeCoupon(request: PublishPrizeCouponRequest): PublishPrizeCouponResponse
}
