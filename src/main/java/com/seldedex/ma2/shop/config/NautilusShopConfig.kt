/*
 * Exposes the shop module's settings as typed properties. Each getter asks NautilusConfig for its
 * key's configValueName together with a built-in default on every access, so nothing is cached and
 * a changed config shows on the next read. Plain values come through doubleValue, intValue,
 * boolean, stringValue or stringArrayValue and are unwrapped with !!, so a null from that accessor
 * throws NullPointerException inside the getter. The two tag search operations and the favourite
 * sort order map a string to an enum instead: the operations fall back to OR and AND, while the
 * sort order stays null when the string matches no entry.
 */
package com.seldedex.ma2.shop.config

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.shop.NautilusFavoriteShopSortOrder

/**
 * Config for the shop module. Each value is read from NautilusConfig under its key; the defaults
 * here are the same as in the asset moduleapps-shop.json.
 *
 * @constructor
 * @param config NautilusConfig
 */
class NautilusShopConfig(
    private val config: NautilusConfig
) {
    /**
     * Keys for Config
     *
     * @property configValueName config value name
     */
    private enum class Key(val configValueName: String) {
        /**
         * Read by searchMapInitialLatitude through doubleValue, default 35.681236. It pairs with
         * SEARCH_MAP_INITIAL_LONGITUDE to give the centre of the search map's first view.
         */
        SEARCH_MAP_INITIAL_LATITUDE("ma_shop_search_map_initial_latitude"),
        /**
         * Read by searchMapInitialLongitude, default 139.767125. Change it together with the
         * latitude key, since the two values form one point.
         */
        SEARCH_MAP_INITIAL_LONGITUDE("ma_shop_search_map_initial_longitude"),
        /**
         * Read by searchMapInitialRadius as a Double in kilometres, default 1.0. Being a radius,
         * the default first view spans about 2.0 km across.
         */
        SEARCH_MAP_INITIAL_RADIUS("ma_shop_search_map_initial_radius"),
        /**
         * Boolean, default true, read by searchMapUseCurrentLocationForInitial. It chooses between
         * the device position and the configured latitude and longitude as the first centre.
         */
        SEARCH_MAP_USE_CURRENT_LOCATION_FOR_INITIAL("ma_shop_search_map_use_current_location_for_initial"),
        /**
         * Boolean, default true, read by searchMapShowUserLocation. It concerns only showing the
         * position on the map, separately from choosing the first centre.
         */
        SEARCH_MAP_SHOW_USER_LOCATION("ma_shop_search_map_show_user_location"),
        /**
         * Placeholder of the keyword field on the map screen.
         * SEARCH_KEYWORD_TEXTFIELD_PLACEHOLDER_TEXT sets the placeholder on the keyword search
         * screen itself.
         */
        SEARCH_MAP_KEYWORD_TEXTFIELD_PLACEHOLDER_TEXT("ma_shop_search_map_keyword_textfield_placeholder_text"),
        /**
         * Header text above the active filter conditions on the map screen, read through
         * stringValue with !!.
         */
        SEARCH_MAP_FILTERING_VIEW_HEADER_TEXT("ma_shop_search_map_filtering_view_header_text"),
        /**
         * Clear button title of the map's filter view. The tag filtering screen reads its own
         * TAG_FILTERING_CLEAR_BUTTON_TITLE, though both default to the same text.
         */
        SEARCH_MAP_FILTERING_CLEAR_BUTTON_TITLE("ma_shop_search_map_filtering_clear_button_title"),
        /**
         * Names the shop field shown as the pin balloon's title. The default "shop_name" equals
         * the JSON name of ShopDetailResponse.shopName.
         */
        SEARCH_MAP_ANNOTATION_ITEM_TITLE_ELEMENT("ma_shop_search_map_annotation_item_title_element"),
        /**
         * Field for the pin balloon's body, default "address", which is also a JSON name of
         * ShopDetailResponse.
         */
        SEARCH_MAP_ANNOTATION_ITEM_BODY_ELEMENT("ma_shop_search_map_annotation_item_body_element"),
        /**
         * Title of the map screen's error dialog. The detail, tag filtering and favourite list
         * screens each read their own title key with the same default text.
         */
        SEARCH_MAP_ERROR_DIALOG_TITLE("ma_shop_search_map_error_dialog_title"),
        /**
         * Message of the map's error dialog when loading shops fails.
         */
        SEARCH_MAP_ERROR_DIALOG_LOAD_ERROR_MESSAGE("ma_shop_search_map_error_dialog_load_error_message"),
        /**
         * Close button text of the map's error dialog.
         */
        SEARCH_MAP_ERROR_DIALOG_CLOSE_BUTTON_TEXT("ma_shop_search_map_error_dialog_close_button_text"),
        /**
         * Title of the button that switches from the map to the result list.
         */
        SEARCH_LIST_SHOW_RESULT_LIST_BUTTON_TITLE("ma_shop_search_list_show_result_list_button_title"),
        /**
         * Text shown when the search returns zero shops.
         */
        SEARCH_LIST_EMPTY_STATE_TEXT("ma_shop_search_list_empty_state_text"),
        /**
         * Field used as the title of each search result row, default "shop_name".
         */
        SEARCH_LIST_RESULT_ITEM_TITLE_ELEMENT("ma_shop_search_list_result_item_title_element"),
        /**
         * Field of a search result row's first body line, default "address".
         */
        SEARCH_LIST_RESULT_ITEM_BODY1_ELEMENT("ma_shop_search_list_result_item_body1_element"),
        /**
         * Field of a search result row's second body line, default "distance", the JSON name of
         * ShopDetailResponse.distance, which is in metres.
         */
        SEARCH_LIST_RESULT_ITEM_BODY2_ELEMENT("ma_shop_search_list_result_item_body2_element"),
        /**
         * Distance in metres that separates the near and far formats of the search list, Int
         * default 1000. With the defaults, 850 takes the near settings (unit "m", 0 fraction
         * digits) and 2500 the far ones (unit "km", 1 fraction digit).
         */
        SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_THRESHOLD("ma_shop_search_list_result_distance_text_format_threshold"),
        /**
         * Group separator for near distances, default ",". The near and far formats are each set
         * by four keys: group separator, decimal separator, fraction length and unit.
         */
        SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_NEAR_GROUP_SEPARATOR("ma_shop_search_list_result_distance_text_format_near_group_separator"),
        /**
         * Decimal separator for near distances, default ".".
         */
        SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_NEAR_DECIMAL_SEPARATOR("ma_shop_search_list_result_distance_text_format_near_decimal_separator"),
        /**
         * Maximum fraction digits for near distances, Int default 0, so near distances have no
         * fractional part with the defaults.
         */
        SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_NEAR_FRACTIONAL_LENGTH("ma_shop_search_list_result_distance_text_format_near_fractional_length"),
        /**
         * Unit text after a near distance, default "m".
         */
        SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_NEAR_UNIT("ma_shop_search_list_result_distance_text_format_near_unit"),
        /**
         * Group separator for far distances, default ",".
         */
        SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_FAR_GROUP_SEPARATOR("ma_shop_search_list_result_distance_text_format_far_group_separator"),
        /**
         * Decimal separator for far distances, default ".".
         */
        SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_FAR_DECIMAL_SEPARATOR("ma_shop_search_list_result_distance_text_format_far_decimal_separator"),
        /**
         * Maximum fraction digits for far distances, Int default 1.
         */
        SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_FAR_FRACTIONAL_LENGTH("ma_shop_search_list_result_distance_text_format_far_fractional_length"),
        /**
         * Unit text after a far distance, default "km".
         */
        SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_FAR_UNIT("ma_shop_search_list_result_distance_text_format_far_unit"),
        /**
         * Placeholder of the keyword search screen's input, separate from the map screen's
         * placeholder key.
         */
        SEARCH_KEYWORD_TEXTFIELD_PLACEHOLDER_TEXT("ma_shop_search_keyword_textfield_placeholder_text"),
        /**
         * Cancel button title on the keyword search screen.
         */
        SEARCH_KEYWORD_CANCEL_BUTTON_TITLE("ma_shop_search_keyword_cancel_button_title"),
        /**
         * Header above the search history list on the keyword search screen.
         */
        SEARCH_KEYWORD_TABLE_HEADER_TEXT("ma_shop_search_keyword_table_header_text"),
        /**
         * How many search history entries are kept, Int default 10.
         */
        NUMBER_OF_SEARCH_HISTORY("ma_shop_number_of_search_history"),
        /**
         * Title of the shop detail screen.
         */
        DETAIL_SCREEN_TITLE("ma_shop_detail_screen_title"),
        /**
         * Radius of the detail screen's map in kilometres, Double default 0.5, half the search
         * map's default radius.
         */
        DETAIL_MAP_RADIUS("ma_shop_detail_map_radius"),
        /**
         * Read with getStringArrayValueForKey instead of getValueForKey. The list sets both which
         * detail items appear and their order; the default has 18 names, from "shop_map" to
         * "shop_tags".
         */
        DETAIL_VISIBLE_ITEMS("ma_shop_detail_visible_items"),
        /**
         * Header of the "business_hour" item of the detail screen.
         */
        DETAIL_BUSINESS_HOUR_HEADER_TEXT("ma_shop_detail_business_hour_header_text"),
        /**
         * Header of the "holiday" item.
         */
        DETAIL_HOLIDAY_HEADER_TEXT("ma_shop_detail_holiday_header_text"),
        /**
         * Header of the "budget_for_daytime" item.
         */
        DETAIL_AVERAGE_BUDGET_FOR_DAYTIME_HEADER_TEXT("ma_shop_detail_average_budget_for_daytime_header_text"),
        /**
         * Header of the "budget_for_nighttime" item.
         */
        DETAIL_AVERAGE_BUDGET_FOR_NIGHTTIME_HEADER_TEXT("ma_shop_detail_average_budget_for_nighttime_header_text"),
        /**
         * Header of the "average_budget" item, separate from the day and night budget headers.
         */
        DETAIL_AVERAGE_BUDGET_HEADER_TEXT("ma_shop_detail_average_budget_header_text"),
        /**
         * Header of the "appeal" item.
         */
        DETAIL_SHOP_APPEAL_HEADER_TEXT("ma_shop_detail_shop_appeal_header_text"),
        /**
         * Header of the "ads_message" item.
         */
        DETAIL_SHOP_ADS_MESSAGE_HEADER_TEXT("ma_shop_detail_shop_ads_message_header_text"),
        /**
         * Header of the "shop_address" item.
         */
        DETAIL_SHOP_ADDRESS_HEADER_TEXT("ma_shop_detail_shop_address_header_text"),
        /**
         * Header of the "shop_tel" item.
         */
        DETAIL_SHOP_TELEPHONE_HEADER_TEXT("ma_shop_detail_shop_telephone_header_text"),
        /**
         * Header of the "business_name" item.
         */
        DETAIL_SHOP_BUSINESS_HEADER_TEXT("ma_shop_detail_shop_business_header_text"),
        /**
         * Header of the "access" item.
         */
        DETAIL_SHOP_ACCESS_HEADER_TEXT("ma_shop_detail_shop_access_header_text"),
        /**
         * Header of the "emergency_notification" item.
         */
        DETAIL_SHOP_EMERGENCY_NOTIFICATION_HEADER_TEXT("ma_shop_detail_shop_emergency_notification_header_text"),
        /**
         * Header of the "distance" item, the distance from the current position.
         */
        DETAIL_SHOP_DISTANCE_HEADER_TEXT("ma_shop_detail_shop_distance_header_text"),
        /**
         * Title of the detail screen's error dialog.
         */
        DETAIL_ERROR_DIALOG_TITLE("ma_shop_detail_error_dialog_title"),
        /**
         * Message when loading the shop detail fails; DETAIL_ERROR_DIALOG_NO_CONTENT_MESSAGE
         * covers the case where there is no shop to show.
         */
        DETAIL_ERROR_DIALOG_LOAD_ERROR_MESSAGE("ma_shop_detail_error_dialog_load_error_message"),
        /**
         * Message when there is no shop detail to show.
         */
        DETAIL_ERROR_DIALOG_NO_CONTENT_MESSAGE("ma_shop_detail_error_dialog_no_content_message"),
        /**
         * Close button text of the detail error dialog.
         */
        DETAIL_ERROR_DIALOG_CLOSE_BUTTON_TEXT("ma_shop_detail_error_dialog_close_button_text"),
        /**
         * Title of the tag filtering screen.
         */
        TAG_FILTERING_SCREEN_TITLE("ma_shop_tag_filtering_screen_title"),
        /**
         * Clear button title of the tag filtering screen.
         */
        TAG_FILTERING_CLEAR_BUTTON_TITLE("ma_shop_tag_filtering_clear_button_title"),
        /**
         * Title of the button that runs the search with the selected tags.
         */
        TAG_FILTERING_SEARCH_BUTTON_TITLE("ma_shop_tag_filtering_search_button_title"),
        /**
         * String array, read through getStringArrayValueForKey, listing the filter screen's
         * sections in order. The default names only "prefecture" and "tags".
         */
        TAG_FILTERING_SECTIONS("ma_shop_tag_filtering_sections"),
        /**
         * Header text of the business section; its default matches the detail screen's business
         * header.
         */
        TAG_FILTERING_BUSINESS_SECTION_HEADER_TEXT("ma_shop_tag_filtering_business_section_header_text"),
        /**
         * Header text of the prefecture section.
         */
        TAG_FILTERING_PREFECTURE_SECTION_HEADER_TEXT("ma_shop_tag_filtering_prefecture_section_header_text"),
        /**
         * Text of the prefecture selector while nothing is chosen; its default matches
         * PREFECTURE_SELECTION_NO_SELECTION_ITEM_TEXT.
         */
        TAG_FILTERING_PREFECTURE_SECTION_NO_SELECTION_TEXT("ma_shop_tag_filtering_prefecture_section_no_selection_text"),
        /**
         * Format of each tag section header. The %s receives the parent tag's name, so the default
         * "%s" shows the name alone.
         */
        TAG_FILTERING_TAG_SECTION_HEADER_FORMAT("ma_shop_tag_filtering_tag_section_header_format"),
        /**
         * Number of tag columns on the filter screen, Int default 3.
         */
        TAG_FILTERING_NUMBER_OF_TAG_COLUMNS("ma_shop_tag_filtering_number_of_tag_columns"),
        /**
         * How tags of one category are combined, default "or". The getter passes the string to
         * ShopSearchTagFilteringCondition.fromTypeValue and uses OR when that gives null. A
         * NautilusShopSearchTagFilteringOperation set by the host takes the place of both
         * operation keys.
         */
        TAG_FILTERING_SAME_CATEGORY_SEARCH_OPERATION("ma_shop_tag_filtering_same_category_search_operation"),
        /**
         * How different categories are combined, default "and", falling back to AND when
         * fromTypeValue gives null. With both defaults, tags A and B of one category and C of
         * another become (A or B) and C.
         */
        TAG_FILTERING_DIFFERENT_CATEGORY_SEARCH_OPERATION("ma_shop_tag_filtering_different_category_search_operation"),
        /**
         * Title of the tag filtering screen's error dialog.
         */
        TAG_FILTERING_ERROR_DIALOG_TITLE("ma_shop_tag_filtering_error_dialog_title"),
        /**
         * Message when loading the filter conditions fails.
         */
        TAG_FILTERING_ERROR_DIALOG_LOAD_ERROR_MESSAGE("ma_shop_tag_filtering_error_dialog_load_error_message"),
        /**
         * Close button text of the tag filtering error dialog.
         */
        TAG_FILTERING_ERROR_DIALOG_CLOSE_BUTTON_TEXT("ma_shop_tag_filtering_error_dialog_close_button_text"),
        /**
         * Text of the no-selection row on the prefecture selection screen.
         */
        PREFECTURE_SELECTION_NO_SELECTION_ITEM_TEXT("ma_shop_prefecture_selection_no_selection_item_text"),
        /**
         * Title of the favourite list screen.
         */
        FAVORITE_LIST_SCREEN_TITLE("ma_shop_favorite_list_screen_title"),
        /**
         * Favourite list order, default "regist_datetime_desc". favoriteListSortOrder maps it with
         * NautilusFavoriteShopSortOrder.fromOrderKey, so only "regist_datetime_desc" and
         * "regist_datetime_asc" give an order and any other string yields null.
         */
        FAVORITE_LIST_SORT_ORDER("ma_shop_favorite_list_sort_order"),
        /**
         * Shops fetched per load of the favourite list, Int default 20.
         */
        FAVORITE_LIST_NUMBER_OF_SHOPS_PER_LOAD("ma_shop_favorite_list_number_of_shops_per_load"),
        /**
         * Text shown while the favourite list loads.
         */
        FAVORITE_LIST_LOADING_TEXT("ma_shop_favorite_list_loading_text"),
        /**
         * Title of the favourite list's empty state.
         */
        FAVORITE_LIST_EMPTY_STATE_TITLE("ma_shop_favorite_list_empty_state_title"),
        /**
         * Message of the favourite list's empty state.
         */
        FAVORITE_LIST_EMPTY_STATE_MESSAGE("ma_shop_favorite_list_empty_state_message"),
        /**
         * Boolean, default true: whether the favourite list's empty state shows the reload button.
         */
        FAVORITE_LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON("ma_shop_favorite_list_empty_state_show_reload_button"),
        /**
         * Text of the favourite list's reload button.
         */
        FAVORITE_LIST_RELOAD_BUTTON_TEXT("ma_shop_favorite_list_reload_button_text"),
        /**
         * Title of the favourite list's load error state.
         */
        FAVORITE_LIST_LOAD_ERROR_TITLE("ma_shop_favorite_list_load_error_title"),
        /**
         * Message of the favourite list's load error state.
         */
        FAVORITE_LIST_LOAD_ERROR_MESSAGE("ma_shop_favorite_list_load_error_message"),
        /**
         * Title of the dialog shown when loading more favourites fails, separate from the error
         * state of the list itself.
         */
        FAVORITE_LIST_LOAD_MORE_ERROR_DIALOG_TITLE("ma_shop_favorite_list_load_more_error_dialog_title"),
        /**
         * Message of the load-more error dialog.
         */
        FAVORITE_LIST_LOAD_MORE_ERROR_DIALOG_MESSAGE("ma_shop_favorite_list_load_more_error_dialog_message"),
        /**
         * Close button text of the load-more error dialog.
         */
        FAVORITE_LIST_LOAD_MORE_ERROR_DIALOG_CLOSE_BUTTON_TEXT("ma_shop_favorite_list_load_more_error_dialog_close_button_text"),
        /**
         * Field used as each favourite row's title, default "shop_name".
         */
        FAVORITE_LIST_ITEM_TITLE_ELEMENT("ma_shop_favorite_list_item_title_element"),
        /**
         * Field of a favourite row's first body line, default "address".
         */
        FAVORITE_LIST_ITEM_BODY1_ELEMENT("ma_shop_favorite_list_item_body1_element"),
        /**
         * Field of a favourite row's second body line, default "distance".
         */
        FAVORITE_LIST_ITEM_BODY2_ELEMENT("ma_shop_favorite_list_item_body2_element"),
        /**
         * Distance in metres that separates the near and far formats of the favourite list, Int
         * default 1000, read independently of the search list's threshold.
         */
        FAVORITE_LIST_DISTANCE_TEXT_FORMAT_THRESHOLD("ma_shop_favorite_list_distance_text_format_threshold"),
        /**
         * Group separator for near distances in the favourite list, default ",".
         */
        FAVORITE_LIST_DISTANCE_TEXT_FORMAT_NEAR_GROUP_SEPARATOR("ma_shop_favorite_list_distance_text_format_near_group_separator"),
        /**
         * Decimal separator for near distances in the favourite list, default ".".
         */
        FAVORITE_LIST_DISTANCE_TEXT_FORMAT_NEAR_DECIMAL_SEPARATOR("ma_shop_favorite_list_distance_text_format_near_decimal_separator"),
        /**
         * Maximum fraction digits for near distances in the favourite list, default 0.
         */
        FAVORITE_LIST_DISTANCE_TEXT_FORMAT_NEAR_FRACTIONAL_LENGTH("ma_shop_favorite_list_distance_text_format_near_fractional_length"),
        /**
         * Unit text after a near distance in the favourite list, default "m".
         */
        FAVORITE_LIST_DISTANCE_TEXT_FORMAT_NEAR_UNIT("ma_shop_favorite_list_distance_text_format_near_unit"),
        /**
         * Group separator for far distances in the favourite list, default ",".
         */
        FAVORITE_LIST_DISTANCE_TEXT_FORMAT_FAR_GROUP_SEPARATOR("ma_shop_favorite_list_distance_text_format_far_group_separator"),
        /**
         * Decimal separator for far distances in the favourite list, default ".".
         */
        FAVORITE_LIST_DISTANCE_TEXT_FORMAT_FAR_DECIMAL_SEPARATOR("ma_shop_favorite_list_distance_text_format_far_decimal_separator"),
        /**
         * Maximum fraction digits for far distances in the favourite list, default 1.
         */
        FAVORITE_LIST_DISTANCE_TEXT_FORMAT_FAR_FRACTIONAL_LENGTH("ma_shop_favorite_list_distance_text_format_far_fractional_length"),
        /**
         * Unit text after a far distance in the favourite list, default "km".
         */
        FAVORITE_LIST_DISTANCE_TEXT_FORMAT_FAR_UNIT("ma_shop_favorite_list_distance_text_format_far_unit"),
        /**
         * Title of the shop list screen.
         */
        LIST_SCREEN_TITLE("ma_shop_list_screen_title"),
        /**
         * Text shown while the shop list loads.
         */
        LIST_LOADING_TEXT("ma_shop_list_loading_text"),
        /**
         * Title of the shop list's empty state.
         */
        LIST_EMPTY_STATE_TITLE("ma_shop_list_empty_state_title"),
        /**
         * Message of the shop list's empty state.
         */
        LIST_EMPTY_STATE_MESSAGE("ma_shop_list_empty_state_message"),
        /**
         * Boolean, default true: whether the shop list's empty state shows the reload button.
         */
        LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON("ma_shop_list_empty_state_show_reload_button"),
        /**
         * Text of the shop list's reload button.
         */
        LIST_RELOAD_BUTTON_TEXT("ma_shop_list_reload_button_text"),
        /**
         * Title of the shop list's load error state.
         */
        LIST_LOAD_ERROR_TITLE("ma_shop_list_load_error_title"),
        /**
         * Message of the shop list's load error state.
         */
        LIST_LOAD_ERROR_MESSAGE("ma_shop_list_load_error_message"),
        /**
         * Field used as each shop list row's title, default "shop_name".
         */
        LIST_ITEM_TITLE_ELEMENT("ma_shop_list_item_title_element"),
        /**
         * Field of a shop list row's first body line, default "address".
         */
        LIST_ITEM_BODY1_ELEMENT("ma_shop_list_item_body1_element"),
        /**
         * Field of a shop list row's second body line, default "open_time", unlike the search and
         * favourite lists, which default to "distance".
         */
        LIST_ITEM_BODY2_ELEMENT("ma_shop_list_item_body2_element"),
        /**
         * Distance in metres that separates the near and far formats of the shop list, Int default
         * 1000.
         */
        LIST_DISTANCE_TEXT_FORMAT_THRESHOLD("ma_shop_list_distance_text_format_threshold"),
        /**
         * Group separator for near distances in the shop list, default ",".
         */
        LIST_DISTANCE_TEXT_FORMAT_NEAR_GROUP_SEPARATOR("ma_shop_list_distance_text_format_near_group_separator"),
        /**
         * Decimal separator for near distances in the shop list, default ".".
         */
        LIST_DISTANCE_TEXT_FORMAT_NEAR_DECIMAL_SEPARATOR("ma_shop_list_distance_text_format_near_decimal_separator"),
        /**
         * Maximum fraction digits for near distances in the shop list, default 0.
         */
        LIST_DISTANCE_TEXT_FORMAT_NEAR_FRACTIONAL_LENGTH("ma_shop_list_distance_text_format_near_fractional_length"),
        /**
         * Unit text after a near distance in the shop list, default "m".
         */
        LIST_DISTANCE_TEXT_FORMAT_NEAR_UNIT("ma_shop_list_distance_text_format_near_unit"),
        /**
         * Group separator for far distances in the shop list, default ",".
         */
        LIST_DISTANCE_TEXT_FORMAT_FAR_GROUP_SEPARATOR("ma_shop_list_distance_text_format_far_group_separator"),
        /**
         * Decimal separator for far distances in the shop list, default ".".
         */
        LIST_DISTANCE_TEXT_FORMAT_FAR_DECIMAL_SEPARATOR("ma_shop_list_distance_text_format_far_decimal_separator"),
        /**
         * Maximum fraction digits for far distances in the shop list, default 1.
         */
        LIST_DISTANCE_TEXT_FORMAT_FAR_FRACTIONAL_LENGTH("ma_shop_list_distance_text_format_far_fractional_length"),
        /**
         * Unit text after a far distance in the shop list, default "km".
         */
        LIST_DISTANCE_TEXT_FORMAT_FAR_UNIT("ma_shop_list_distance_text_format_far_unit")
    }

    /**
     * 検索マップ初期表示の中心緯度
     */
    internal val searchMapInitialLatitude: Double
        get() = config.getValueForKey(Key.SEARCH_MAP_INITIAL_LATITUDE.configValueName, 35.681236).doubleValue!!

    /**
     * 検索マップ初期表示の中心経度
     */
    internal val searchMapInitialLongitude: Double
        get() = config.getValueForKey(Key.SEARCH_MAP_INITIAL_LONGITUDE.configValueName, 139.767125).doubleValue!!

    /**
     * 検索マップ初期表示の半径(km)
     */
    internal val searchMapInitialRadius: Double
        get() = config.getValueForKey(Key.SEARCH_MAP_INITIAL_RADIUS.configValueName, 1.0).doubleValue!!

    /**
     * 初期表示の中心に現在地を使うか
     */
    internal val searchMapUseCurrentLocationForInitial: Boolean
        get() = config.getValueForKey(Key.SEARCH_MAP_USE_CURRENT_LOCATION_FOR_INITIAL.configValueName, true).boolean!!

    /**
     * 検索マップに現在地を表示するか
     */
    internal val searchMapShowUserLocation: Boolean
        get() = config.getValueForKey(Key.SEARCH_MAP_SHOW_USER_LOCATION.configValueName, true).boolean!!

    /**
     * キーワード入力欄のヒントテキスト
     */
    internal val searchMapKeywordTextfieldPlaceholderText: String
        get() = config.getValueForKey(Key.SEARCH_MAP_KEYWORD_TEXTFIELD_PLACEHOLDER_TEXT.configValueName, "店舗名・キーワードで検索").stringValue!!

    /**
     * 絞り込み条件のヘッダテキスト
     */
    internal val searchMapFilteringViewHeaderText: String
        get() = config.getValueForKey(Key.SEARCH_MAP_FILTERING_VIEW_HEADER_TEXT.configValueName, "絞り込み条件").stringValue!!

    /**
     * 絞り込み条件のクリアボタンタイトル
     */
    internal val searchMapFilteringClearButtonTitle: String
        get() = config.getValueForKey(Key.SEARCH_MAP_FILTERING_CLEAR_BUTTON_TITLE.configValueName, "クリア").stringValue!!

    /**
     * ピンの吹き出しのタイトル項目
     */
    internal val searchMapAnnotationItemTitleElement: String
        get() = config.getValueForKey(Key.SEARCH_MAP_ANNOTATION_ITEM_TITLE_ELEMENT.configValueName, "shop_name").stringValue!!

    /**
     * ピンの吹き出しの本文項目
     */
    internal val searchMapAnnotationItemBodyElement: String
        get() = config.getValueForKey(Key.SEARCH_MAP_ANNOTATION_ITEM_BODY_ELEMENT.configValueName, "address").stringValue!!

    /**
     * 検索エラーダイアログのタイトル
     */
    internal val searchMapErrorDialogTitle: String
        get() = config.getValueForKey(Key.SEARCH_MAP_ERROR_DIALOG_TITLE.configValueName, "通信エラー").stringValue!!

    /**
     * 検索エラーダイアログのメッセージ
     */
    internal val searchMapErrorDialogLoadErrorMessage: String
        get() = config.getValueForKey(Key.SEARCH_MAP_ERROR_DIALOG_LOAD_ERROR_MESSAGE.configValueName, "店舗の読み込み中にエラーが発生しました").stringValue!!

    /**
     * 検索エラーダイアログの閉じるボタン
     */
    internal val searchMapErrorDialogCloseButtonText: String
        get() = config.getValueForKey(Key.SEARCH_MAP_ERROR_DIALOG_CLOSE_BUTTON_TEXT.configValueName, "閉じる").stringValue!!

    /**
     * 結果一覧表示ボタンのタイトル
     */
    internal val searchListShowResultListButtonTitle: String
        get() = config.getValueForKey(Key.SEARCH_LIST_SHOW_RESULT_LIST_BUTTON_TITLE.configValueName, "リストで見る").stringValue!!

    /**
     * 検索結果が0件のテキスト
     */
    internal val searchListEmptyStateText: String
        get() = config.getValueForKey(Key.SEARCH_LIST_EMPTY_STATE_TEXT.configValueName, "該当する店舗がありません").stringValue!!

    /**
     * 検索結果一覧の店舗項目タイトル
     */
    internal val searchListResultItemTitleElement: String
        get() = config.getValueForKey(Key.SEARCH_LIST_RESULT_ITEM_TITLE_ELEMENT.configValueName, "shop_name").stringValue!!

    /**
     * 検索結果一覧の店舗項目1行目
     */
    internal val searchListResultItemBody1Element: String
        get() = config.getValueForKey(Key.SEARCH_LIST_RESULT_ITEM_BODY1_ELEMENT.configValueName, "address").stringValue!!

    /**
     * 検索結果一覧の店舗項目2行目
     */
    internal val searchListResultItemBody2Element: String
        get() = config.getValueForKey(Key.SEARCH_LIST_RESULT_ITEM_BODY2_ELEMENT.configValueName, "distance").stringValue!!

    /**
     * 検索結果一覧の距離表示の閾値(m)
     */
    internal val searchListResultDistanceTextFormatThreshold: Int
        get() = config.getValueForKey(Key.SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_THRESHOLD.configValueName, 1000).intValue!!

    /**
     * 閾値より近い場合の区切り文字
     */
    internal val searchListResultDistanceTextFormatNearGroupSeparator: String
        get() = config.getValueForKey(Key.SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_NEAR_GROUP_SEPARATOR.configValueName, ",").stringValue!!

    /**
     * 閾値より近い場合の小数点
     */
    internal val searchListResultDistanceTextFormatNearDecimalSeparator: String
        get() = config.getValueForKey(Key.SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_NEAR_DECIMAL_SEPARATOR.configValueName, ".").stringValue!!

    /**
     * 閾値より近い場合の小数点以下の最大桁数
     */
    internal val searchListResultDistanceTextFormatNearFractionalLength: Int
        get() = config.getValueForKey(Key.SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_NEAR_FRACTIONAL_LENGTH.configValueName, 0).intValue!!

    /**
     * 閾値より近い場合の単位
     */
    internal val searchListResultDistanceTextFormatNearUnit: String
        get() = config.getValueForKey(Key.SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_NEAR_UNIT.configValueName, "m").stringValue!!

    /**
     * 閾値より遠い場合の区切り文字
     */
    internal val searchListResultDistanceTextFormatFarGroupSeparator: String
        get() = config.getValueForKey(Key.SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_FAR_GROUP_SEPARATOR.configValueName, ",").stringValue!!

    /**
     * 閾値より遠い場合の小数点
     */
    internal val searchListResultDistanceTextFormatFarDecimalSeparator: String
        get() = config.getValueForKey(Key.SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_FAR_DECIMAL_SEPARATOR.configValueName, ".").stringValue!!

    /**
     * 閾値より遠い場合の小数点以下の最大桁数
     */
    internal val searchListResultDistanceTextFormatFarFractionalLength: Int
        get() = config.getValueForKey(Key.SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_FAR_FRACTIONAL_LENGTH.configValueName, 1).intValue!!

    /**
     * 閾値より遠い場合の単位
     */
    internal val searchListResultDistanceTextFormatFarUnit: String
        get() = config.getValueForKey(Key.SEARCH_LIST_RESULT_DISTANCE_TEXT_FORMAT_FAR_UNIT.configValueName, "km").stringValue!!

    /**
     * キーワード検索画面の入力欄のヒントテキスト
     */
    internal val searchKeywordTextfieldPlaceholderText: String
        get() = config.getValueForKey(Key.SEARCH_KEYWORD_TEXTFIELD_PLACEHOLDER_TEXT.configValueName, "店舗名・キーワードを入力").stringValue!!

    /**
     * キーワード検索画面のキャンセルボタン
     */
    internal val searchKeywordCancelButtonTitle: String
        get() = config.getValueForKey(Key.SEARCH_KEYWORD_CANCEL_BUTTON_TITLE.configValueName, "キャンセル").stringValue!!

    /**
     * キーワード検索画面の履歴のヘッダテキスト
     */
    internal val searchKeywordTableHeaderText: String
        get() = config.getValueForKey(Key.SEARCH_KEYWORD_TABLE_HEADER_TEXT.configValueName, "検索履歴").stringValue!!

    /**
     * 保存する検索履歴の件数
     */
    internal val numberOfSearchHistory: Int
        get() = config.getValueForKey(Key.NUMBER_OF_SEARCH_HISTORY.configValueName, 10).intValue!!

    /**
     * 店舗詳細画面の画面タイトル
     */
    internal val detailScreenTitle: String
        get() = config.getValueForKey(Key.DETAIL_SCREEN_TITLE.configValueName, "店舗詳細").stringValue!!

    /**
     * 店舗詳細画面マップ半径(km)
     */
    internal val detailMapRadius: Double
        get() = config.getValueForKey(Key.DETAIL_MAP_RADIUS.configValueName, 0.5).doubleValue!!

    /**
     * 店舗詳細画面の表示項目と順序
     */
    internal val detailVisibleItems: List<String>
        get() = config.getStringArrayValueForKey(Key.DETAIL_VISIBLE_ITEMS.configValueName, listOf("shop_map", "shop_name", "shop_image", "shop_link", "business_hour", "holiday", "budget_for_daytime", "budget_for_nighttime", "average_budget", "appeal", "ads_message", "shop_address", "shop_tel", "business_name", "access", "emergency_notification", "distance", "shop_tags")).stringArrayValue!!

    /**
     * 営業時間ヘッダテキスト
     */
    internal val detailBusinessHourHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_BUSINESS_HOUR_HEADER_TEXT.configValueName, "営業時間").stringValue!!

    /**
     * 休業日ヘッダテキスト
     */
    internal val detailHolidayHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_HOLIDAY_HEADER_TEXT.configValueName, "定休日").stringValue!!

    /**
     * 昼の平均予算ヘッダテキスト
     */
    internal val detailAverageBudgetForDaytimeHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_AVERAGE_BUDGET_FOR_DAYTIME_HEADER_TEXT.configValueName, "平均予算(昼)").stringValue!!

    /**
     * 夜の平均予算ヘッダテキスト
     */
    internal val detailAverageBudgetForNighttimeHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_AVERAGE_BUDGET_FOR_NIGHTTIME_HEADER_TEXT.configValueName, "平均予算(夜)").stringValue!!

    /**
     * 平均予算ヘッダテキスト
     */
    internal val detailAverageBudgetHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_AVERAGE_BUDGET_HEADER_TEXT.configValueName, "平均予算").stringValue!!

    /**
     * アピールポイントヘッダテキスト
     */
    internal val detailShopAppealHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_SHOP_APPEAL_HEADER_TEXT.configValueName, "アピールポイント").stringValue!!

    /**
     * 広告文ヘッダテキスト
     */
    internal val detailShopAdsMessageHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_SHOP_ADS_MESSAGE_HEADER_TEXT.configValueName, "お店から").stringValue!!

    /**
     * 住所ヘッダテキスト
     */
    internal val detailShopAddressHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_SHOP_ADDRESS_HEADER_TEXT.configValueName, "住所").stringValue!!

    /**
     * 電話番号ヘッダテキスト
     */
    internal val detailShopTelephoneHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_SHOP_TELEPHONE_HEADER_TEXT.configValueName, "電話番号").stringValue!!

    /**
     * 業態ヘッダテキスト
     */
    internal val detailShopBusinessHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_SHOP_BUSINESS_HEADER_TEXT.configValueName, "業態").stringValue!!

    /**
     * アクセス方法ヘッダテキスト
     */
    internal val detailShopAccessHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_SHOP_ACCESS_HEADER_TEXT.configValueName, "アクセス").stringValue!!

    /**
     * 緊急通知ヘッダテキスト
     */
    internal val detailShopEmergencyNotificationHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_SHOP_EMERGENCY_NOTIFICATION_HEADER_TEXT.configValueName, "お知らせ").stringValue!!

    /**
     * 距離ヘッダテキスト
     */
    internal val detailShopDistanceHeaderText: String
        get() = config.getValueForKey(Key.DETAIL_SHOP_DISTANCE_HEADER_TEXT.configValueName, "現在地からの距離").stringValue!!

    /**
     * 店舗詳細エラーダイアログのタイトル
     */
    internal val detailErrorDialogTitle: String
        get() = config.getValueForKey(Key.DETAIL_ERROR_DIALOG_TITLE.configValueName, "通信エラー").stringValue!!

    /**
     * 店舗詳細の読み込みエラーメッセージ
     */
    internal val detailErrorDialogLoadErrorMessage: String
        get() = config.getValueForKey(Key.DETAIL_ERROR_DIALOG_LOAD_ERROR_MESSAGE.configValueName, "店舗情報の読み込み中にエラーが発生しました").stringValue!!

    /**
     * 店舗詳細がない場合のメッセージ
     */
    internal val detailErrorDialogNoContentMessage: String
        get() = config.getValueForKey(Key.DETAIL_ERROR_DIALOG_NO_CONTENT_MESSAGE.configValueName, "店舗情報がありません").stringValue!!

    /**
     * 店舗詳細エラーダイアログの閉じるボタン
     */
    internal val detailErrorDialogCloseButtonText: String
        get() = config.getValueForKey(Key.DETAIL_ERROR_DIALOG_CLOSE_BUTTON_TEXT.configValueName, "閉じる").stringValue!!

    /**
     * 絞り込み画面のタイトル
     */
    internal val tagFilteringScreenTitle: String
        get() = config.getValueForKey(Key.TAG_FILTERING_SCREEN_TITLE.configValueName, "絞り込み").stringValue!!

    /**
     * 絞り込み画面のクリアボタンタイトル
     */
    internal val tagFilteringClearButtonTitle: String
        get() = config.getValueForKey(Key.TAG_FILTERING_CLEAR_BUTTON_TITLE.configValueName, "クリア").stringValue!!

    /**
     * 絞り込み画面の検索ボタンタイトル
     */
    internal val tagFilteringSearchButtonTitle: String
        get() = config.getValueForKey(Key.TAG_FILTERING_SEARCH_BUTTON_TITLE.configValueName, "この条件で検索").stringValue!!

    /**
     * 絞り込み画面に表示するセクションと順序
     */
    internal val tagFilteringSections: List<String>
        get() = config.getStringArrayValueForKey(Key.TAG_FILTERING_SECTIONS.configValueName, listOf("prefecture", "tags")).stringArrayValue!!

    /**
     * 業態セクションヘッダのテキスト
     */
    internal val tagFilteringBusinessSectionHeaderText: String
        get() = config.getValueForKey(Key.TAG_FILTERING_BUSINESS_SECTION_HEADER_TEXT.configValueName, "業態").stringValue!!

    /**
     * 都道府県セクションヘッダのテキスト
     */
    internal val tagFilteringPrefectureSectionHeaderText: String
        get() = config.getValueForKey(Key.TAG_FILTERING_PREFECTURE_SECTION_HEADER_TEXT.configValueName, "都道府県").stringValue!!

    /**
     * 都道府県選択項目の未選択時テキスト
     */
    internal val tagFilteringPrefectureSectionNoSelectionText: String
        get() = config.getValueForKey(Key.TAG_FILTERING_PREFECTURE_SECTION_NO_SELECTION_TEXT.configValueName, "指定なし").stringValue!!

    /**
     * タグセクションヘッダのフォーマット(%sに親タグ名)
     */
    internal val tagFilteringTagSectionHeaderFormat: String
        get() = config.getValueForKey(Key.TAG_FILTERING_TAG_SECTION_HEADER_FORMAT.configValueName, "%s").stringValue!!

    /**
     * タグ絞り込み画面のタグ列数
     */
    internal val tagFilteringNumberOfTagColumns: Int
        get() = config.getValueForKey(Key.TAG_FILTERING_NUMBER_OF_TAG_COLUMNS.configValueName, 3).intValue!!

    /**
     * 同カテゴリ間の検索条件(or/and)
     */
    internal val tagFilteringSameCategorySearchOperation: ShopSearchTagFilteringCondition
        get() = ShopSearchTagFilteringCondition.fromTypeValue(
            config.getValueForKey(Key.TAG_FILTERING_SAME_CATEGORY_SEARCH_OPERATION.configValueName, "or").stringValue
        ) ?: ShopSearchTagFilteringCondition.OR

    /**
     * 異カテゴリ間の検索条件(or/and)
     */
    internal val tagFilteringDifferentCategorySearchOperation: ShopSearchTagFilteringCondition
        get() = ShopSearchTagFilteringCondition.fromTypeValue(
            config.getValueForKey(Key.TAG_FILTERING_DIFFERENT_CATEGORY_SEARCH_OPERATION.configValueName, "and").stringValue
        ) ?: ShopSearchTagFilteringCondition.AND

    /**
     * 絞り込み画面エラーダイアログのタイトル
     */
    internal val tagFilteringErrorDialogTitle: String
        get() = config.getValueForKey(Key.TAG_FILTERING_ERROR_DIALOG_TITLE.configValueName, "通信エラー").stringValue!!

    /**
     * 絞り込み画面の読み込みエラーメッセージ
     */
    internal val tagFilteringErrorDialogLoadErrorMessage: String
        get() = config.getValueForKey(Key.TAG_FILTERING_ERROR_DIALOG_LOAD_ERROR_MESSAGE.configValueName, "絞り込み条件の読み込み中にエラーが発生しました").stringValue!!

    /**
     * 絞り込み画面エラーダイアログの閉じるボタン
     */
    internal val tagFilteringErrorDialogCloseButtonText: String
        get() = config.getValueForKey(Key.TAG_FILTERING_ERROR_DIALOG_CLOSE_BUTTON_TEXT.configValueName, "閉じる").stringValue!!

    /**
     * 都道府県選択画面の未選択項目のテキスト
     */
    internal val prefectureSelectionNoSelectionItemText: String
        get() = config.getValueForKey(Key.PREFECTURE_SELECTION_NO_SELECTION_ITEM_TEXT.configValueName, "指定なし").stringValue!!

    /**
     * お気に入り画面のタイトル
     */
    internal val favoriteListScreenTitle: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_SCREEN_TITLE.configValueName, "お気に入り店舗").stringValue!!

    /**
     * お気に入り一覧の並び順
     */
    internal val favoriteListSortOrder: NautilusFavoriteShopSortOrder?
        get() = NautilusFavoriteShopSortOrder.fromOrderKey(
            config.getValueForKey(Key.FAVORITE_LIST_SORT_ORDER.configValueName, "regist_datetime_desc").stringValue
        )

    /**
     * お気に入り一覧読み込み時の取得店舗数
     */
    internal val favoriteListNumberOfShopsPerLoad: Int
        get() = config.getValueForKey(Key.FAVORITE_LIST_NUMBER_OF_SHOPS_PER_LOAD.configValueName, 20).intValue!!

    /**
     * お気に入り一覧読み込み中のテキスト
     */
    internal val favoriteListLoadingText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_LOADING_TEXT.configValueName, "読み込み中...").stringValue!!

    /**
     * お気に入りが0のステートタイトル
     */
    internal val favoriteListEmptyStateTitle: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_EMPTY_STATE_TITLE.configValueName, "お気に入り店舗がありません").stringValue!!

    /**
     * お気に入りが0のステートメッセージ
     */
    internal val favoriteListEmptyStateMessage: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_EMPTY_STATE_MESSAGE.configValueName, "店舗詳細からお気に入りに登録できます").stringValue!!

    /**
     * お気に入りが0のステートで再読み込みボタンを表示するか
     */
    internal val favoriteListEmptyStateShowReloadButton: Boolean
        get() = config.getValueForKey(Key.FAVORITE_LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON.configValueName, true).boolean!!

    /**
     * 再読み込みボタンテキスト
     */
    internal val favoriteListReloadButtonText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_RELOAD_BUTTON_TEXT.configValueName, "再読み込み").stringValue!!

    /**
     * お気に入り一覧読み込みエラーステートタイトル
     */
    internal val favoriteListLoadErrorTitle: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_LOAD_ERROR_TITLE.configValueName, "通信エラー").stringValue!!

    /**
     * お気に入り一覧読み込みエラーステートテキスト
     */
    internal val favoriteListLoadErrorMessage: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_LOAD_ERROR_MESSAGE.configValueName, "読み込み中にエラーが発生しました").stringValue!!

    /**
     * 追加読み込みエラー時のダイアログタイトル
     */
    internal val favoriteListLoadMoreErrorDialogTitle: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_LOAD_MORE_ERROR_DIALOG_TITLE.configValueName, "通信エラー").stringValue!!

    /**
     * 追加読み込みエラー時のダイアログメッセージ
     */
    internal val favoriteListLoadMoreErrorDialogMessage: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_LOAD_MORE_ERROR_DIALOG_MESSAGE.configValueName, "読み込み中にエラーが発生しました").stringValue!!

    /**
     * 追加読み込みエラー時のダイアログ閉じるボタン
     */
    internal val favoriteListLoadMoreErrorDialogCloseButtonText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_LOAD_MORE_ERROR_DIALOG_CLOSE_BUTTON_TEXT.configValueName, "閉じる").stringValue!!

    /**
     * お気に入り一覧の店舗項目タイトル
     */
    internal val favoriteListItemTitleElement: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_ITEM_TITLE_ELEMENT.configValueName, "shop_name").stringValue!!

    /**
     * お気に入り一覧の店舗項目1行目
     */
    internal val favoriteListItemBody1Element: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_ITEM_BODY1_ELEMENT.configValueName, "address").stringValue!!

    /**
     * お気に入り一覧の店舗項目2行目
     */
    internal val favoriteListItemBody2Element: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_ITEM_BODY2_ELEMENT.configValueName, "distance").stringValue!!

    /**
     * お気に入り一覧の距離表示の閾値(m)
     */
    internal val favoriteListDistanceTextFormatThreshold: Int
        get() = config.getValueForKey(Key.FAVORITE_LIST_DISTANCE_TEXT_FORMAT_THRESHOLD.configValueName, 1000).intValue!!

    /**
     * 閾値より近い場合の区切り文字
     */
    internal val favoriteListDistanceTextFormatNearGroupSeparator: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_DISTANCE_TEXT_FORMAT_NEAR_GROUP_SEPARATOR.configValueName, ",").stringValue!!

    /**
     * 閾値より近い場合の小数点
     */
    internal val favoriteListDistanceTextFormatNearDecimalSeparator: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_DISTANCE_TEXT_FORMAT_NEAR_DECIMAL_SEPARATOR.configValueName, ".").stringValue!!

    /**
     * 閾値より近い場合の小数点以下の最大桁数
     */
    internal val favoriteListDistanceTextFormatNearFractionalLength: Int
        get() = config.getValueForKey(Key.FAVORITE_LIST_DISTANCE_TEXT_FORMAT_NEAR_FRACTIONAL_LENGTH.configValueName, 0).intValue!!

    /**
     * 閾値より近い場合の単位
     */
    internal val favoriteListDistanceTextFormatNearUnit: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_DISTANCE_TEXT_FORMAT_NEAR_UNIT.configValueName, "m").stringValue!!

    /**
     * 閾値より遠い場合の区切り文字
     */
    internal val favoriteListDistanceTextFormatFarGroupSeparator: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_DISTANCE_TEXT_FORMAT_FAR_GROUP_SEPARATOR.configValueName, ",").stringValue!!

    /**
     * 閾値より遠い場合の小数点
     */
    internal val favoriteListDistanceTextFormatFarDecimalSeparator: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_DISTANCE_TEXT_FORMAT_FAR_DECIMAL_SEPARATOR.configValueName, ".").stringValue!!

    /**
     * 閾値より遠い場合の小数点以下の最大桁数
     */
    internal val favoriteListDistanceTextFormatFarFractionalLength: Int
        get() = config.getValueForKey(Key.FAVORITE_LIST_DISTANCE_TEXT_FORMAT_FAR_FRACTIONAL_LENGTH.configValueName, 1).intValue!!

    /**
     * 閾値より遠い場合の単位
     */
    internal val favoriteListDistanceTextFormatFarUnit: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_DISTANCE_TEXT_FORMAT_FAR_UNIT.configValueName, "km").stringValue!!

    /**
     * 店舗一覧画面のタイトル
     */
    internal val listScreenTitle: String
        get() = config.getValueForKey(Key.LIST_SCREEN_TITLE.configValueName, "店舗一覧").stringValue!!

    /**
     * 店舗一覧読み込み中のテキスト
     */
    internal val listLoadingText: String
        get() = config.getValueForKey(Key.LIST_LOADING_TEXT.configValueName, "読み込み中...").stringValue!!

    /**
     * 店舗が0のステートタイトル
     */
    internal val listEmptyStateTitle: String
        get() = config.getValueForKey(Key.LIST_EMPTY_STATE_TITLE.configValueName, "店舗がありません").stringValue!!

    /**
     * 店舗が0のステートメッセージ
     */
    internal val listEmptyStateMessage: String
        get() = config.getValueForKey(Key.LIST_EMPTY_STATE_MESSAGE.configValueName, "").stringValue!!

    /**
     * 店舗が0のステートで再読み込みボタンを表示するか
     */
    internal val listEmptyStateShowReloadButton: Boolean
        get() = config.getValueForKey(Key.LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON.configValueName, true).boolean!!

    /**
     * 再読み込みボタンテキスト
     */
    internal val listReloadButtonText: String
        get() = config.getValueForKey(Key.LIST_RELOAD_BUTTON_TEXT.configValueName, "再読み込み").stringValue!!

    /**
     * 店舗一覧読み込みエラーステートタイトル
     */
    internal val listLoadErrorTitle: String
        get() = config.getValueForKey(Key.LIST_LOAD_ERROR_TITLE.configValueName, "通信エラー").stringValue!!

    /**
     * 店舗一覧読み込みエラーステートテキスト
     */
    internal val listLoadErrorMessage: String
        get() = config.getValueForKey(Key.LIST_LOAD_ERROR_MESSAGE.configValueName, "読み込み中にエラーが発生しました").stringValue!!

    /**
     * 店舗一覧の店舗項目タイトル
     */
    internal val listItemTitleElement: String
        get() = config.getValueForKey(Key.LIST_ITEM_TITLE_ELEMENT.configValueName, "shop_name").stringValue!!

    /**
     * 店舗一覧の店舗項目1行目
     */
    internal val listItemBody1Element: String
        get() = config.getValueForKey(Key.LIST_ITEM_BODY1_ELEMENT.configValueName, "address").stringValue!!

    /**
     * 店舗一覧の店舗項目2行目
     */
    internal val listItemBody2Element: String
        get() = config.getValueForKey(Key.LIST_ITEM_BODY2_ELEMENT.configValueName, "open_time").stringValue!!

    /**
     * 店舗一覧の距離表示の閾値(m)
     */
    internal val listDistanceTextFormatThreshold: Int
        get() = config.getValueForKey(Key.LIST_DISTANCE_TEXT_FORMAT_THRESHOLD.configValueName, 1000).intValue!!

    /**
     * 閾値より近い場合の区切り文字
     */
    internal val listDistanceTextFormatNearGroupSeparator: String
        get() = config.getValueForKey(Key.LIST_DISTANCE_TEXT_FORMAT_NEAR_GROUP_SEPARATOR.configValueName, ",").stringValue!!

    /**
     * 閾値より近い場合の小数点
     */
    internal val listDistanceTextFormatNearDecimalSeparator: String
        get() = config.getValueForKey(Key.LIST_DISTANCE_TEXT_FORMAT_NEAR_DECIMAL_SEPARATOR.configValueName, ".").stringValue!!

    /**
     * 閾値より近い場合の小数点以下の最大桁数
     */
    internal val listDistanceTextFormatNearFractionalLength: Int
        get() = config.getValueForKey(Key.LIST_DISTANCE_TEXT_FORMAT_NEAR_FRACTIONAL_LENGTH.configValueName, 0).intValue!!

    /**
     * 閾値より近い場合の単位
     */
    internal val listDistanceTextFormatNearUnit: String
        get() = config.getValueForKey(Key.LIST_DISTANCE_TEXT_FORMAT_NEAR_UNIT.configValueName, "m").stringValue!!

    /**
     * 閾値より遠い場合の区切り文字
     */
    internal val listDistanceTextFormatFarGroupSeparator: String
        get() = config.getValueForKey(Key.LIST_DISTANCE_TEXT_FORMAT_FAR_GROUP_SEPARATOR.configValueName, ",").stringValue!!

    /**
     * 閾値より遠い場合の小数点
     */
    internal val listDistanceTextFormatFarDecimalSeparator: String
        get() = config.getValueForKey(Key.LIST_DISTANCE_TEXT_FORMAT_FAR_DECIMAL_SEPARATOR.configValueName, ".").stringValue!!

    /**
     * 閾値より遠い場合の小数点以下の最大桁数
     */
    internal val listDistanceTextFormatFarFractionalLength: Int
        get() = config.getValueForKey(Key.LIST_DISTANCE_TEXT_FORMAT_FAR_FRACTIONAL_LENGTH.configValueName, 1).intValue!!

    /**
     * 閾値より遠い場合の単位
     */
    internal val listDistanceTextFormatFarUnit: String
        get() = config.getValueForKey(Key.LIST_DISTANCE_TEXT_FORMAT_FAR_UNIT.configValueName, "km").stringValue!!
}
