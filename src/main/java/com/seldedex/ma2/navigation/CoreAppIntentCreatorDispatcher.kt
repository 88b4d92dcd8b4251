/*
 * Implements six intent-creator interfaces in one stateless singleton, so code that knows only
 * those interfaces can open the concrete shop, coupon, content and lottery screens. Each method
 * passes its arguments on to the target Activity's createIntent. The coupon and content methods
 * first unwrap nullable fields of their view models and return null instead of an Intent when one
 * is missing. With no shared state, the calls can come in any order.
 */
package com.seldedex.ma2.navigation

import android.content.Context
import android.content.Intent

import com.seldedex.ma2.content.view.ContentDetailActivity
import com.seldedex.ma2.content.view.ContentDetailActivityIntentCreator
import com.seldedex.ma2.content.view.ContentForView
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.view.CouponDetailActivity
import com.seldedex.ma2.coupon.view.CouponDetailActivityIntentCreator
import com.seldedex.ma2.coupon.view.CouponForView
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryDetailActivityIntentCreator
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryDetailViewActivity
import com.seldedex.ma2.shop.view.NautilusShopDetailActivity
import com.seldedex.ma2.shop.view.NautilusShopDetailActivityIntentCreator
import com.seldedex.ma2.shop.view.NautilusShopSearchTagActivity
import com.seldedex.ma2.shop.view.NautilusShopSearchTagActivityIntentCreator
import com.seldedex.ma2.shop.view.NautilusShopSearchWordActivity
import com.seldedex.ma2.shop.view.NautilusShopSearchWordActivityIntentCreator
import com.seldedex.ma2.shop.view.ShopSearchTagForView

object CoreAppIntentCreatorDispatcher :
    NautilusShopDetailActivityIntentCreator,
    NautilusShopSearchTagActivityIntentCreator,
    NautilusShopSearchWordActivityIntentCreator,
    CouponDetailActivityIntentCreator,
    ContentDetailActivityIntentCreator,
    NautilusLotteryDetailActivityIntentCreator {

    override fun createShopDetailActivityIntent(context: Context, shopId: Int): Intent =
        NautilusShopDetailActivity.createIntent(context, shopId)

    /**
     * The selected tag map and prefecture code list go to
     * NautilusShopSearchTagActivity.createIntent unchanged; nothing here filters or checks them.
     */
    override fun createShopSearchTagActivityIntent(
        context: Context,
        selectedTagMap: Map<Int, List<ShopSearchTagForView>>,
        selectedPrefectureCodeList: List<Int>,
    ): Intent = NautilusShopSearchTagActivity.createIntent(
        context,
        selectedTagMap,
        selectedPrefectureCodeList
    )

    override fun createShopSearchWordActivityIntent(context: Context): Intent =
        NautilusShopSearchWordActivity.createIntent(context)

    override fun createCouponDetailActivityIntent(
        context: Context,
        coupon: CouponForView,
    ): Intent? {
        // Both couponId and couponType must be non-null; if either is missing the method returns
        // null, so callers must be ready for no Intent.
        val couponId = coupon.couponId ?: return null
        val couponType: CouponType = coupon.couponType ?: return null
        return CouponDetailActivity.createIntent(context, couponId, couponType)
    }

    override fun createContentDetailActivityIntent(
        context: Context,
        content: ContentForView,
    ): Intent? {
        // Only a null contentId is rejected; unlike detailId in the route handlers, this does not
        // check the id's value.
        val contentId = content.contentId ?: return null
        return ContentDetailActivity.createIntent(context, contentId)
    }

    override fun createLotteryDetailActivityIntent(context: Context, lotteryId: Int): Intent =
        NautilusLotteryDetailViewActivity.createIntent(context, lotteryId)
}
