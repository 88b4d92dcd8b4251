/*
 * Shows the introduction flow in a full-window activity. createIntent packs a
 * NautilusIntroductionList into the Intent as a serializable extra. onCreate reads that extra back
 * and stops at once if it is missing. It then inflates the layout and places a
 * NautilusIntroductionFragment into R.id.container, passing the same list on through the
 * fragment's arguments bundle.
 */
package com.seldedex.ma2.introduction.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.seldedex.ma2.introduction.R
import com.seldedex.ma2.introduction.databinding.ActivityIntroductionBinding
import com.seldedex.ma2.introduction.entity.NautilusIntroductionList

/**
 * イントロ画面表示用の Activity
 */
class NautilusIntroductionActivity : AppCompatActivity() {

    companion object {
        /**
         * The same key is used for the Intent extra and for the fragment arguments; the fragment
         * reads it through NautilusIntroductionActivity.EXTRA_INTRO_LIST.
         */
        const val EXTRA_INTRO_LIST = "EXTRA_INTRO_LIST"

        /**
         * 表示用の Intent を生成する
         * @param context Context
         * @param introList イントロの情報
         * @return Intent インスタンス
         */
        internal fun createIntent(context: Context, introList: NautilusIntroductionList): Intent {
            return Intent(context, NautilusIntroductionActivity::class.java).apply {
                putExtra(EXTRA_INTRO_LIST, introList)
            }
        }
    }

    private lateinit var binding: ActivityIntroductionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ウィンドウのレイアウト制限を解除
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // イントロ情報取得
        val safeResourceImage: NautilusIntroductionList? = intent.getSerializableExtra(EXTRA_INTRO_LIST) as? NautilusIntroductionList

        // If the extra is absent or has another type, the as? cast gives null and requireNotNull
        // throws IllegalArgumentException, so the activity fails before any view is built.
        requireNotNull(safeResourceImage) { "イントロ情報が存在しない" }

        // This assigns the lateinit binding; reading it before this point throws
        // UninitializedPropertyAccessException.
        binding = ActivityIntroductionBinding.inflate(layoutInflater).apply {
            // コンテントビュー生成
            setContentView(root)
        }

        // fragment を container にセット
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, NautilusIntroductionFragment.newInstance().apply {
                // newInstance always sets a fresh Bundle, so this put takes effect, and it happens
                // before commit, so onCreateView finds the list.
                arguments?.putSerializable(EXTRA_INTRO_LIST, safeResourceImage)
            })
            .commit()

    }
}
