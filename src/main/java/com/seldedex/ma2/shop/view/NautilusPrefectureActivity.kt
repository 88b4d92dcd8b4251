/*
 * Hosts the prefecture selection screen. createIntent stores the preselected prefecture codes as
 * an int-array extra. onCreate inflates the layout and calls transactPrefectureFragment, which
 * copies those codes into PrefectureViewModel and places a NautilusPrefectureFragment in the
 * container.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.viewmodel.PrefectureViewModel

class NautilusPrefectureActivity: AppCompatActivity(), NautilusPrefectureActivityInterface {

    companion object: NautilusPrefectureActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context, selectedPrefectureCodeList: List<Int>): Intent {
            val intent = Intent(context, NautilusPrefectureActivity::class.java)
            intent.putSelectedPrefectureCodeList(selectedPrefectureCodeList)
            return intent
        }
    }

    /**
     * Created lazily by viewModels() and kept across configuration changes.
     */
    override val viewModel: PrefectureViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nautilus_prefecture)
        // Runs on every creation, including recreation after a configuration change, so the
        // fragment is replaced and the selection is reset from the intent each time.
        transactPrefectureFragment(R.id.prefecture_container)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up finishes this activity before the default handling runs.
        finish()
        return super.onSupportNavigateUp()
    }

}
