// Stand-in for androidx.viewbinding (Google's Maven only, not served here): the two types that the
// hand-written bindings use.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
