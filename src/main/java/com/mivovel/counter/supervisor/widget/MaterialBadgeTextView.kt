/*
 * A text view with the badge background, whose text is set through setBadgeCount.
 */
package com.mivovel.counter.supervisor.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.mivovel.counter.supervisor.R

/**
 * A round badge holding a count.
 */
class MaterialBadgeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        setBackgroundResource(R.drawable.bg_badge)
    }

    fun setBadgeCount(count: String) {
        text = count
    }

    /**
     * Numbers are shown in decimal, so 12 gives the text "12"; the count is not capped.
     */
    fun setBadgeCount(count: Int) = setBadgeCount(count.toString())
}
