package com.seldedex.ma2.util.imaging

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import coil.ImageLoader
import com.seldedex.ma2.util.network.NetworkUtil

/**
 * Drawables looked up by the names that the config gives, and the shared image loader.
 */
object ImagingUtil {

    @Volatile
    private var imageLoader: ImageLoader? = null

    /**
     * The id of the drawable called [name] in [drawableClass] (an `R.drawable` class), or null
     * when it has none.
     */
    fun getResourceId(drawableClass: Class<*>, name: String): Int? =
        if (name.isEmpty()) null else runCatching { drawableClass.getField(name).getInt(null) }.getOrNull()

    /**
     * The drawable called [name], or the one at [defaultRes] when no drawable has that name.
     */
    fun getDrawableFromConfig(
        context: Context,
        drawableClass: Class<*>,
        name: String,
        @DrawableRes defaultRes: Int
    ): Drawable? = ContextCompat.getDrawable(context, getResourceId(drawableClass, name) ?: defaultRes)

    /**
     * A check box drawable: the active drawable while checked, the other one otherwise. Each is
     * looked up by its config name first.
     */
    fun createCheckboxStateListDrawable(
        context: Context,
        drawableClass: Class<*>,
        stateActiveDrawableName: String,
        @DrawableRes stateActiveDrawableRes: Int,
        stateNotActiveDrawableName: String,
        @DrawableRes stateNotActiveDrawableRes: Int
    ): StateListDrawable = createCheckboxStateListDrawable(
        context,
        getResourceId(drawableClass, stateActiveDrawableName) ?: stateActiveDrawableRes,
        getResourceId(drawableClass, stateNotActiveDrawableName) ?: stateNotActiveDrawableRes
    )

    fun createCheckboxStateListDrawable(
        context: Context,
        @DrawableRes stateActiveDrawableRes: Int,
        @DrawableRes stateNotActiveDrawableRes: Int
    ): StateListDrawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_checked), ContextCompat.getDrawable(context, stateActiveDrawableRes))
        addState(intArrayOf(), ContextCompat.getDrawable(context, stateNotActiveDrawableRes))
    }

    /**
     * The one image loader of the app; it loads through NetworkUtil's client.
     */
    fun getImageLoader(context: Context): ImageLoader =
        imageLoader ?: synchronized(this) {
            imageLoader ?: ImageLoader.Builder(context.applicationContext)
                .okHttpClient(NetworkUtil.okHttpClient())
                .build()
                .also { imageLoader = it }
        }
}
