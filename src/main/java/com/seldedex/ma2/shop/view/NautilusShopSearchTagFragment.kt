/*
 * Runs a filter screen where the user picks shop-search tags, grouped under parent tags, and a
 * prefecture, then hands those choices back to the calling activity. The tag list comes from a
 * view model scoped to the activity. Every time that list emits, the section views are rebuilt,
 * and the cell listener callbacks write each selection change back into the view model. The
 * prefecture picker starts through a lifecycle observer that holds a registered result launcher;
 * its callback updates both the view model and the prefecture name on screen. Submit packs the
 * selected tags as Moshi JSON and the prefecture codes as an int array into a result intent, which
 * the nested contract parses back.
 */
package com.seldedex.ma2.shop.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import coil.ImageLoader
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.config.NautilusShopConfig
import com.seldedex.ma2.shop.databinding.FragmentNautilusShopSearchTagBinding
import com.seldedex.ma2.shop.databinding.ViewShopSearchPrefectureContainerBinding
import com.seldedex.ma2.shop.databinding.ViewShopSearchTagContainerBinding
import com.seldedex.ma2.shop.viewmodel.ShopSearchTagViewModel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.geo.NautilusPrefectureCode
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class NautilusShopSearchTagFragment : Fragment(),
    NautilusShopSearchTagCellView.OnTagSelectChangeListener,
    NautilusShopSearchTagErrorDialogFragment.OnDismissListener {

  /**
   * Non-null only between onCreateView and onDestroyView; reading binding outside that window
   * throws.
   */
  private var _binding: FragmentNautilusShopSearchTagBinding? = null

  private val binding
    get() = _binding!!

  /**
   * Shared with the host activity, so the selected tags and prefectures outlive view recreation
   * and are reapplied when the list is rebuilt.
   */
  private val viewModel: ShopSearchTagViewModel by activityViewModels()

  /**
   * Pairs of a parent tag and its children, cleared and refilled on each tag list emission.
   */
  private val shopSearchTagList = mutableListOf<Pair<ShopSearchTagForView, List<ShopSearchTagForView>>>()

  /**
   * Holds the prefecture label from the latest createPrefectureCodeView call; stays null when no
   * PREFECTURE section has been built.
   */
  private var prefectureCodeTextView: TextView? = null

  /**
   * Assigned in onViewCreated; startPrefectureActivity before that would throw.
   */
  private lateinit var observer: ShopSearchTagFragmentLifecycleObserver

  /**
   * One adapter per tag section, so the clear menu item can reset every section's check state.
   */
  private val adapterList = mutableListOf<NautilusShopSearchTagListAdapter>()
  private val config: NautilusShopConfig
    get() = NautilusShop.config

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    Plank.v("ShopSearchTagViewModel:${viewModel.hashCode()}")
    _binding = FragmentNautilusShopSearchTagBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val registry = requireActivity().activityResultRegistry
    // Added while the fragment is only CREATED, so the observer's onCreate runs right away and
    // registers the launcher before STARTED, as the registry requires.
    observer = ShopSearchTagFragmentLifecycleObserver(registry)
    lifecycle.addObserver(observer)

    binding.toolbar.title = NautilusShop.tagFilteringScreenTitle
    binding.toolbar.setNavigationOnClickListener {
      NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapStoreSearchFilteringScreenClose())
      requireActivity().finish()
    }
    // Clearing first ensures the toolbar holds exactly one clear item.
    binding.toolbar.menu.clear()
    val clearItem = binding.toolbar.menu.add(Menu.NONE, MENU_CLEAR, 0, config.tagFilteringClearButtonTitle)
    clearItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    // Resets the prefecture label and list, then every adapter's checks, then the stored tag map;
    // returning true consumes the click.
    clearItem.setOnMenuItemClickListener {
      viewModel.sendTapDetailSearchScreenClearEvent()

      prefectureCodeTextView?.text = NautilusShop.tagFilteringPrefectureSectionNoSelectionText
      viewModel.clearSelectedPrefectureCodeList()

      adapterList.forEach { it.clearSelect() }

      viewModel.clearSelectedTagMap()
      true
    }

    // タグの作成
    val shopSearchTagContainer = binding.shopSearchTagContainer
    // Each emission wipes the container and rebuilds all sections; collection is tied to the view
    // lifecycle, so it stops when the view is destroyed.
    viewModel.shopSearchTagList.onEach { tagList ->
      shopSearchTagList.clear()
      adapterList.clear()
      shopSearchTagContainer.removeAllViews()

      // A parent is a tag whose tagId equals its own parentTagId, ordered by sortNo; a null list
      // gives no parents.
      val parentShopSearchTagList = tagList
          ?.filter { it.tagId == it.parentTagId }
          ?.sortedBy { it.sortNo }
          ?: emptyList()
      val selectedTagMap = viewModel.selectedTagMap
      // Children point at the parent and exclude the parent itself, e.g. tags
      // (1,1),(5,1),(6,1),(2,2) give parent 1 with children 5 and 6, and parent 2 with none.
      val shopTagMap = parentShopSearchTagList
          .mapNotNull { parent ->
            val children = tagList
                ?.filter { it.parentTagId == parent.tagId && it.tagId != it.parentTagId }
              ?: return@mapNotNull null
            // Restores each child's checked state from the stored map under the same parent key,
            // so a reload keeps earlier choices.
            children.forEach { child ->
              child.selected = selectedTagMap[parent.tagId]
                  ?.find {
                    it.tagId == child.tagId
                  } != null
            }
            parent to children
          }
      shopSearchTagList.addAll(shopTagMap)
      // Section order follows the configured list; TAGS adds one view per parent, and BUSINESS
      // adds nothing here.
      NautilusShop.tagFilteringSections.forEach { section ->
        when (section) {
          NautilusTagFilteringSection.PREFECTURE -> {
            shopSearchTagContainer.addView(createPrefectureCodeView())
          }
          NautilusTagFilteringSection.TAGS -> {
            shopSearchTagList.forEach {
              shopSearchTagContainer.addView(createShopSearchTagView(it.first, it.second))
            }
          }
          NautilusTagFilteringSection.BUSINESS -> Unit
        }
      }
    }.launchIn(viewLifecycleOwner.lifecycleScope)

    // 検索ボタン作成
    binding.buttonSubmit.text = NautilusShop.tagFilteringSearchButtonTitle
    binding.buttonSubmit.setOnClickListener {
      val activity = requireActivity()
      val selectedTagMap = viewModel.selectedTagMap
      // The adapter type is an Int-keyed map of tag lists, the same type parseResult decodes, so
      // the JSON round-trips.
      val json = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter<Map<Int, List<ShopSearchTagForView>>>(
          Types.newParameterizedType(
            Map::class.java,
            Integer::class.java,
            Types.newParameterizedType(
              List::class.java,
              ShopSearchTagForView::class.java
            )
          )
        )
        .toJson(selectedTagMap)
      // Tags go out as JSON, prefecture codes as an IntArray under the second key.
      val resultIntent = Intent().apply {
        putExtra(RESULT_SELECTED_TAG_ID_LIST, json)
        putExtra(RESULT_SELECTED_PREF_CODE_LIST, viewModel.selectedPrefectureCodeList.toIntArray())
      }
      // Only RESULT_OK carries data; parseResult returns null for any other code.
      activity.setResult(Activity.RESULT_OK, resultIntent)
      activity.finish()
    }

    // エラー表示の監視
    viewModel.error
        .onEach { error ->
          if (error != null) {
            // A dialog is shown for each non-null error; its dismissal goes through
            // onDismissDialog.
            NautilusShopSearchTagErrorDialogFragment.newInstance(
              config.tagFilteringErrorDialogTitle,
              config.tagFilteringErrorDialogLoadErrorMessage,
              config.tagFilteringErrorDialogCloseButtonText
            ).apply {
              onDismissListener = this@NautilusShopSearchTagFragment
            }.show(parentFragmentManager, "TAG_FILTER_ERROR")
          }
        }
        .launchIn(viewLifecycleOwner.lifecycleScope)

    // プログレスバーの監視
    viewModel.loading
        .onEach { loading ->
          Plank.v("loading:$loading")
          binding.progressCircular.visibility = if (loading) View.VISIBLE else View.GONE
        }
        .launchIn(viewLifecycleOwner.lifecycleScope)

    // Called after the collectors are attached, so the first emission is rendered; it runs again
    // whenever the view is recreated.
    viewModel.fetchShopSearchTagList()
  }

  override fun onResume() {
    super.onResume()
    NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowStoreSearchFilteringScreen())
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Drops the view binding so the fragment holds no destroyed views.
    _binding = null
  }

  /**
   * Called by the tag cells through the adapters; the parent id is the key in the view model's
   * selected tag map.
   */
  override fun onSelectChanged(parentTagId: Int, childTag: ShopSearchTagForView, selected: Boolean) {
    Plank.d("onSelectChanged[$parentTagId]:$selected")
    if (selected) {
      viewModel.addSelectedTag(parentTagId, childTag)
    } else {
      viewModel.removeSelectedTag(parentTagId, childTag)
    }
  }

  /**
   * Closes the screen: finishes the activity when it is NautilusShopSearchTagActivity, otherwise
   * pops this fragment off the back stack.
   */
  override fun onDismissDialog() {
    val activity = requireActivity() as? NautilusShopSearchTagActivity
    if (activity != null) {
      activity.finish()
    } else {
      parentFragmentManager.popBackStack()
    }
  }

  /**
   * Created on first use and shared by every tag section of this fragment.
   */
  private lateinit var imageLoader: ImageLoader

  private fun createShopSearchTagView(parentTag: ShopSearchTagForView, childTags: List<ShopSearchTagForView>): View {
    Plank.v()

    if (!::imageLoader.isInitialized) {
      imageLoader = ImagingUtil.getImageLoader(requireContext())
    }
    val viewBinding = ViewShopSearchTagContainerBinding.inflate(layoutInflater, binding.shopSearchTagContainer, false)
    viewBinding.textViewTitle.text = String.format(NautilusShop.tagFilteringTagSectionHeaderFormat, parentTag.tagName)
    val columnCount = NautilusShop.tagFilteringNumberOfTagColumns
    viewBinding.recycler.apply {
      // The same column count drives both the adapter and the grid, so cell layout and span count
      // match.
      adapter = NautilusShopSearchTagListAdapter(imageLoader, childTags, columnCount, this@NautilusShopSearchTagFragment)
      layoutManager = GridLayoutManager(requireContext(), columnCount)
    }
    // The cast cannot fail because the adapter was just set; storing it lets the clear item reach
    // it.
    adapterList.add(viewBinding.recycler.adapter as? NautilusShopSearchTagListAdapter ?: return viewBinding.root)
    return viewBinding.root
  }

  private fun createPrefectureCodeView(): View {
    Plank.v()
    val viewBinding = ViewShopSearchPrefectureContainerBinding.inflate(layoutInflater, binding.shopSearchTagContainer, false)
    viewBinding.textViewTitle.text = NautilusShop.tagFilteringPrefectureSectionHeaderText
    // Only the first selected code is shown; an unknown code falls back to the no-selection text.
    val prefectureNamePrefecture = viewModel.selectedPrefectureCodeList
        .firstOrNull()?.let { code ->
          NautilusPrefectureCode.values().firstOrNull { it.prefectureCode == code }
        }
    viewBinding.textViewPrefecture.run {
      text = prefectureNamePrefecture?.prefectureName ?: NautilusShop.tagFilteringPrefectureSectionNoSelectionText
      setOnClickListener {
        // The intent creator is looked up on the activity first, then the parent fragment; if
        // neither implements it, the click only logs a warning.
        val activity = requireActivity() as? NautilusPrefectureActivityIntentCreator
        val parent = parentFragment as? NautilusPrefectureActivityIntentCreator
        val intentCreator = activity
            ?: parent
            ?: run {
              Plank.w("IntentCreatorNotImplemented: NautilusPrefectureActivityIntentCreatorが実装されていない")
              return@setOnClickListener
            }
        val intent = intentCreator.createPrefectureActivityIntent(
            requireActivity(),
            viewModel.selectedPrefectureCodeList
        )
        observer.startPrefectureActivity(intent)
      }
    }
    // Kept so the clear item and the result callback can update this label later.
    prefectureCodeTextView = viewBinding.textViewPrefecture
    return viewBinding.root
  }

  private inner class ShopSearchTagFragmentLifecycleObserver(private val registry: ActivityResultRegistry) : DefaultLifecycleObserver {

    /**
     * Set in onCreate; launching before that throws.
     */
    lateinit var startForResult: ActivityResultLauncher<Intent?>

    override fun onCreate(owner: LifecycleOwner) {
      // A null or empty result clears the stored prefectures; any other list replaces them.
      startForResult = registry.register("prefecture", owner, NautilusPrefectureFragment.PrefectureResultContract()) { codeList ->
        Plank.v("ShopSearchTagFragmentLifecycleObserver.callback:$codeList")
        if (codeList.isNullOrEmpty()) {
          viewModel.clearSelectedPrefectureCodeList()
        } else {
          viewModel.setSelectedPrefectureCodeList(codeList)
        }
        // The label is updated only if a prefecture section was built.
        prefectureCodeTextView?.let { textView ->
          val prefectureName = codeList
              ?.firstOrNull()?.let { code ->
                NautilusPrefectureCode.values().firstOrNull { it.prefectureCode == code }
              }
          textView.text = prefectureName?.prefectureName ?: NautilusShop.tagFilteringPrefectureSectionNoSelectionText
        }
      }
    }

    fun startPrefectureActivity(prefectureActivityIntent: Intent) {
      startForResult.launch(prefectureActivityIntent)
    }
  }

  /**
   * Decoded form of the result intent: the selected tags keyed by parent tag id, plus the
   * prefecture codes.
   */
  data class ShopSearchTagResult(
      val tagMap: Map<Int, List<ShopSearchTagForView>>,
      val prefCodeList: List<Int>,
  )

  class ShopSearchTagResultContract : ActivityResultContract<Intent?, ShopSearchTagResult?>() {

    override fun createIntent(context: Context, input: Intent?): Intent {
      // The caller must supply the intent; a null input throws.
      return input!!
    }

    override fun parseResult(resultCode: Int, result: Intent?): ShopSearchTagResult? {
      Plank.v("ShopSearchTagResultContract.parseResult resultCode:$resultCode")
      if (resultCode != Activity.RESULT_OK) {
        return null
      }
      val json = Moshi.Builder()
          .add(KotlinJsonAdapterFactory())
          .build()
          .adapter<Map<Int, List<ShopSearchTagForView>>>(
              Types.newParameterizedType(
                  Map::class.java,
                  Integer::class.java,
                  Types.newParameterizedType(
                      List::class.java,
                      ShopSearchTagForView::class.java
                  )
              )
          )
      // A missing extra, unparseable JSON, or a null decode result all give an empty map.
      val tagMap = result
          ?.getStringExtra(RESULT_SELECTED_TAG_ID_LIST)
          ?.let {
            try {
              json.fromJson(it)
            } catch (ignore: Exception) {
              null
            }
          }
          ?: emptyMap()
      // A missing int array gives an empty list.
      val prefCodeList = result
          ?.getIntArrayExtra(RESULT_SELECTED_PREF_CODE_LIST)
          ?.toList()
          ?: emptyList()
      Plank.v("ShopSearchTagResultContract.parseResult tagMap:$tagMap prefCodeList:$prefCodeList")
      return ShopSearchTagResult(tagMap, prefCodeList)
    }
  }

  companion object {
    private const val MENU_CLEAR = 1

    /**
     * Extra keys shared by the submit click and parseResult, so both sides must keep the same
     * strings.
     */
    private const val RESULT_SELECTED_TAG_ID_LIST = "selectedTagIdList"
    private const val RESULT_SELECTED_PREF_CODE_LIST = "selectedPrefectureCodeList"

    @JvmStatic
    fun newInstance() =
        NautilusShopSearchTagFragment()
  }
}
