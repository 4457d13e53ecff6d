/*
 * Shows a dialog with the transfer history of one queue: its number on top and one row per
 * QueueTransfer below. The history is wrapped with Parceler into the fragment arguments and
 * unwrapped lazily on first use. onCreateDialog builds the Dialog once, and findView binds the
 * close icon, the queue number and a RecyclerView fed by HistoryAdapter. The adapter picks each
 * row's title from its status id and merges neighbouring rows: a 104 row followed by a 105 row
 * shows a time range, every 105 row collapses to nothing, and a 301 row after a 300 row loses its
 * details.
 */
package com.mivovel.counter.supervisor.presentation.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.QueueHistoryResponse
import com.mivovel.counter.supervisor.data.model.QueueTransfer
import com.mivovel.counter.supervisor.util.iconFormQueueStatusId
import com.mivovel.counter.supervisor.widget.TextIconView
import org.parceler.Parcels

class QueueHistoryDialog() : DialogFragment() {
    /**
     * The queue travels in the arguments, so the dialog is restored with it when the activity is
     * recreated.
     */
    constructor(queueHistory: QueueHistoryResponse) : this() {
        arguments = Bundle().apply { putParcelable(ARGS_QUEUE_HISTORY, Parcels.wrap(queueHistory)) }
    }

    /**
     * Read first in findView, after the arguments are set; requireArguments throws
     * IllegalStateException if the fragment has no arguments.
     */
    private val queueHistory: QueueHistoryResponse by lazy { Parcels.unwrap(requireArguments().getParcelable(ARGS_QUEUE_HISTORY)) }
    /**
     * Cached so a repeated onCreateDialog on the same instance returns the same Dialog and does
     * not bind the views again.
     */
    private var mDialog: Dialog? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (mDialog == null) {
            // context!! throws if the fragment is not attached when the dialog is built.
            mDialog = Dialog(context!!, R.style.Dialog)
            mDialog?.let {
                it.setContentView(R.layout.dialog_queue_history)
                // A tap outside the window does not close the dialog; the close icon bound in
                // findView calls dismiss.
                it.setCanceledOnTouchOutside(false)
                it.window?.setGravity(Gravity.CENTER)
                // Must run after setContentView, so the lookups in findView search the inflated
                // layout through the decor view.
                it.window?.decorView?.let { view -> findView(view) }
            }
        }

        return mDialog!!
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.attributes?.windowAnimations = R.style.DialogFragmentAnim // Set the animations for fragmentdialog animation
        // Applied each time the dialog starts, so the window fills the width and wraps its
        // content.
        dialog?.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    private fun findView(view: View) {
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tvQueueNumber).text = queueHistory.queueNo

        // The items are assigned after the adapter is attached, so notifyDataSetChanged is needed
        // to draw them.
        val adapter = HistoryAdapter()
        view.findViewById<RecyclerView>(R.id.recyclerQueueHistory).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerQueueHistory).adapter = adapter
        adapter.items = queueHistory.transfers
        adapter.notifyDataSetChanged()
    }

    /**
     * Nested rather than inner, so it keeps no reference to the dialog; items is replaced as a
     * whole, and the caller must notify the change.
     */
    class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

        var items: List<QueueTransfer> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_queue_history, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Rows are recycled, so each bind must set every visibility again instead of relying on
         * the defaults in the layout.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val context = holder.itemView.context
            holder.itemView.apply {
                // Undoes what an earlier bind of this holder may have done: a 105 row sets the
                // item GONE with 0x0 params, and a 301 row hides the connecting line.
                holder.viewLinSpace.visibility = View.VISIBLE
                holder.itemView.visibility = View.VISIBLE
                holder.itemView.layoutParams = RecyclerView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            }

            val data = items[position]
            holder.tvTitle.text = data.queueStatusName

            // The reason section shows only when the text is not blank; it reads as the localized
            // label, a colon, then the value.
            if (data.reason.isNotEmpty() && !data.reason.isNullOrBlank()) {
                holder.tvReason.visibility = View.VISIBLE
                holder.tvReason.text = SpannableStringBuilder().apply {
                    append("${context.resources.getString(R.string.queue_history_dialog_text_reason)}: ${data.reason}")
                }
            } else {
                holder.tvReason.visibility = View.GONE
            }

            if (data.staffReceiver.isNotEmpty() && !data.staffReceiver.isNullOrBlank()) {
                holder.tvReceiver.visibility = View.VISIBLE
                holder.tvReceiver.text = SpannableStringBuilder().apply {
                    append("${context.resources.getString(R.string.queue_history_dialog_text_staff_receiver)}: ${data.staffReceiver}")
                }
            } else {
                holder.tvReceiver.visibility = View.GONE
            }

            // The label depends on the status: a 300 row uses the forward-staff label, and every
            // other status uses the supervisor label.
            if (data.staffOwner.isNotEmpty() && !data.staffOwner.isNullOrBlank()) {
                holder.tvSupervisor.visibility = View.VISIBLE
                holder.tvSupervisor.text = SpannableStringBuilder().apply {
                    append(
                        "${if (data.queueStatusId == 300) context.resources.getString(R.string.queue_history_dialog_text_staff_forward) else context.resources.getString(R.string.queue_history_dialog_text_supervisor)}: ${data.staffOwner}"
                    )
                }
            } else {
                holder.tvSupervisor.visibility = View.GONE
            }

            holder.tviTime.setTextTitle(data.time)
            holder.ivIconStatus.setImageResource(iconFormQueueStatusId(data.queueStatusId))

            // Known status ids map to local strings; any other id falls back to the name sent in
            // the data.
            var statusName = when (data.queueStatusId) {
                101 -> context.resources.getString(R.string.queue_history_dialog_text_status_call_queue)
                102 -> context.resources.getString(R.string.queue_history_dialog_text_status_done)
                104 -> context.resources.getString(R.string.queue_history_dialog_text_status_pause)
                105 -> context.resources.getString(R.string.queue_history_dialog_text_status_un_pause)
                300 -> context.resources.getString(R.string.queue_history_dialog_text_status_forward)
                301 -> context.resources.getString(R.string.queue_history_dialog_text_status_receive)

                else -> data.queueStatusName
            }

            // If the status string holds a %s placeholder, the counter name replaces it; otherwise
            // the name is appended after a space. With counterName "5", "X %s" gives "X 5" and "X"
            // also gives "X 5".
            holder.tvTitle.text =
                if(statusName.contains("%s")){
                    statusName.format(data.counterName)
                }else{
                    "${statusName} ${data.counterName}"
                }


            // Some statuses change how this row or its neighbour is shown, based on the row just
            // before or after it.
            when (data.queueStatusId) {
                104 -> {
                    // With a 104 row at position 3 (time "10:00") and a 105 row at position 4
                    // (time "10:15"), row 3 shows "10:00 - 10:15". If row 3 is the last row or the
                    // next status is not 105, it keeps its single time.
                    val nextPosition = position + 1
                    if (nextPosition <  items.size) {
                        if (items[nextPosition].queueStatusId == 105) {
                            val startTimestamp = data.time
                            val endTimestamp = items[nextPosition].time
                            holder.tviTime.setTextTitle("$startTimestamp - $endTimestamp")
                        }
                    }
                }

                // A 105 row takes no space at all, whether or not a 104 row comes before it; when
                // one does, its time is shown only in that row's range.
                105 -> {
                    holder.itemView.apply {
                        visibility = View.GONE
                        layoutParams = RecyclerView.LayoutParams(0, 0)
                    }
                }

                // A forward row never shows the receiver line.
                300 -> {
                  holder.tvReceiver.visibility = View.GONE
                }

                301 -> {
                    // When the row before is a 300 forward, this receive row drops the supervisor,
                    // the reason, the connecting line and the icon, so the pair reads as one entry.
                    val previousPosition = position - 1
                    // The bounds check stops the first row from looking back past the start of the
                    // list.
                    if (previousPosition >= 0) {
                        if (items[previousPosition].queueStatusId == 300) {
                            holder.tvSupervisor.visibility = View.GONE
                            holder.tvReason.visibility = View.GONE
                            holder.tvSupervisor.visibility = View.GONE
                            holder.viewLinSpace.visibility = View.GONE
                            // Resource id 0 clears the icon instead of loading an image.
                            holder.ivIconStatus.setImageResource(0)
                        }
                    }
                }
            }
        }

        /**
         * viewLinSpace is looked up when the holder is created, the other views on first access;
         * each lazy lookup runs once per holder.
         */
        class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
            val viewLinSpace: View = view.findViewById(R.id.viewLinSpace)
            val ivIconStatus by lazy { view.findViewById<ImageView>(R.id.ivIconStatus) }
            val tvTitle by lazy { view.findViewById<TextView>(R.id.tvTitle) }
            val tvReason by lazy { view.findViewById<TextView>(R.id.tvReason) }
            val tvSupervisor by lazy { view.findViewById<TextView>(R.id.tvSupervisor) }
            val tvReceiver by lazy { view.findViewById<TextView>(R.id.tvReceiver) }
            val tviTime by lazy { view.findViewById<TextIconView>(R.id.tviTime) }
        }
    }

    companion object {
        /**
         * Key under which the wrapped history is stored in the arguments.
         */
        private const val ARGS_QUEUE_HISTORY = "com.mivovel.counter.supervisor.ARGS_QUEUE_HISTORY"
    }
}
