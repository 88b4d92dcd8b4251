/*
 * Routes string paths to registered handlers, which open activities or fragments from the
 * currently resumed activity. initialize must run first: it sets the separator, creates the
 * handler map and hooks an observer that weakly tracks the resumed activity. register wraps each
 * path in a NautilusNavigationPath built with that separator. navigate picks the first matching
 * key, parses parameters from the path and asks that key's handler for an Intent or Fragment.
 */
package com.seldedex.ma2.appnavigation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.NavGraphBuilder
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

object NautilusNavigation {

	/**
	 * createIntent and createFragment may return null, which makes navigation fall back to an
	 * Intent or return false.
	 */
	interface Handler {
		fun addFragmentDestination(navGraphBuilder: NavGraphBuilder, destId: Int)
		fun createIntent(context: Context, parameters: Map<String, String>): Intent?
		fun createFragment(parameters: Map<String, String>): Fragment?
	}

	private lateinit var paths: MutableMap<NautilusNavigationPath, Handler>
	lateinit var pathSeparator: String
	/**
	 * Held weakly so the singleton does not keep a finished activity alive; while it is null,
	 * navigate returns false.
	 */
	private var currentActivity: WeakReference<Activity>? = null
	private val initializeScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.IO)

	private val defaultPathSeparator = ":"
	internal val parameterComponentPattern = "\\$\\{.*\\}"
	const val urlVariableNameKey = "url"
	/**
	 * Yields the literal placeholder ${url}, which parameterComponentPattern matches.
	 */
	val webUrl: String
		get() = "$" + "{$urlVariableNameKey}"

	/**
	 * Calling register or navigate before this throws from the lateinit fields; calling it again
	 * discards every registered handler.
	 */
	fun initialize(application: Application, pathSeparator: String = defaultPathSeparator) {
		this.pathSeparator = pathSeparator
		paths = mutableMapOf()
		ProcessLifecycleOwner.get().lifecycle.addObserver(NavigationLifecycleObserver)
		application.registerActivityLifecycleCallbacks(NavigationLifecycleObserver)
	}

	/**
	 * The key is built with the current pathSeparator, so register must come after initialize.
	 */
	fun register(path: String, handler: Handler) {
		paths[NautilusNavigationPath(path, pathSeparator)] = handler
	}

	/**
	 * A resumed NautilusBottomNavigationViewHost gets the first chance; otherwise one trailing
	 * separator is trimmed and the handler's Intent is started, and any missing step returns
	 * false.
	 */
	fun navigate(path: String): Boolean {
		val activity = currentActivity?.get()
		if ((activity as? NautilusBottomNavigationViewHost)?.navigate(path) == true) {
			return true
		}

		val trimmingPath = path.removeSuffix(pathSeparator)
		// mutableMapOf keeps insertion order, so the earliest registered matching path wins.
		val key = paths.keys.firstOrNull { it.match(trimmingPath) } ?: return false
		val params = key.parse(trimmingPath) ?: return false
		val handler = paths[key] ?: return false
		val foregroundActivity = currentActivity?.get() ?: return false
		val intent = handler.createIntent(foregroundActivity, params) ?: return false
		foregroundActivity.startActivity(intent)
		return true
	}

	/**
	 * Unlike the single-argument overload, this skips the bottom-navigation host and does not trim
	 * the path. It falls back to an Intent when the handler gives no Fragment or the activity is
	 * not a FragmentActivity.
	 */
	fun navigate(path: String, containerViewId: Int): Boolean {
		val key = paths.keys.firstOrNull { it.match(path) } ?: return false
		val params = key.parse(path) ?: return false
		val handler = paths[key] ?: return false

		val activity = currentActivity?.get() ?: return false
		(activity as? FragmentActivity)?.let {
			val fragmentManager = it.supportFragmentManager
			val fragment = handler.createFragment(params)
			if (fragment != null) {
				val transaction = fragmentManager.beginTransaction()
				transaction.replace(containerViewId, fragment)
				// commit is asynchronous, so the fragment appears after the transaction runs, not
				// when this returns.
				transaction.commit()
				return true
			}
		}

		val intent = handler.createIntent(activity, params) ?: return false
		activity.startActivity(intent)
		return true
	}

	/**
	 * Matches like navigate but parses no parameters; an unmatched path is silently ignored.
	 */
	fun addFragmentDestination(navGraphBuilder: NavGraphBuilder, path: String, destId: Int) {
		val key = paths.keys.firstOrNull { it.match(path) } ?: return
		val handler = paths[key] ?: return
		handler.addFragmentDestination(navGraphBuilder, destId)
	}

	/**
	 * Only the resume and pause callbacks update state; the interface requires the others.
	 */
	private object NavigationLifecycleObserver : Application.ActivityLifecycleCallbacks, LifecycleObserver {
		override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }
		override fun onActivityPreResumed(activity: Activity) { }
		override fun onActivityResumed(activity: Activity) { currentActivity = WeakReference(activity) }
		override fun onActivityPrePaused(activity: Activity) { }
		/**
		 * Cleared on pause, so a navigate call between one activity pausing and the next resuming
		 * finds no activity.
		 */
		override fun onActivityPaused(activity: Activity) { currentActivity = null }
		override fun onActivityDestroyed(activity: Activity) { }
		override fun onActivityStarted(activity: Activity) { }
		override fun onActivityStopped(activity: Activity) { }
		override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
	}
}
