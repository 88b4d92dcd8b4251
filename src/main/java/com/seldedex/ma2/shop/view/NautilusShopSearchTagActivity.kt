/*
 * Hosts the tag search screen. The companion object serves as the Builder: it puts the selected
 * tag map and prefecture codes into the Intent. onCreate inflates the layout and adds the tag
 * search fragment only on first creation. The prefecture screen intent is delegated to
 * NautilusPrefectureActivity.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.viewmodel.ShopSearchTagViewModel
import kotlin.jvm.JvmStatic

/**
 * タグ検索の画面表示を行うActivity
 *
 * NautilusShopSearchTagActivityInterface.Builderインターフェースを実装しており、ActivityのIntentを作る方法を規定している。
 */
class NautilusShopSearchTagActivity() : AppCompatActivity(), NautilusShopSearchTagActivityInterface {

    /**
     * Scoped to this activity and exposed through the interface property.
     */
    override val viewModel: ShopSearchTagViewModel by viewModels()

    override fun createPrefectureActivityIntent(context: Context, selectedPrefectureCodeList: List<Int>): Intent {
        return NautilusPrefectureActivity.createIntent(context, selectedPrefectureCodeList)
    }

    /**
     * Implementing Builder on the companion lets callers use the class name itself as the intent
     * builder.
     */
    companion object : NautilusShopSearchTagActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context, selectedTagMap: Map<Int, List<ShopSearchTagForView>>, selectedPrefectureCodeList: List<Int>): Intent {
            return Intent(context, NautilusShopSearchTagActivity::class.java).apply {
                putSelectedTagMap(selectedTagMap)
                putSelectedPrefectureCodeList(selectedPrefectureCodeList)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nautilus_shop_search_tag)
        // After recreation, the FragmentManager restores the fragment itself, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            transactShopSearchTagFragment(R.id.shop_search_tag_container)
        }
    }

}
