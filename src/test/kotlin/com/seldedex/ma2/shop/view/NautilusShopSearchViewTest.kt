/*
 * Drives the map search fragment inside TestShopSearchViewActivity against the stub server.
 * Results are read from the shadow map's markers and from the sheet's list. openMap waits until
 * the pins around the fixed test location appear, and every later check waits on the pins or rows
 * changing. Keyword, tag and prefecture screens are separate activities: a touch or click starts
 * one, the test builds it from the captured intent and acts in it, then hands its result back to
 * the caller with receiveResultOf, and the fragment searches again. The three positions below are
 * the stub's coordinates for shops 1 to 3.
 */
package com.seldedex.ma2.shop.view

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.stubs.gms.ShadowGoogleMap
import com.seldedex.ma2.stubs.gms.ShadowSupportMapFragment
import com.seldedex.ma2.stubs.server.StubServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class NautilusShopSearchViewTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = startShopModule()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The cast fails the test if the container holds any other fragment.
     */
    private fun TestShopSearchViewActivity.searchFragment() =
        supportFragmentManager.findFragmentById(R.id.shop_search_view_container) as NautilusShopSearchViewFragment

    private fun TestShopSearchViewActivity.map(): ShadowGoogleMap {
        val mapFragment = searchFragment().childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment
        var map: GoogleMap? = null
        // The shadow's googleMap is null until the map is ready, so it is read on each poll, and
        // the first non-null value is kept.
        awaitScreen { Shadow.extract<ShadowSupportMapFragment>(mapFragment).googleMap?.also { map = it } != null }
        return Shadow.extract(map)
    }

    /**
     * A set, so the order in which markers were added plays no part in the comparisons.
     */
    private fun ShadowGoogleMap.pins() = markers.map { it.position }.toSet()

    private val shop1 = LatLng(35.6812, 139.7671)
    private val shop2 = LatLng(35.6795, 139.77)
    private val shop3 = LatLng(35.6717, 139.765)

    /** The map search opened by its host, once it shows the shops around the fixed test location. */
    private fun openMap(): Pair<TestShopSearchViewActivity, ShadowGoogleMap> {
        val activity = Robolectric.buildActivity(TestShopSearchViewActivity::class.java).setup().get()
        val map = activity.map()
        // around Tokyo Station: shops 1, 2 and 3; Shinjuku (4) is too far
        awaitScreen { map.pins() == setOf(shop1, shop2, shop3) }
        return activity to map
    }

    /** Searches by [word] as the user does: the keyword screen opened from the search field. */
    private fun TestShopSearchViewActivity.searchByWord(word: String): NautilusShopSearchWordActivity {
        val field = searchFragment().requireView().findViewById<EditText>(R.id.text_input_edit_search)
        // A single ACTION_DOWN at (1, 1) is enough for the field to start the keyword screen; no
        // ACTION_UP follows.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val started = nextStarted()
        val words = Robolectric.buildActivity(NautilusShopSearchWordActivity::class.java, started.intent).setup().get()
        words.findViewById<EditText>(R.id.text_input_edit_search).apply {
            setText(word)
            // Submitting with IME_ACTION_SEARCH must finish the keyword screen, because
            // receiveResultOf asserts isFinishing before passing the result on.
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        receiveResultOf(started.intent, words)
        return words
    }

    @Test
    fun mapShowsTheShopsAroundTheUserAsPinsAndInTheSheetAndSearchesAgainAfterAFarMove() {
        val (activity, map) = openMap()
        val sheet = activity.searchFragment().requireView()
        // The list button reveals the sheet's list before its rows are counted.
        sheet.findViewById<Button>(R.id.button_show_list).performClick()
        val list = sheet.findViewById<View>(R.id.shop_list_container).findViewById<RecyclerView>(R.id.recycler)
        // childCount counts rows that are laid out, so three means each of shops 1 to 3 has a
        // bound row.
        awaitScreen { list.childCount == 3 }
        assertEquals(listOf("カフェ丸の内", "ベーカリー八重洲", "レストラン銀座"), rowTexts(list, R.id.text_view_title))

        // the user drags the map to Umeda: a search there
        map.moveCameraByGesture(LatLng(34.7025, 135.4959))
        // Only the shop at Umeda is pinned afterwards, so the new search replaces the old pins
        // rather than adding to them.
        awaitScreen { map.pins() == setOf(LatLng(34.7025, 135.4959)) }
    }

    @Test
    fun keywordScreenListsAndDeletesTheHistoryAndAWordSearchedIsSavedOrShowsTheEmptyState() {
        // Saved in this order, so newest first the history reads 銀座 then レストラン.
        runBlocking(Dispatchers.IO) { listOf("レストラン", "銀座").forEach { NautilusShop.updateShopSearchWord(it); Thread.sleep(2) } }
        val (activity, map) = openMap()
        val field = activity.searchFragment().requireView().findViewById<EditText>(R.id.text_input_edit_search)
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val words = Robolectric.buildActivity(NautilusShopSearchWordActivity::class.java, activity.nextStarted().intent).setup().get()
        val history = words.findViewById<RecyclerView>(R.id.recycler)
        awaitScreen { rowTexts(history, R.id.text_view_word) == listOf("銀座", "レストラン") }
        // Row 0 is 銀座; deleting it leaves only レストラン.
        history.getChildAt(0).findViewById<Button>(R.id.button_delete).performClick()
        awaitScreen { rowTexts(history, R.id.text_view_word) == listOf("レストラン") }

        activity.searchByWord("ベーカリー")
        // Only shop 2 matches ベーカリー.
        awaitScreen { map.pins() == setOf(shop2) }
        // The searched word is saved at the top of the history, ahead of the word that was left:
        // ベーカリー, then レストラン.
        awaitScreen { runBlocking(Dispatchers.IO) { NautilusShop.getShopSearchWordHistory().map { it.word } } == listOf("ベーカリー", "レストラン") }

        activity.searchByWord("存在しない店")
        // A word with no match clears every pin, and the empty text is shown in their place.
        awaitScreen { map.pins().isEmpty() }
        val emptyText = activity.searchFragment().requireView().findViewById<TextView>(R.id.empty_text)
        assertEquals(View.VISIBLE, emptyText.visibility)
        assertEquals("該当する店舗がありません", emptyText.text.toString())
    }

    @Test
    fun tagScreenShowsTheTagsByParentAndTagsWithAPickedPrefectureNarrowTheShops() {
        val (activity, map) = openMap()
        activity.searchFragment().requireView().findViewById<Button>(R.id.button_search).performClick()
        val tagsStarted = activity.nextStarted()
        val tags = Robolectric.buildActivity(NautilusShopSearchTagActivity::class.java, tagsStarted.intent).setup().get()
        // (the activity's container has the same id)
        val sections = tags.supportFragmentManager.fragments.single().requireView().findViewById<LinearLayout>(R.id.shop_search_tag_container)
        awaitScreen { sections.visibleTexts().contains("レストラン") }
        // The prefecture row shows 指定なし until one is picked. Each parent heading is followed by
        // its children, in the order the stub returns them.
        assertEquals(
            listOf("都道府県", "指定なし", "設備", "駐車場あり", "Wi-Fiあり", "ジャンル", "カフェ", "ベーカリー", "レストラン"),
            sections.visibleTexts()
        )

        // the prefecture picker returns the code picked
        sections.findViewById<TextView>(R.id.text_view_prefecture).performClick()
        val pickerStarted = tags.nextStarted()
        val picker = Robolectric.buildActivity(NautilusPrefectureActivity::class.java, pickerStarted.intent).setup().get()
        val prefectures = picker.findViewById<RecyclerView>(R.id.recycler)
        // The holder for position 13 exists only once that row is laid out, so the list is
        // scrolled there first and then awaited.
        prefectures.scrollToPosition(13)
        awaitScreen { prefectures.findViewHolderForAdapterPosition(13) != null }
        prefectures.findViewHolderForAdapterPosition(13)!!.itemView.apply {
            assertEquals("東京都", findViewById<TextView>(R.id.text_view_prefecture).text.toString())
            performClick()
        }
        // Handing back the picker's result updates the prefecture row on the tag screen, which the
        // next line checks.
        tags.receiveResultOf(pickerStarted.intent, picker)
        assertEquals("東京都", sections.findViewById<TextView>(R.id.text_view_prefecture).text.toString())

        // ancestor climbs from the label to the tag's container, which is the view that takes the
        // tap.
        sections.viewWithText("カフェ").ancestor(R.id.container_tag_view).performClick()
        tags.findViewById<Button>(R.id.button_submit).performClick()
        activity.receiveResultOf(tagsStarted.intent, tags)
        // カフェ together with 東京都 leaves only shop 1 on the map.
        awaitScreen { map.pins() == setOf(shop1) }
    }
}
