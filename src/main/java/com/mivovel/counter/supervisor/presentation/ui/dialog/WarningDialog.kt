/*
 * A two-button confirmation as a DialogFragment: the confirm callback comes in the constructor,
 * and both buttons dismiss the fragment.
 */
package com.mivovel.counter.supervisor.presentation.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.mivovel.counter.supervisor.R

/**
 * Asks whether to leave unsaved changes: confirm runs onConfirm and closes, cancel only closes.
 */
class WarningDialog(private val onConfirm: () -> Unit) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.Dialog).apply {
            setContentView(R.layout.dialog_warning)
            // A touch outside doesn't close the dialog; only the buttons or the back key end it.
            setCanceledOnTouchOutside(false)
            findViewById<Button>(R.id.buttonConfirm).setOnClickListener {
                onConfirm()
                // The fragment is dismissed rather than the Dialog alone, so the fragment manager
                // removes the fragment too.
                this@WarningDialog.dismiss()
            }
            findViewById<Button>(R.id.buttonCancel).setOnClickListener { this@WarningDialog.dismiss() }
        }
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog's window exists, to stretch it to full width.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }
}
