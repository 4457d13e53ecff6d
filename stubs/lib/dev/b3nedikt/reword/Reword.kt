// Stand-in for Reword (dev.b3nedikt.reword), which no registry serves: RewordInterceptor records
// which string resources each TextView was inflated with (android:text, android:hint) and sets them
// from Restring; Reword.reword applies the current locale's strings to a view tree again.
package dev.b3nedikt.reword

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dev.b3nedikt.restring.Restring
import dev.b3nedikt.viewpump.InflateResult
import dev.b3nedikt.viewpump.Interceptor
import java.util.WeakHashMap

object Reword {
    /** For each inflated TextView: the resource ids of its text and hint (0 when none). */
    private val inflatedIds = WeakHashMap<TextView, IntArray>()

    fun reword(view: View) {
        if (view is TextView) inflatedIds[view]?.let { apply(view, it) }
        if (view is ViewGroup) for (i in 0 until view.childCount) reword(view.getChildAt(i))
    }

    internal fun record(view: TextView, ids: IntArray) {
        inflatedIds[view] = ids
        apply(view, ids)
    }

    private fun apply(view: TextView, ids: IntArray) {
        if (ids[0] != 0) view.text = Restring.getText(view.resources, ids[0])
        if (ids[1] != 0) view.hint = Restring.getText(view.resources, ids[1])
    }
}

object RewordInterceptor : Interceptor {
    private const val ANDROID = "http://schemas.android.com/apk/res/android"

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val view = result.view as? TextView ?: return result
        val attrs = result.attrs ?: return result
        val ids = intArrayOf(
            attrs.getAttributeResourceValue(ANDROID, "text", 0),
            attrs.getAttributeResourceValue(ANDROID, "hint", 0)
        )
        if (ids[0] != 0 || ids[1] != 0) Reword.record(view, ids)
        return result
    }
}
