/*
 * Inserts one category record into a tree built so far: a self-parented hierarchy-1 entry joins
 * the top level, and any other entry goes under a node whose id matches its parent id and whose
 * level is exactly one higher. Each insertion re-sorts the sibling list it lands in by sortNo, and
 * false means the hierarchy was inconsistent or no parent was found.
 */
package com.seldedex.ma2.banner.util

import com.seldedex.ma2.banner.BannerCategory

/**
 * バナーカテゴリのパース用ユーティリティ。
 */
object BannerUtil {

    /**
     * すでに作成されたカテゴリツリーをトラバースし、引数として渡されたカテゴリを格納すべき階層に登録する。格納先カテゴリが存在しなかった場合は失敗。
     * @param item カテゴリ
     * @param target 格納するカテゴリツリー
     * @return 予期せずデータを失った場合は `false`、それ以外は `true`
     */
    internal fun appendParentNode(item: BannerCategory, target: MutableList<BannerCategory>): Boolean {
        // hierarchy == 1 のときは parentId == 自分、elementが append できる
        return if (item.parentCategoryId == item.categoryId) {
            // A self-parented entry is accepted only at hierarchy 1; any other level returns false
            // and nothing is added.
            when (item.hierarchy) {
                1 -> {
                    target.add(item)
                    if (target.size > 1) {
                        // Re-sorting after each add keeps siblings ordered by sortNo whatever
                        // order records arrive in.
                        target.sortBy { it.sortNo }
                    }
                    true
                }
                else -> false   // 想定外のhierarchy
            }
        } else {
            // A non-root entry at level 1 or below cannot have a parent one level up, so it is
            // rejected.
            if (item.hierarchy <= 1) {
                false    // 想定外のhierarchy
            } else {
                // Only this level is searched first; if nothing here matches, every child list is
                // searched recursively, and the result is true when any subtree took the item.
                target.firstOrNull {    // elementが注入すべき階層を再帰的に探す
                    // For example, a hierarchy-3 item attaches only to a hierarchy-2 node whose
                    // categoryId equals its parentCategoryId.
                    item.parentCategoryId == it.categoryId && item.hierarchy - it.hierarchy == 1
                }?.let {
                    val children = it.childCategoryList
                    // The child list is changed in place, so the item becomes part of the tree
                    // held by the caller's list.
                    return children.add(item)   // 参照渡し
                        .also {
                            if (children.size > 1) {
                                children.sortBy { target -> target.sortNo }
                            }
                        }
                }
                // 第一階層に合致するものがない場合は子をたどる
                return target.map { parent ->
                    appendParentNode(item, parent.childCategoryList)
                }.find { it }   // ここで失敗しない限りファーストツリー上で処理は完了しているので true を返す
                    ?: false
            }
        }
    }
}
