package com.seldedex.ma2.userinfo.entity

/**
 * アンケート情報
 *
 * @property date the server's current date-time, against which the publish period is checked
 * @property enqueteGroupList the enquetes, or null when the server sent none
 */
data class NautilusUserEnquete(
    val date: String?,
    val enqueteGroupList: List<NautilusUserEnqueteGroup>?
)
