package com.seldedex.ma2.coupon.view

/**
 * Keeps the coupon given at creation; confirming uses its id, type and exchange id.
 */
internal class CouponUseConfirmListener(
    private val fragment: CouponDetailFragment,
    private val coupon: CouponForView
) : UseCouponConfirmDialogFragment.OnConfirmListener {
    override fun onUseCouponConfirm() {
        //クーポンの情報を使用済みに更新（3番目の引数は既定値を使用）
        fragment.viewModel.useCoupon(
            coupon.couponId ?: return,
            coupon.couponType ?: return,
            exchangeId = coupon.exchangeId
        )
        // The use analytics event names the coupon's categories, so the list is fetched with the
        // use request.
        fragment.categoryViewModel.fetchCategoryList()
    }
}
