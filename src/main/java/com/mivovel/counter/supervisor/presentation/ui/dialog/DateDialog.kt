/*
 * Shows a bottom dialog that loads a list of dates from the server and lets the user pick one,
 * then passes the picked date string to the constructor callback. onCreateDialog builds the dialog
 * and calls findView, which wires the list, starts the request on the fragment's lifecycleScope
 * and sets the button handlers. The nested DateAdapter holds the selected row index, and the
 * finish button reads it through itemSelected. Any exception thrown while loading is posted on the
 * default EventBus and closes the dialog.
 */
package com.mivovel.counter.supervisor.presentation.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.DateResponse
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.DateRequest
import com.mivovel.counter.supervisor.util.appParameter
import com.mivovel.counter.supervisor.util.localDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.getKoin

class DateDialog(private val itemClickListener: (date: String) -> Unit) : DialogFragment() {
    private var mDialog: Dialog? = null
    internal val serviceApi: ServiceApi by lazy {
        getKoin().rootScope.get()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The Dialog is cached, so later calls on the same fragment instance return it without
        // re-wiring views or sending the request again.
        if (mDialog == null) {
            mDialog = Dialog(context!!, R.style.Dialog).also {
                it.setContentView(R.layout.dialog_date)
                it.setCanceledOnTouchOutside(false)
                it.window?.setGravity(Gravity.CENTER)
                // findView runs after setContentView, so the decor view already contains the
                // inflated dialog_date layout it searches.
                it.window?.decorView?.let { view ->
                    findView(view)
                }
            }
        }
        return mDialog!!
    }

    override fun onStart() {
        super.onStart()
        // Runs after onCreateDialog, so these settings replace its CENTER gravity: the window
        // becomes full width, content height and sits at the bottom.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogFragmentAnim
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    private fun findView(view: View) {
        val dateAdapter = DateAdapter()
        view.findViewById<RecyclerView>(R.id.recyclerDate).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = dateAdapter
        }

        // The coroutine belongs to the fragment's lifecycle, so it is cancelled with the fragment.
        // Only the network call moves to the IO dispatcher, and the adapter is updated back on the
        // main thread.
        lifecycleScope.launch {
            try {
                val param = appParameter(context!!)
                val response = ApiResponse.create(withContext(Dispatchers.IO) {
                    serviceApi.requestDate(param.token, DateRequest(param.boardToken))
                })
                // Any response other than ApiSuccessResponse is ignored, so the list stays empty
                // and the dialog stays open.
                when (response) {
                    is ApiSuccessResponse -> {
                        dateAdapter.items =
                            response.body.dateList
                        dateAdapter.notifyDataSetChanged()
                    }
                }
            } catch (ex: Throwable) {
                // This also catches a failure from context!! or appParameter, not only from the
                // network call.
                EventBus.getDefault().post(ex)
                dismiss()
            }
        }

        view.findViewById<TextView>(R.id.tvFinish).setOnClickListener {
            // With no row selected the callback is skipped, but the dialog still closes.
            dateAdapter.itemSelected?.let { itemClickListener.invoke(it) }
            dismiss()
        }
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
    }

    class DateAdapter : RecyclerView.Adapter<DateAdapter.ViewHolder>() {
        /**
         * NO_POSITION means no row selected.
         */
        private var positionSelected = RecyclerView.NO_POSITION
        var items: List<DateResponse> = emptyList()

        /**
         * Maps the stored index to its date, e.g. positionSelected 2 gives items[2].date, and
         * NO_POSITION gives null.
         */
        val itemSelected: String?
            get() = if (positionSelected != RecyclerView.NO_POSITION) items[positionSelected].date else null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_text, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Hides the divider on the last row only: with 3 items, rows 0 and 1 show it and row 2
            // does not.
            holder.spaceLine.visibility = if (position < items.size - 1) View.VISIBLE else View.GONE
            // Formats the date as day, month name and year separated by tab characters.
            holder.tvTitle.text =
                items[position].date.localDate(patternTo = "d\t\t\tMMMM\t\t\tyyyy")
            holder.tvTitle.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.default_color_text
                )
            )
            // Rows are recycled, so both branches are needed to reset a view that was highlighted
            // for another position.
            if (positionSelected == position)
                holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.color_blue_50
                    )
                )
            else
                holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.color_white
                    )
                )
            // The click stores the position captured at bind time, and the full refresh rebinds
            // every row so only the new selection stays highlighted.
            holder.itemView.setOnClickListener {
                positionSelected = position
                notifyDataSetChanged()
            }
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvTitle: TextView = view.findViewById(R.id.tvTitle)
            val spaceLine: View = view.findViewById(R.id.spaceLine)
        }
    }
}
