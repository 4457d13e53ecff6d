/*
 * Shows a centered message dialog with a title, a subtitle, an optional Glide-loaded icon, an
 * optional confirm button and an optional close icon. onCreateDialog builds and caches the Dialog
 * once, and findView wires the views at that point. This means showButtonClose and textButton must
 * be set before the first show. Every dismissal runs observableDismiss through onDismiss.
 */
package com.mivovel.counter.supervisor.presentation.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.mivovel.counter.supervisor.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AlertMessageDialog(
    private val title: CharSequence,
    private val subtitle: CharSequence,
    private val iconUri: Uri? = null,
    private var textButton: String? = null
) : DialogFragment() {
    private var mDialog: Dialog? = null
    var observableConfirm: (() -> Unit)? = null
    var observableDismiss: (() -> Unit)? = null
    var showButtonClose: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Because of the cache, later calls return the same, already wired Dialog instead of
        // building the views again.
        if (mDialog == null) {
            mDialog = Dialog(context!!, R.style.Dialog)
            mDialog!!.setContentView(R.layout.dialog_alert_message)
            mDialog!!.setCanceledOnTouchOutside(false)
            mDialog!!.window?.setGravity(Gravity.CENTER)
            mDialog!!.window?.decorView?.let { findView(it) }
        }
        return mDialog!!
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the full-width layout, the animation and the center gravity
        // are reapplied each time the dialog becomes visible.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogFragmentAnim
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    private fun findView(view: View) {

        if (showButtonClose) {
            view.findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
        } else
            view.findViewById<ImageView>(R.id.ivClose).visibility = View.GONE

        if (textButton == null) {
            view.findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
            // Without any button the dialog closes itself after a short delay
            if (!showButtonClose)
                lifecycleScope.launch {

                    // After 3000 ms, or three seconds, the dialog dismisses itself. lifecycleScope
                    // cancels this coroutine if the fragment is destroyed first.
                    delay(3000)
                    dismiss()
                }
        } else {
            view.findViewById<Button>(R.id.buttonConfirm).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.buttonConfirm).text = textButton
            view.findViewById<Button>(R.id.buttonConfirm).setOnClickListener {
                // The confirm callback runs before dismiss, so a caller that sets both callbacks
                // sees confirm first and then the dismiss callback.
                observableConfirm?.invoke()
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<TextView>(R.id.tvSubtitle).text = subtitle
        iconUri?.let {
            Glide.with(this).load(it).into(view.findViewById<ImageView>(R.id.ivIcon))
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        observableDismiss?.invoke()
    }

}
