/*
 * Binds a list of CounterResponse records to service cards in a RecyclerView and reports card
 * taps. The caller assigns items and then notifies the adapter. onBindViewHolder reads the record
 * at the bound position and fills the card through the ViewHolder's lookup methods. Each card
 * shows the service name as a chip, a status label picked from two flags, and labelled fields with
 * bold, colored values.
 */
package com.mivovel.counter.supervisor.presentation.ui.service

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.CounterResponse
import com.mivovel.counter.supervisor.presentation.ui.adapter.ChipAdapter
import com.mivovel.counter.supervisor.util.initEmptyText
import com.mivovel.counter.supervisor.util.parserColorToCodeColor
import com.mivovel.counter.supervisor.widget.TextIconView

/**
 * Receives the counter name first and the counter code second, the order used by the card click
 * handler.
 */
private typealias onCellClickListener = (String,String) -> Unit
class ServiceAdapter(private val itemClickListener: onCellClickListener) : RecyclerView.Adapter<ServiceAdapter.ViewHolder>(){

    /**
     * Replacing this list does not notify the adapter by itself; the owner must call a notify
     * method afterwards, as the fragment does with notifyDataSetChanged.
     */
    var items: List<CounterResponse> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_service_card, parent, false))
    }
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context

        with (holder) {
            // A blank service name yields an empty chip list, so the chip row stays empty instead
            // of showing an empty chip.
            setChipItems(if (item.serviceName.isNotEmpty()) listOf(item.serviceName) else emptyList())
            getTviServiceName().setTextTitle(item.counterName)
            val activeTxt: String
            val activeColor: Int
            // Status is checked before openCloseFlag, so a record with status false reads as not
            // logged in whatever its flag says; only when status is true does the flag choose on
            // (green) or pause (orange).
            if (!item.status) {
                activeTxt = context.resources.getString(R.string.service_txt_not_logged_in)
                activeColor = R.color.default_color_text
            } else if (item.openCloseFlag) {
                activeTxt = context.resources.getString(R.string.service_txt_on)
                activeColor = R.color.color_text_green
            } else {
                activeTxt = context.resources.getString(R.string.service_txt_pause)
                activeColor = R.color.color_text_oren
            }
            getTvStatus().text = activeTxt
            getTvStatus().setTextColor(ContextCompat.getColor(context, activeColor))


            // One color, resolved once per bind, is reused for every value span below;
            // Color.parseColor throws IllegalArgumentException if the returned string is not a
            // valid color.
            val parseColor = parserColorToCodeColor(context, R.color.color_text)
            getTvCategory().text = SpannableStringBuilder().apply {
                append("${context.resources.getString(R.string.service_txt_category_service)}: ")
                // Capturing length after the label is appended makes the spans cover only the
                // value: a 10-character label with its colon and space, followed by a 3-character
                // value, gives spans from 10 to 13.
                val start = length
                append(item.serviceType.toString())
                setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(Color.parseColor(parseColor)), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            getTviName().setTextTitle(SpannableStringBuilder().apply {
                append("${context.resources.getString(R.string.service_txt_staff)}: ")
                val start = length
                append(item.staffName)
                setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(Color.parseColor(parseColor)), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            })
            getTviTime().setTextTitle(SpannableStringBuilder().apply {
                append("${context.resources.getString(R.string.service_txt_service)}: ")
                val start = length
                append(item.transactionTime.initEmptyText())
                setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(Color.parseColor(parseColor)), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            })
            // The builder is still empty here, so start is 0 and the bold span covers the whole
            // queue number; unlike the other fields it gets no color span.
            getTviQueueNumber().setTextTitle(SpannableStringBuilder().apply {
                val start = length
                append(item.currentQueueNo.initEmptyText())
                setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            })

            // The lambda captures this bind's item, so a recycled holder reports the record it was
            // last bound to.
            holder.itemView.setOnClickListener { itemClickListener.invoke(item.counterName,item.counterCode) }
        }
    }
    class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun getTviServiceName() = view.findViewById<TextIconView>(R.id.tviServiceName)

        fun getTvStatus() = view.findViewById<TextView>(R.id.tvStatus)

        fun getTvCategory() = view.findViewById<TextView>(R.id.tvCategory)

        fun getTviName() = view.findViewById<TextIconView>(R.id.tviName)

        fun getTviQueueNumber() = view.findViewById<TextIconView>(R.id.tviQueueNumber)

        fun getTviTime() = view.findViewById<TextIconView>(R.id.tviTime)

        /**
         * Builds a fresh FlexboxLayoutManager and ChipAdapter on each call, so every bind replaces
         * the nested list's state; wrapping lets chips flow onto a new line when a row is full.
         */
        fun setChipItems(chipList: List<String>){
            val layoutManager = FlexboxLayoutManager(view.context)
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.alignItems = AlignItems.STRETCH
            view.findViewById<RecyclerView>(R.id.rvChipServiceList).layoutManager = layoutManager

            // Chip Adapter
            val adapter = ChipAdapter()
            view.findViewById<RecyclerView>(R.id.rvChipServiceList).adapter = adapter
            adapter.items = chipList
            adapter.notifyDataSetChanged()
        }
    }
}
