/*
 * Matches concrete navigation paths against one pattern and extracts parameter values from them.
 * The pattern is split once at construction. match compares the two paths component by component,
 * treating parameter components as wildcards. parse calls match first, then maps parameter names
 * to the real components. When the last component is the url parameter, it takes the whole rest of
 * the path, separators included, and checks it as a web URL. Equality and hashing use only the
 * pattern string, so instances can serve as map keys.
 */
package com.seldedex.ma2.appnavigation

import android.util.Patterns

/**
 * `NautilusNavigation` のパス1つを表します。
 *
 * @param path        画面遷移のパス。
 * @param pathSeparator パスのセパレータ。
 */
internal class NautilusNavigationPath(private val path: String, private val pathSeparator: String) {

    /**
     * Pattern components, in order, computed once and reused by every match and parse call.
     */
    private val pathComponents: List<String>
    init {
        this.pathComponents = path.split(pathSeparator)
    }

    /**
     * 実際のパスがこのパスにマッチするかを取得します。
     *
     * @param realPath 実際のパス。
     */
    internal fun match(realPath: String): Boolean {

        val realPathComponents = realPath.split(pathSeparator)

        if (containsValidUrlVariable) {
            // URL パラメータより前の要素だけを比較する
            if (!pathComponents.dropLast(1).zip(realPathComponents).none {
                    !it.first.isParameterized() && it.first != it.second
                }) {
                return false
            }
            val realPathForUrl = realPath.replace(
                if (pathComponents.size == 1) {
                    ""
                } else {
                    realPathComponents.take(pathComponents.size - 1).joinToString(separator = pathSeparator).plus(pathSeparator)
                },
                "")
            return Patterns.WEB_URL.matcher(realPathForUrl).matches()
        } else {
            // Without a URL tail, the counts must agree exactly and every literal component must
            // equal its counterpart.
            return if (pathComponents.size == realPathComponents.size) {
                pathComponents.zip(realPathComponents).none {
                    !it.first.isParameterized() && it.first != it.second
                }
            } else {
                false
            }
        }
    }

    /**
     * 指定された実際のパスをパースして、各パラメータの値を取得します。
     * パラメータが含まれていないプレースホルダーの場合は、含まれません。
     *
     * @param realPath パース対象のパス。
     */
    internal fun parse(realPath: String): Map<String, String>? {

        // Null means no match; an empty map means a match with no parameters.
        if (!match(realPath)) {
            return null
        }
        val realPathComponents = realPath.split(pathSeparator)

        if (containsValidUrlVariable) {
            return LinkedHashMap<String, String>().apply {
                pathComponents.dropLast(1).zip(realPathComponents).forEach {
                    // Literal components yield no name and are skipped; a repeated name keeps its
                    // last value.
                    getParameterName(it.first)?.let { key -> put(key, it.second) }
                }
                val urlPath = realPath.removePrefix(
                    if (pathComponents.size == 1) {
                        ""
                    } else {
                        realPathComponents.take(pathComponents.size - 1)
                            .joinToString(pathSeparator)
                            .plus(pathSeparator)
                    })
                // The tail is stored under the fixed key "url" and overwrites any earlier
                // parameter of that name.
                put("url", urlPath)
            }
        } else {
            return LinkedHashMap<String, String>().apply {
                pathComponents.zip(realPathComponents).forEach {
                    getParameterName(it.first)?.let { key -> put(key, it.second) }
                }
            }
        }
    }

    /**
     * パラメータとしてURLが含まれているか否か。
     */
    private val containsValidUrlVariable: Boolean
        get() {
            // Recomputed on every access. Two or more url components turn URL handling off
            // entirely, so such a pattern falls back to exact-count matching.
            return if (pathComponents.count { getParameterName(it) == "url" } > 1) {
                false
            } else {
                getParameterName(pathComponents.last()) == "url"
            }
        }

    /**
     * The separator plays no part in equality, so two patterns with the same text but different
     * separators count as the same key.
     */
    override fun equals(other: Any?): Boolean = if (other is NautilusNavigationPath) {
        path == other.path
    } else {
        false
    }

    override fun hashCode(): Int = path.hashCode()

    private fun String.isParameterized(): Boolean {

        return matches(Regex(pattern = NautilusNavigation.parameterComponentPattern))
    }

    private fun getParameterName(component: String): String? {
        return with(component) {
            if (isParameterized()) {
                // Strips the "${" and "}" markers; for example, "${id}" becomes "id".
                replace(oldValue = "\${", newValue = "").replace(oldValue = "}", newValue = "")
            } else {
                null
            }
        }
    }
}
