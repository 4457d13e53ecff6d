/*
 * Binds a list of CounterResponse into counter cards. Each card shows the counter name, the queue
 * number, and the staff name and transaction time as bold, coloured values after a label. A status
 * text takes its wording and colour from two flags. The owner replaces items and calls notify
 * itself, and it gets row taps through the constructor callback as name and code.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.CounterResponse
import com.mivovel.counter.supervisor.util.initEmptyText
import com.mivovel.counter.supervisor.util.parserColorToCodeColor
import com.mivovel.counter.supervisor.widget.TextIconView

class CounterAdapter(
  private val itemClickListener: (label: String, code: String) -> Unit
) : RecyclerView.Adapter<CounterAdapter.ViewHolder>() {
  /**
   * Replaced whole by the owner; setting it does not notify, so the caller must call
   * notifyDataSetChanged, as CounterActivity does.
   */
  var items: List<CounterResponse> = emptyList()


  /**
   * Each property is a getter, so every read runs a new findViewById on the row view.
   */
  class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    val tvServiceName: TextIconView
      get() = view.findViewById(R.id.tviServiceName)

    val tvStatus: TextView
      get() = view.findViewById(R.id.tvStatus)

    val tvName: TextIconView
      get() = view.findViewById(R.id.tviName)

    val tvQueueNumber: TextIconView
      get() = view.findViewById(R.id.tviQueueNumber)

    val tvTime: TextIconView
      get() = view.findViewById(R.id.tviTime)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val itemView =
      LayoutInflater.from(parent.context)
        .inflate(R.layout.adapter_item_counter_card, parent, false)
    return ViewHolder(itemView)
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val response = items[position]
    val res = holder.itemView.context.resources
    // The colour comes back as a string that Color.parseColor reads below, so it must be in a
    // format that method accepts.
    val colorBlack = holder.itemView.context.parserColorToCodeColor(R.color.color_text)

    holder.tvServiceName.setTextTitle(response.counterName)
    holder.tvName.setTextTitle(
      SpannableStringBuilder().apply {
        append(res.getString(R.string.counter_txt_staff) + ": ")
        // Staff name is shown bold in the text color
        val colorSpan = ForegroundColorSpan(Color.parseColor(colorBlack))
        // start marks the end of the label, so both spans cover only the staff name; for example,
        // a 7-character prefix and a 5-character name give spans from 7 to 12. EXCLUSIVE_EXCLUSIVE
        // keeps the spans from growing when text is added at either edge.
        val start = length
        append(response.staffName.initEmptyText())
        setSpan(
          StyleSpan(Typeface.BOLD),
          start,
          this.length,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setSpan(
          colorSpan,
          start,
          this.length,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
      }
    )

    holder.tvQueueNumber.setTextTitle(response.currentQueueNo.initEmptyText())

    // When status is false the row shows not logged in, whatever openCloseFlag says; when it is
    // true, openCloseFlag chooses on (green) or pause (color_text_oren).
    if (response.status) {
      val textStatus: String
      val colorText: Int
      if (response.openCloseFlag) {
        textStatus = res.getString(R.string.counter_txt_on)
        colorText = R.color.color_text_green
      } else {
        textStatus = res.getString(R.string.counter_txt_pause)
        colorText = R.color.color_text_oren
      }
      // Every branch sets both text and colour because holders are recycled; a branch that skipped
      // one would leave the previous row's value.
      holder.tvStatus.text = textStatus
      holder.tvStatus.setTextColor(
        ContextCompat.getColor(
          holder.itemView.context,
          colorText
        )
      )
    } else {

      holder.tvStatus.text = res.getString(R.string.counter_txt_not_logged_in)
      holder.tvStatus.setTextColor(
        ContextCompat.getColor(
          holder.itemView.context,
          R.color.default_color_text
        )
      )

    }

    holder.tvTime.setTextTitle(
      SpannableStringBuilder().apply {
        append(res.getString(R.string.counter_txt_service) + ": ")
        // Transaction time is shown bold in the text color
        val colorSpan = ForegroundColorSpan(Color.parseColor(colorBlack))
        // Same span layout as the staff line: only the transaction time after the label is bold
        // and coloured.
        val start = length
        append(response.transactionTime.initEmptyText())
        setSpan(
          StyleSpan(Typeface.BOLD),
          start,
          this.length,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setSpan(
          colorSpan,
          start,
          this.length,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
      }
    )

    // The listener is set again on every bind, so a recycled row reports its current item; the
    // name comes before the code, matching the activity's lambda.
    holder.itemView.setOnClickListener { itemClickListener(response.counterName,response.counterCode) }
  }
}
