/*
 * Renders a list of StaffResponse as rows that show a name, an employee number and a service
 * count. In each row the label is plain and the value after ": " is bold and coloured. The adapter
 * never notifies itself: the owner assigns items and then calls notifyDataSetChanged. A row click
 * passes that row's staffId to the callback.
 */
package com.mivovel.counter.supervisor.presentation.ui.staff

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
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.StaffResponse
import com.mivovel.counter.supervisor.util.initEmptyText
import com.mivovel.counter.supervisor.util.parserColorToCodeColor
import com.mivovel.counter.supervisor.widget.TextIconView

class StaffAdapter(
        private val onClickItemStaffListener: (Int) -> Unit
) : RecyclerView.Adapter<StaffAdapter.ViewHolder>() {

    /**
     * Assigning this does not refresh the list. The caller must call notifyDataSetChanged, as
     * StaffActivity does.
     */
    var items: List<StaffResponse> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.adapter_item_staff, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val resources = holder.itemView.context.resources

        holder.tviName.setTextTitle(item.staffName)

        holder.tvEmployeeId.text = SpannableStringBuilder().apply {
            append(resources.getString(R.string.staff_txt_employee_id))
            append(": ")
            val textColor = ForegroundColorSpan(Color.parseColor(holder.itemView.context.parserColorToCodeColor(R.color.color_text)))
            // Both offsets are taken after "label: " and before the value is appended. This means
            // both spans cover only the value: for an 11-character label, the spans run from 13 to
            // the end.
            val lengthTextColor = length
            val boldSpan = StyleSpan(Typeface.BOLD)
            val lengthBoldSpan = length
            append(item.staffNo.initEmptyText())
            // With INCLUSIVE_EXCLUSIVE, text inserted at the span start is styled, but text
            // appended after the end is not.
            setSpan(boldSpan, lengthBoldSpan, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(textColor, lengthTextColor, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        holder.tvAvailableServiceTypes.text = SpannableStringBuilder().apply {
            append(resources.getString(R.string.staff_txt_available_service_types))
            append(": ")
            val textColor = ForegroundColorSpan(Color.parseColor(holder.itemView.context.parserColorToCodeColor(R.color.color_text_blue)))
            val lengthTextColor = length
            val boldSpan = StyleSpan(Typeface.BOLD)
            val lengthBoldSpan = length
            // The count is rendered as its decimal string, so 0 shows as "0".
            append("${item.serviceCount}")
            setSpan(boldSpan, lengthBoldSpan, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(textColor, lengthTextColor, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        holder.itemView.setOnClickListener {
            // The listener captures the item bound at this position, so a click reports that row's
            // staffId.
            onClickItemStaffListener(item.staffId)
        }

    }

    class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These getters call findViewById on every access, with no caching.
         */
        val tviName: TextIconView get() = view.findViewById(R.id.tviName)
        val tvEmployeeId: TextView get() = view.findViewById(R.id.tvEmployeeId)
        val tvAvailableServiceTypes: TextView get() = view.findViewById(R.id.tvAvailableServiceTypes)
    }
}
