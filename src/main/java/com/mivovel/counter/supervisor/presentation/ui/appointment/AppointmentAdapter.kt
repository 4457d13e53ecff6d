/*
 * Binds queue appointments into RecyclerView rows and groups them under sticky date headers
 * through StickyRecyclerHeadersAdapter. The caller fills items and notifies the adapter;
 * getHeaderId, the header binder and the row binder all read that same list by position. Each row
 * gets labelled text with bold, coloured values, plus a nested ChipAdapter for the service name.
 * Each header shows a relative-day label, the formatted date and how many items share its
 * reserveDate.
 */
package com.mivovel.counter.supervisor.presentation.ui.appointment

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.inSpans
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.QueueAppointmentResponse
import com.mivovel.counter.supervisor.presentation.ui.adapter.ChipAdapter
import com.mivovel.counter.supervisor.presentation.ui.adapter.HeadViewHolder
import com.mivovel.counter.supervisor.util.dayPeriodDate
import com.mivovel.counter.supervisor.util.initEmptyText
import com.mivovel.counter.supervisor.util.localDate
import com.mivovel.counter.supervisor.util.parserColorToCodeColor
import com.mivovel.counter.supervisor.widget.TextIconView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import timber.log.Timber

class AppointmentAdapter(var isShowHeader: Boolean = true) : RecyclerView.Adapter<AppointmentAdapter.ViewHolder>(),
    StickyRecyclerHeadersAdapter<HeadViewHolder> {

    /**
     * Rows, header ids and header counts all index or scan this list, so after any change the
     * caller must notify the adapter.
     */
    var items: MutableList<QueueAppointmentResponse> = mutableListOf()

    class ViewHolder(
        private val view: View,
    ) : RecyclerView.ViewHolder(view) {
        val tviQueueNumber: TextIconView
            get() = view.findViewById(R.id.tviQueueNumber)

        val tviAppointmentTime: TextIconView
            get() = view.findViewById(R.id.tviAppointmentTime)

        val tvRemark: TextView
            get() = view.findViewById(R.id.tvRemark)

        val tviUserName: TextIconView
            get() = view.findViewById(R.id.tviUserName)

        val tviCategory: TextIconView
            get() = view.findViewById(R.id.tviCategory)

        val tviPhone: TextIconView
            get() = view.findViewById(R.id.tviPhone)

        val rvChipList: RecyclerView
            get() = view.findViewById(R.id.rvChipList)

        // Builds a fresh wrapping Flexbox layout manager and a fresh ChipAdapter on every call, so
        // chips from a recycled row are replaced rather than added to.
        fun setChipItems(chipList: List<String>) {
            val manager = FlexboxLayoutManager(view.context).apply {
                flexWrap = FlexWrap.WRAP
                alignItems = AlignItems.STRETCH
            }

            rvChipList.layoutManager = manager

            val adapter = ChipAdapter()
            rvChipList.adapter = adapter
            adapter.items = chipList
            // Needed because the ChipAdapter items setter does not refresh the list by itself.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_item_appointment,
                parent,
                false
            )
        )

    override fun getItemCount(): Int = items.count()

    /**
     * Items sharing a dateHashCode share one sticky header, so the list should keep same-day items
     * next to each other.
     */
    override fun getHeaderId(position: Int): Long {
        return items[position].dateHashCode
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): HeadViewHolder {
        return HeadViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.adapter_item_header_date_time, parent, false)
        )
    }

    override fun onBindHeaderViewHolder(headHolder: HeadViewHolder?, position: Int) {

        // The header text and count use reserveDate while grouping uses dateHashCode, so both must
        // identify the same day.
        var getDate = items[position].reserveDate

        // The offset is compared only against -1, 0 and 1, which pick the yesterday, today and
        // tomorrow strings; any other offset leaves the prefix empty.
        val dayDate =
            items[position].reserveDate.dayPeriodDate()

        val getDateString = when (dayDate) {
            -1 -> headHolder?.itemView?.context?.resources?.getString(R.string.default_txt_yesterday)
            0 -> headHolder?.itemView?.context?.resources?.getString(R.string.default_txt_today)
            1 -> headHolder?.itemView?.context?.resources?.getString(R.string.default_txt_tomorrow)
            else -> ""
        }

        val getTitle = headHolder?.itemView?.context?.resources?.getString(R.string.appointment_txt_q)

        // Scans the whole list on every header bind and matches reserveDate exactly, so three
        // items on one date give a count of 3.
        val count = items.count { it.reserveDate == getDate }

        // With an offset of 0 and three matching items, the title is the today string, a space,
        // reserveDate formatted as d MMM yyyy, then "(3 " followed by the appointment_txt_q string
        // and ")".
        headHolder?.tvHeaderTitle?.text =
            "$getDateString ${getDate.localDate(patternTo = "d MMM yyyy")} ($count ${getTitle})"


        // Only the title is hidden; the header view is still created and bound, and GONE takes the
        // title out of layout instead of leaving a blank gap.
        if (isShowHeader) {
            headHolder?.tvHeaderTitle?.visibility = View.VISIBLE
        } else {
            headHolder?.tvHeaderTitle?.visibility = View.GONE

        }
    }


    /**
     * Every field is set on each bind, including both confirmFlag branches and an empty chip list,
     * so a recycled row keeps nothing from its previous appointment.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val ctx = holder.itemView.context

        holder.tviQueueNumber.setTextTitle(item.queueNo)
        // The result is passed to Color.parseColor, which needs a colour string, and it is logged
        // on every bind.
        val colorAppointmentTime =
            parserColorToCodeColor(ctx, R.color.color_text_green)
        Timber.d("color: $colorAppointmentTime")
        holder.tviAppointmentTime.setTextTitle(
            SpannableStringBuilder().apply {
                append(ctx.resources?.getString(R.string.appointment_txt_appointment)?.plus(": ")
                    ?: "")
                // inSpans styles only the text appended inside its block, so only reserveTime is
                // green and bold and the label stays plain.
                inSpans(
                    ForegroundColorSpan(Color.parseColor(colorAppointmentTime)),
                    StyleSpan(Typeface.BOLD)
                ) {
                    kotlin.run {
                        append(item.reserveTime)
                    }
                }
            }
        )
        // Text and colour both follow confirmFlag: confirmed rows show the confirmed string in
        // blue, and the others show the waiting string in the default text colour.
        holder.tvRemark.text =
            ctx.resources?.getString(
                if (item.confirmFlag) R.string.appointment_txt_confirm_appointment else R.string.appointment_txt_waiting_confirm_appointment
            )

        holder.tvRemark.setTextColor(
            ContextCompat.getColor(
                ctx,
                if (item.confirmFlag) R.color.color_text_blue else R.color.default_color_text
            )
        )

        val colorTxtDefault = parserColorToCodeColor(ctx, R.color.color_text)
        holder.tviUserName.setTextTitle(
            SpannableStringBuilder().apply {
                append(ctx.resources?.getString(R.string.appointment_txt_user_name)?.plus(": ") ?: "")
                inSpans(
                    ForegroundColorSpan(Color.parseColor(colorTxtDefault)),
                    StyleSpan(Typeface.BOLD)
                ) {
                    kotlin.run {
                        append(item.customerName)
                    }
                }
            }
        )

        holder.tviCategory.setTextTitle(
            SpannableStringBuilder().apply {
                append(ctx.resources?.getString(R.string.appointment_txt_category)?.plus(": ") ?: "")
                inSpans(
                    ForegroundColorSpan(Color.parseColor(colorTxtDefault)),
                    StyleSpan(Typeface.BOLD)
                ) {
                    kotlin.run {
                        // initEmptyText is applied to type and phoneNo, but not to customerName or
                        // reserveTime.
                        append(item.type.initEmptyText())
                    }
                }
            }
        )

        // Unlike the other fields, the phone value has no label and no colour span, only bold.
        holder.tviPhone.setTextTitle(
            SpannableStringBuilder().apply {
                inSpans(
                    StyleSpan(Typeface.BOLD)
                ) {
                    kotlin.run {
                        append(item.phoneNo.initEmptyText())
                    }
                }
            }
        )

        // serviceName is a single string, so a non-empty name becomes a list of exactly one chip
        // and an empty name gives no chips.
        if(item.serviceName.count() > 0){
            holder.setChipItems(arrayListOf(item.serviceName))
        } else {
            // Clear chips left over from a recycled view
            holder.setChipItems(emptyList())
        }
    }
}
