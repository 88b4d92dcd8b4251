/*
 * Hosts the notification list fragment in one container. Callers get its launch intent from the
 * companion's createIntent.
 */
package com.seldedex.ma2.notification_ui.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.seldedex.ma2.notification_ui.R

import kotlin.jvm.JvmStatic

class NautilusNotificationListViewActivity : AppCompatActivity(), NautilusNotificationListViewActivityInterface {
    companion object : NautilusNotificationListViewActivityInterface.Builder{
        @JvmStatic
        override fun createIntent(context: Context): Intent = Intent(context, NautilusNotificationListViewActivity::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nautilus_notification_list_view)
        // Runs on every onCreate, so a recreated activity swaps in a fresh fragment instance.
        transactNotificationListViewFragment(R.id.notification_list_container)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation finishes the activity before the default handling runs.
        finish()
        return super.onSupportNavigateUp()
    }
}
