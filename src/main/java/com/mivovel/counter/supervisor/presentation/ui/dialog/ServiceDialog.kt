/*
 * Shows a list of strings in a dialog and reports which one the user tapped. The items and the
 * callback come through the constructor and live only in its fields. onCreateDialog builds the
 * Dialog once, and findView attaches ServiceAdapter, which reads both fields directly. Tapping a
 * row passes its position to the callback and then dismisses the dialog.
 */
package com.mivovel.counter.supervisor.presentation.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R

/**
 * The callback receives the zero-based index into items of the tapped row.
 */
class ServiceDialog(private val items: List<String>, private val onClickItemListener: (position: Int)-> Unit): DialogFragment() {
    /**
     * Cached so the dialog and its views are built only once per instance.
     */
    private var mDialog: Dialog? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (mDialog == null) {
            mDialog = Dialog(context!!, R.style.Dialog)
            mDialog?.let {
                it.setContentView(R.layout.dialog_service)
                // A tap outside cancels the dialog without calling the callback.
                it.setCanceledOnTouchOutside(true)
                it.window?.setGravity(Gravity.CENTER)
                it.window?.decorView?.let { view -> findView(view) }
            }
        }

        return mDialog!!
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.attributes?.windowAnimations = R.style.DialogFragmentAnim // Set the animations for fragmentdialog animation
        // Applied at each start, so the window fills the width and wraps its content.
        dialog?.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    private fun findView(view: View) {
        // The adapter needs no data here, because it reads items from the enclosing dialog.
        val adapter = ServiceAdapter()
        view.findViewById<RecyclerView>(R.id.recyclerService).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerService).adapter = adapter
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
    }

    /**
     * Inner, so it can read items and the callback and call dismiss on the dialog.
     */
    inner class ServiceAdapter : RecyclerView.Adapter<ServiceAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_text, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvTitle.text = items[position]
            // Set again on each bind, so a recycled row reports its current position; the callback
            // runs before the dialog closes.
            holder.itemView.setOnClickListener {
                onClickItemListener.invoke(position)
                dismiss()
            }

            // The divider is shown under every row except the last: with 3 items, positions 0 and
            // 1 show it and position 2 hides it.
            holder.spaceLine.visibility = if(position < items.size - 1) View.VISIBLE else View.GONE
        }

        inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
            val tvTitle: TextView = view.findViewById(R.id.tvTitle)
            val spaceLine: View = view.findViewById(R.id.spaceLine)
        }
    }
}
