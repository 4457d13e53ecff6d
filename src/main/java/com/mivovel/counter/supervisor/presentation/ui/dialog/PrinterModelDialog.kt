/*
 * Lists printer model names from a string-array resource in a dialog and colours the saved printer
 * blue. Picking a different model saves it to preferences, reports it through onClickItem and
 * closes the dialog. onCreateDialog builds the Dialog once and findView fills the adapter's items.
 * onStart sets the animation, full width and bottom gravity. The saved name is read once, when the
 * dialog object is created, and is used both for colouring and for deciding whether a tap is a
 * change.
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

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.util.LocalPreferences

class PrinterModelDialog(
    private val onClickItem: ((String) -> Unit)
) : DialogFragment() {
    private var mDialog: Dialog? = null
    private val pref = LocalPreferences(context)
    /**
     * A name saved after this instance is created does not change the highlight or the click check
     * until a new dialog is made.
     */
    private val default = pref.printerName ?: ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (mDialog == null) {
            mDialog = Dialog(requireNotNull(context), R.style.Dialog)
            mDialog?.apply {
                setContentView(R.layout.dialog_printer)
                setCanceledOnTouchOutside(false)
                window?.setGravity(Gravity.CENTER)
                window?.decorView?.let { findView(it) }
            }
        }
        return mDialog!!
    }
    override fun onStart() {
        super.onStart()
        dialog?.window?.attributes?.windowAnimations = R.style.DialogFragmentAnim
        dialog?.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }
    private fun findView(view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        val adapter = PrinterAdapter()
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        val list = resources.getStringArray(R.array.modelList)
        // Items are assigned after the adapter is attached, so notifyDataSetChanged is needed for
        // the list to bind them.
        adapter.items = list.toList()
        adapter.notifyDataSetChanged()

        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    inner class PrinterAdapter: RecyclerView.Adapter<PrinterAdapter.ViewHolder>() {
        var items: List<String> = emptyList()
        inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            fun getTvTitle() = itemView.findViewById<TextView>(R.id.tvTitle)
            fun getSpaceLine() = itemView.findViewById<View>(R.id.spaceLine)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_item_text, parent, false))
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.getTvTitle().text = item
            holder.getTvTitle().setOnClickListener {
                // Unlike the language dialog, tapping the current printer still closes the dialog,
                // but it does not save the name or call onClickItem.
                if (item != default) {
                    // The name is saved before the callback, so onClickItem already sees the new
                    // printer name in preferences.
                    pref.printerName = item
                    onClickItem.invoke(item)
                    dismiss()
                } else {
                    dismiss()
                }

            }
            // Non-selected rows use color_text here, not default_color_text as in the language
            // list.
            holder.getTvTitle().setTextColor(
                ContextCompat.getColor(
                    requireNotNull(context),
                    if (default == item) R.color.color_text_blue else R.color.color_text
                )
            )
            // No separator line below the last item
            holder.getSpaceLine().visibility = if (position < items.size - 1) View.VISIBLE else View.GONE
        }
    }
}
