/*
 * Shows queue history rows as cards in a RecyclerView, grouped under sticky date headers. The
 * caller sets queueHistory. onBindViewHolder turns each entry into labelled, styled fields, an
 * appointment line and a coloured status. getHeaderId and onBindHeaderViewHolder derive each row's
 * header from its queueDate. Tapping a card's history link passes that entry back through the
 * constructor callback.
 */
package com.mivovel.counter.supervisor.presentation.ui.history

import android.content.res.Resources
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.bold
import androidx.core.text.color
import androidx.core.text.underline
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.QueueHistoryResponse
import com.mivovel.counter.supervisor.presentation.ui.adapter.HeadViewHolder
import com.mivovel.counter.supervisor.util.iconFormQueueStatusId
import com.mivovel.counter.supervisor.util.initEmptyText
import com.mivovel.counter.supervisor.util.localDate
import com.mivovel.counter.supervisor.util.parserColorToCodeColor
import com.mivovel.counter.supervisor.widget.TextIconView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

/**
 * The callback receives the tapped entry and a flag, and the click handler below always passes
 * false for the flag.
 */
class QueueHistoryAdapter(private val itemClickQueueHistoryCallback: (queue: QueueHistoryResponse, isKeyDown: Boolean) -> Unit)
    : RecyclerView.Adapter<QueueHistoryAdapter.ViewHolder>(), StickyRecyclerHeadersAdapter<HeadViewHolder> {

    /**
     * Rows in display order. The item count, row binding, header ids and header counts all read
     * this list by position.
     */
    var queueHistory: List<QueueHistoryResponse> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_queue_history_card, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = getCountItem()

    private fun getCountItem(): Int = queueHistory.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            val res: Resources = context.resources
            val item: QueueHistoryResponse = queueHistory[position]
            val strServiceName = item.serviceName
            val strQueueNumber = item.queueNo
            val strCustomerName = item.customerName
            val strCategory = item.type
            val strPhone = item.phone
            val strTime = item.transactionTime

            holder.chip.text = strServiceName
            // The listener is set on every bind and replaces the one left from an earlier row, so
            // a recycled holder reports its current item.
            holder.tvHistory.setOnClickListener {
                itemClickQueueHistoryCallback(item, false)
            }
            holder.tvQueueNumber.text = strQueueNumber

            // This is resolved once per bind and parsed again for each field below, so it must be
            // a colour string that Color.parseColor accepts.
            val codeColor = parserColorToCodeColor(context, R.color.color_text)

            with (holder.tviUserName) {
                val strUserName = res.getString(R.string.queue_history_txt_user_name).plus(": ")
                val text = SpannableStringBuilder()
                text.append(strUserName)
                // Only the value, after initEmptyText, is wrapped in the colour and bold spans.
                // The label appended before it keeps the view's default style, so the user-name
                // label and ': ' stay plain while the customer name is bold and coloured.
                text.color(Color.parseColor(codeColor)) { bold { append(initEmptyText(strCustomerName)) } }
                setTextTitle(text)
            }

            with (holder.tvCategory) {
                val strCategoryLabel = res.getString(R.string.queue_history_txt_category).plus(": ")
                val text = SpannableStringBuilder()
                text.append(strCategoryLabel)
                text.color(Color.parseColor(codeColor)) { bold { append(initEmptyText(strCategory)) } }
                setTextTitle(text)
            }

            with (holder.tvPhone) {
                // Unlike the other three labels, the phone label is followed by a single space
                // rather than ': '.
                val strPhoneLabel = res.getString(R.string.queue_history_txt_phone).plus(" ")
                val text = SpannableStringBuilder()
                text.append(strPhoneLabel)
                text.color(Color.parseColor(codeColor)) { bold { append(initEmptyText(strPhone)) } }
                setTextTitle(text)
            }

            with (holder.tvTime) {
                val strTimeLabel = res.getString(R.string.queue_history_txt_enter_service).plus(": ")
                val text = SpannableStringBuilder()
                text.append(strTimeLabel)
                text.color(Color.parseColor(codeColor)) { bold { append(initEmptyText(strTime)) } }
                setTextTitle(text)
            }

            with(holder.tvHistory) {
                val text = SpannableStringBuilder()
                text.underline { append(res.getString(R.string.queue_history_txt_history)) }
                setText(text)
            }

            if (item.isAppointment) {
                holder.tvAppointment.visibility = View.VISIBLE
                holder.tvAppointment.text = res.getString(R.string.queue_history_txt_appointment).plus("\n")
                    .plus(item.reserveTime)
            } else {
                // INVISIBLE keeps the field's space in the card. Resetting it here is needed
                // because a recycled holder may still show a previous row's appointment.
                holder.tvAppointment.visibility = View.INVISIBLE
            }

            with (holder.tviStatus) {
                setIconLeft(iconFormQueueStatusId(item.queueStatus))
                setTextTitle(item.queueStatusName)
                // Status 102 is shown in green
                val colorRes: Int = if (item.queueStatus == 102) {
                    R.color.color_text_green
                } else {
                    R.color.color_text
                }
                val color = ContextCompat.getColor(holder.itemView.context, colorRes)
                // The colour is set on every bind, so a holder that showed status 102 returns to
                // the normal colour when it is reused for another status.
                setTextColor(color)
            }
        }
    }

    /**
     * The sticky-header library starts a new header where the id changes between positions, so
     * rows with the same queueDate share one header. For example, dates A, A, B give ids hash(A),
     * hash(A), hash(B) and two headers.
     */
    override fun getHeaderId(position: Int): Long = queueHistory[position].queueDate.hashCode().toLong()

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): HeadViewHolder =
        HeadViewHolder(
            LayoutInflater.from(parent?.context).inflate(R.layout.adapter_item_header_date_time, parent, false)
        )

    override fun onBindHeaderViewHolder(holder: HeadViewHolder?, position: Int) {
        // The count scans the whole list on each header bind, so it also includes matching rows
        // that are not next to this position. For example, three rows with this queueDate give '(3
        // <label>)' after the date formatted as d MMM yyyy.
        val strQueue = holder?.itemView?.context?.resources?.getString(R.string.queue_history_txt_q)
        // The count in brackets is the number of rows under this date.
        holder?.tvHeaderTitle?.text = queueHistory[position].queueDate.localDate(patternTo = "d MMM yyyy").toString()
            .plus(" (").plus(queueHistory.count { it.queueDate == queueHistory[position].queueDate }).plus(" ").plus(strQueue).plus(")")
    }

    /**
     * The first seven views are looked up with findViewById on every property read, while tvTime
     * and tvAppointment are looked up once when the holder is built.
     */
    class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val tvQueueNumber: TextView get() = view.findViewById(R.id.tvQueueNumber)
        val chip: TextView get() = view.findViewById(R.id.chip)
        val tviStatus: TextIconView get() = view.findViewById(R.id.tviStatus)
        val tvHistory: TextView get() = view.findViewById(R.id.tvHistory)
        val tviUserName: TextIconView get() = view.findViewById(R.id.tviUserName)
        val tvCategory: TextIconView get() = view.findViewById(R.id.tvCategory)
        val tvPhone: TextIconView get() = view.findViewById(R.id.tvPhone)
        val tvTime: TextIconView = view.findViewById(R.id.tvTime)
        val tvAppointment: TextView = view.findViewById(R.id.tvAppointment)
    }
}
