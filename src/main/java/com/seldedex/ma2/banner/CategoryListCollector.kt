/*
 * Turns each emitted category response into BannerCategory objects and adds them one at a time to
 * the caller-owned list through BannerUtil.appendParentNode.
 */
package com.seldedex.ma2.banner

import com.seldedex.ma2.banner.api.CategoryListResponse
import com.seldedex.ma2.banner.util.BannerUtil
import kotlinx.coroutines.flow.FlowCollector

/**
 * カテゴリ一覧レスポンスを階層・並び順でソートし、親ノードの下へ順に追加するコレクタ
 *
 * @property categoryList 追加先のカテゴリリスト
 */
internal class CategoryListCollector(
    private val categoryList: MutableList<BannerCategory>
) :
    FlowCollector<CategoryListResponse> {
    override suspend fun emit(value: CategoryListResponse) {
        // A null items field adds nothing and leaves the list as it was.
        value.items?.map {
            BannerCategory(
                hierarchy = it.hierarchy,
                parentCategoryId = it.parentCategoryId,
                categoryId = it.categoryId,
                categoryName = it.categoryName,
                sortNo = it.sortNo,
                alias = it.alias
            )
        }?.sortedWith(
            compareBy(BannerCategory::hierarchy, BannerCategory::sortNo)
        )?.forEach {
            // Items arrive ordered by hierarchy and then sortNo, so (hierarchy 1, sortNo 5) comes
            // before (2, 1), and (2, 1) comes before (2, 3).
            BannerUtil.appendParentNode(it, categoryList)
        }
    }
}
