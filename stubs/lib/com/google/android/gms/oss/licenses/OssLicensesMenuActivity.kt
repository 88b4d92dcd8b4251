// Stand-in for play-services-oss-licenses' OssLicensesMenuActivity (a Google-only artifact that is
// not served here, and whose license list needs the Gradle oss-licenses plugin): a plain screen
// that shows the title set through setActivityTitle and a note that the list is not built in.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.R

class OssLicensesMenuActivity : AppCompatActivity() {

    companion object {
        private var activityTitle: String? = null

        @JvmStatic
        fun setActivityTitle(title: String) {
            activityTitle = title
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityTitle?.let { title = it }
        setContentView(TextView(this).apply {
            setPadding(32, 32, 32, 32)
            setText(R.string.oss_licenses_empty)
        })
    }
}
