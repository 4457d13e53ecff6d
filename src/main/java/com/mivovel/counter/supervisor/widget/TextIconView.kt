/*
 * Shows a title between optional left and right icons, inflated from view_text_icon. Init reads
 * styled attributes for text, style, size, color, icon size and drawables. It applies them through
 * the same public setters callers use afterwards. An icon without a drawable is GONE, and
 * setIconLeft or setIconRight makes it visible. All sizes are pixels.
 */
package com.mivovel.counter.supervisor.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mivovel.counter.supervisor.R

class TextIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_text_icon, this, true)
        val typedArray =
            context.theme?.obtainStyledAttributes(attrs, R.styleable.TextIconView, defStyleAttr, defStyleAttr)

        typedArray?.let {
            // getDimension already converts to pixels and COMPLEX_UNIT_PX returns the value
            // unchanged; for example 24dp at density 2 arrives as 48. The default 0 means unset,
            // and setIconSize then leaves that dimension alone.
            val iconWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimension(R.styleable.TextIconView_iconWidth, 0F),
                resources.displayMetrics
            )
            val iconHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimension(R.styleable.TextIconView_iconHeight, 0F),
                resources.displayMetrics
            )

            // Without a textSize attribute the _8sdp dimension is used, already in pixels to match
            // setTextSize.
            val txtSize = typedArray.getDimension(
                R.styleable.TextIconView_textSize,
                context.resources.getDimension(R.dimen._8sdp)
            )
            val txtColor = typedArray.getColor(
                R.styleable.TextIconView_textColor,
                ContextCompat.getColor(context, R.color.color_text)
            )

            findViewById<TextView>(R.id.tvTitle).text = typedArray.getString(R.styleable.TextIconView_titleText)
            // Typeface.NORMAL keeps the normal style; setTextStyle keeps the current typeface and
            // changes only bold or italic.
            setTextStyle(typedArray.getInteger(R.styleable.TextIconView_titleTextStyle, Typeface.NORMAL))
            setTextSize(txtSize)
            // toInt truncates, so 47.6 pixels becomes 47.
            setIconSize(iconWidth.toInt(), iconHeight.toInt())
            setTextColor(txtColor)

            // With no drawable the icon is GONE, so it takes no space beside the title.
            typedArray.getDrawable(R.styleable.TextIconView_ic_left)?.let { icon ->
                findViewById<ImageView>(R.id.iv_icon_left).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_icon_left).setImageDrawable(icon)
            } ?: run {
                findViewById<ImageView>(R.id.iv_icon_left).visibility = View.GONE
            }

            typedArray.getDrawable(R.styleable.TextIconView_ic_right)?.let { icon ->
                findViewById<ImageView>(R.id.iv_icon_right).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_icon_right).setImageDrawable(icon)
            } ?: run {
                findViewById<ImageView>(R.id.iv_icon_right).visibility = View.GONE
            }

            typedArray.recycle()
        }
    }

    fun setTextTitle(title: CharSequence) {
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    /**
     * Takes a drawable resource id; neither this nor setIconRight ever hides the icon again.
     */
    fun setIconLeft(icon: Int) {
        findViewById<ImageView>(R.id.iv_icon_left).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_icon_left).setImageResource(icon)
    }

    fun setIconRight(icon: Int) {
        findViewById<ImageView>(R.id.iv_icon_right).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_icon_right).setImageResource(icon)
    }

    /**
     * style is a Typeface constant such as Typeface.BOLD; passing the current typeface keeps the
     * font family and changes only bold or italic.
     */
    fun setTextStyle(style: Int) {
        findViewById<TextView>(R.id.tvTitle).setTypeface(
            findViewById<TextView>(R.id.tvTitle).getTypeface(),
            style
        )
    }

    /**
     * size is in pixels, not sp: passing 16F gives 16 pixels whatever the font scale.
     */
    fun setTextSize(size: Float) {
        findViewById<TextView>(R.id.tvTitle).setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    fun setTextColor(color: Int) {
        findViewById<TextView>(R.id.tvTitle).setTextColor(color)
    }

    /**
     * Zero or negative values skip that dimension and keep the layout's own size. Any positive
     * value goes to both icons. requestLayout is needed because editing the params in place does
     * not trigger a new layout by itself.
     */
    fun setIconSize(width: Int, height: Int) {
        width.takeIf { it > 0 }?.let {
            findViewById<ImageView>(R.id.iv_icon_right).layoutParams.width = it
            findViewById<ImageView>(R.id.iv_icon_left).layoutParams.width = it
        }

        height.takeIf { it > 0 }?.let {
            findViewById<ImageView>(R.id.iv_icon_right).layoutParams.height = it
            findViewById<ImageView>(R.id.iv_icon_left).layoutParams.height = it
        }

        findViewById<ImageView>(R.id.iv_icon_left).requestLayout()
        findViewById<ImageView>(R.id.iv_icon_right).requestLayout()
    }

}
