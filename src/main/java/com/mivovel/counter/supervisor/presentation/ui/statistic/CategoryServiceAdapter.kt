/*
 * Shows service summaries as tappable category cards in a RecyclerView. Assigning items replaces
 * the list and redraws every row. Binding fills each card with the service name, a waiting-queue
 * count with an enlarged number, and a bold, tinted counter count. Taps go to the constructor
 * callback as service name and code.
 */
package com.mivovel.counter.supervisor.presentation.ui.statistic

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.ServiceListResponse
import com.mivovel.counter.supervisor.util.parserColorToCodeColor
import com.mivovel.counter.supervisor.widget.CategoryCardView

class CategoryServiceAdapter(private val clickListener: (String, String) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<ServiceListResponse> = listOf()
        set(value) {
            field = value
            // No diff is computed, so every visible row is rebound on each assignment.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_view_category_service, parent, false)
    )

    override fun getItemCount(): Int = items.count()

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Holders of any other type are left unbound.
        if (holder is ViewHolder) {
            val context = holder.itemView.context
            val resources = context.resources
            val item = items[position]
            // The listener captures this position's item, so rebinding a recycled row replaces it.
            holder.itemView.setOnClickListener {
                clickListener.invoke(item.serviceName, item.serviceCode)
            }
            holder.categoryCardView.run {
                textTitle = item.serviceName
                textCurrentQueue = (
                    SpannableStringBuilder().run {
                        // The builder is new, so size is 0 and the span covers only the digits;
                        // for example, waitingQueue 12 enlarges characters 0 to 2, and the
                        // appended label keeps normal size.
                        val size = length
                        append(item.waitingQueue.toString())
                        setSpan(RelativeSizeSpan(1.3f), size, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        append(" ${resources.getString(R.string.statistic_txt_q)}")
                        return@run this
                    })
                val colorCode = parserColorToCodeColor(context, R.color.color_text)
                val ssb = SpannableStringBuilder()
                // Color.parseColor throws IllegalArgumentException if the returned code cannot be
                // parsed.
                val color = Color.parseColor(colorCode)
                val foregroundSpan = ForegroundColorSpan(color)
                var startSpan = ssb.length
                val styleSpanBold = StyleSpan(Typeface.BOLD)
                var startBold = ssb.length
                ssb.append(item.counterCount.toString())
                // The bold and color spans both cover only the counter count digits; the following
                // space and label stay unstyled.
                ssb.setSpan(styleSpanBold, startBold, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                ssb.setSpan(foregroundSpan, startSpan, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                ssb.append(" ")
                ssb.append("${resources.getString(R.string.statistic_txt_service_channel)}")
                textCurrentDevice = ssb
                // The item's color code is passed to the card unchanged.
                currentQueueColorCode = item.colorCode
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val categoryCardView: CategoryCardView = view.findViewById<CategoryCardView>(R.id.categoryCardView)
    }
}
