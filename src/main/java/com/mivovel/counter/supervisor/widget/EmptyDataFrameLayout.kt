/*
 * Frame layout holding a single text message that starts hidden and is shown or taken out of
 * layout with setEmptyText.
 */
package com.mivovel.counter.supervisor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.mivovel.counter.supervisor.R

class EmptyDataFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private var tvEmptyData: TextView

    init {
        // The layout is inflated without attaching, then only the text view is added, so that text
        // view has to be the layout's root; a view that already has a parent cannot be added
        // again.
        val view = LayoutInflater.from(context).inflate(R.layout.view_text_empty_date, this, false)
        tvEmptyData = view.findViewById(R.id.tvTextDataNotFound)
        addView(tvEmptyData)
        setEmptyText(false)
    }

    fun setText(charSequence: CharSequence) {
        tvEmptyData.text = charSequence
    }

    fun setEmptyText(isShow: Boolean){
        tvEmptyData.visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
