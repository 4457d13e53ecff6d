/*
 * Shows a list of languages from the cached preference data in a dialog, colours the current
 * language blue, and reports a different pick through a callback before closing. onCreateDialog
 * builds the Dialog once and wires the list and close button through findView. onStart then sets
 * the animation, full width and bottom gravity. The adapter asks getLanguage for the list on every
 * count and bind, so it shows whatever the preferences hold at that moment.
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
import com.mivovel.counter.supervisor.data.model.LanguageResponse
import com.mivovel.counter.supervisor.util.LocalPreferences

/**
 * When defaultCode is null, the init block takes the stored language code instead. onClickSelect
 * is optional, so a selection may be ignored.
 */
class LanguageDialog(
    private var defaultCode: String?=null,
    val onClickSelect: ((LanguageResponse) -> Unit)?= null
) : DialogFragment() {

    private var mDialog: Dialog? = null
    private val pref = LocalPreferences(context)

    init {
        // Runs at construction, so the current language is fixed for the life of this instance.
        if (defaultCode == null) defaultCode = pref.languageCode
    }
    /**
     * The list is fetched from preferences on each call rather than stored, so getItemCount and
     * each bind read it separately.
     */
    private fun getLanguage(): List<LanguageResponse> = pref.cacheLanguageWrapper.language

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Keeps the first Dialog, so a second call returns the same instance with its views
        // already wired.
        if (mDialog == null) {
            mDialog = Dialog(requireNotNull(context), R.style.Dialog)
            mDialog?.apply {
                setContentView(R.layout.dialog_language)
                setCanceledOnTouchOutside(false)
                // This centre gravity is replaced by bottom gravity in onStart.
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
        // onStart runs after onCreateDialog, so these window settings win over the ones set at
        // creation.
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }
    private fun findView(view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerViewLanguage).layoutManager = LinearLayoutManager(context)

        val adapter = LanguageAdapter()
        view.findViewById<RecyclerView>(R.id.recyclerViewLanguage).adapter = adapter

        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    inner class LanguageAdapter: RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            fun getTvLanguage() = itemView.findViewById<TextView>(R.id.tvLanguage)
            fun getSpaceLine() = itemView.findViewById<View>(R.id.spaceLine)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_item_language, parent, false))
        }

        override fun getItemCount(): Int {
            return getLanguage().size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val response = getLanguage()[position]
            holder.getTvLanguage().text = response.localName
            holder.getTvLanguage().setOnClickListener {
                // Tapping the language already in use does nothing and leaves the dialog open. Any
                // other language calls onClickSelect and then closes the dialog.
                if (response.code != defaultCode) {
                    onClickSelect?.invoke(response)
                    dismiss()
                }
            }
            // Uses the same comparison as the click check, so the highlighted row is exactly the
            // one whose tap is ignored.
            holder.getTvLanguage().setTextColor(
                ContextCompat.getColor(
                    requireNotNull(context),
                    if (defaultCode == response.code) R.color.color_text_blue else R.color.default_color_text
                )
            )
            // No separator line below the last item
            holder.getSpaceLine().visibility = if (position < getLanguage().size - 1) View.VISIBLE else View.GONE
        }
    }
}
