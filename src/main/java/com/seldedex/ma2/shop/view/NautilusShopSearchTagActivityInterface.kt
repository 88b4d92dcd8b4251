/*
 * Lets an activity take a tag selection and a prefecture code list from its intent extras, give
 * them to its view model, and show the search tag fragment, while the nested Builder writes the
 * same extras when the intent is created. The tag map travels as a JSON string made by a Moshi
 * adapter for Map<Int, List<ShopSearchTagForView>>, and the prefecture codes travel as an int
 * array. The reader and the writer must use the same extra keys and the same adapter type.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.shop.viewmodel.ShopSearchTagViewModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

interface NautilusShopSearchTagActivityInterface : NautilusPrefectureActivityIntentCreator {

  val viewModel: ShopSearchTagViewModel

  fun transactShopSearchTagFragment(containerId: Int) {
    // Only an AppCompatActivity has the intent and supportFragmentManager used below; any other
    // implementer returns here and leaves the view model untouched.
    if(this !is AppCompatActivity) return
    val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
    val listType = Types.newParameterizedType(List::class.java, ShopSearchTagForView::class.java)
    // javaObjectType gives the boxed Integer class as the map key type; this must match the type
    // built in putSelectedTagMap, or the JSON will not read back.
    val mapType = Types.newParameterizedType(Map::class.java, Int::class.javaObjectType, listType)
    val mapAdapter = moshi.adapter<Map<Int, List<ShopSearchTagForView>>>(mapType)

    // restore the selection passed in the intent extras
    val selectedTagMap = this.intent?.getStringExtra("selectedTagIdList")?.let {
      // Malformed JSON gives null instead of throwing, so, like a missing extra, it ends up as an
      // empty map.
      try {
        mapAdapter.fromJson(it)
      } catch (e: Exception) {
        null
      }
    } ?: mapOf()
    val selectedPrefectureCodeList = this.intent.getIntArrayExtra("selectedPrefectureCodeList")?.toList() ?: listOf()
    viewModel.setSelectedTagMap(selectedTagMap)
    viewModel.setSelectedPrefectureCodeList(selectedPrefectureCodeList)

    supportFragmentManager
        .beginTransaction()
        .apply { replace(containerId, NautilusShopSearchTagFragment.newInstance()) }
        .apply { commit() }
  }

  interface Builder {

    fun createIntent(
        context: Context,
        selectedTagMap: Map<Int, List<ShopSearchTagForView>>,
        selectedPrefectureCodeList: List<Int>
    ): Intent

    fun Intent.putSelectedTagMap(selectedTagMap: Map<Int, List<ShopSearchTagForView>>) {
      val moshi = Moshi.Builder()
          .add(KotlinJsonAdapterFactory())
          .build()
      val listType = Types.newParameterizedType(List::class.java, ShopSearchTagForView::class.java)
      val mapType = Types.newParameterizedType(Map::class.java, Int::class.javaObjectType, listType)
      val mapAdapter = moshi.adapter<Map<Int, List<ShopSearchTagForView>>>(mapType)
      // Moshi writes Int map keys as JSON string names and parses them back to Int on read.
      putExtra("selectedTagIdList", mapAdapter.toJson(selectedTagMap))
    }

    fun Intent.putSelectedPrefectureCodeList(selectedPrefectureCodeList: List<Int>) {
      putExtra("selectedPrefectureCodeList", selectedPrefectureCodeList.toIntArray())
    }
  }
}
