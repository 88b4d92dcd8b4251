package com.seldedex.ma2.view.ktx

/**
 * An HTML tag: "<" with a name, "/" or "!" after it, up to the next ">".
 */
private val htmlTagRegex = Regex("<\\s*[a-zA-Z/!][^>]*>")

/**
 * True when this text holds an HTML tag (such as `<br>` or `<a href="…">`), so that it is shown as
 * HTML rather than as plain text.
 */
fun String.isHtmlString(): Boolean = htmlTagRegex.containsMatchIn(this)
