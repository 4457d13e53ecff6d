/*
 * Shows a confirmed-appointment notice at the top of the screen, built from a ConfirmNotification:
 * queue number, reserve time and a duration made from the transaction date and time.
 * onCreateDialog builds and fills the view once. onStart applies the top animation and full width.
 * The notice closes in one of three ways: a tap on its body calls onClickCloseListener first,
 * while a tap outside or the six-second timer closes it without calling the listener.
 */
package com.mivovel.counter.supervisor.presentation.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.ConfirmNotification
import com.mivovel.counter.supervisor.util.durationTime
import com.mivovel.counter.supervisor.widget.TextIconView

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NotificationConfirmDialog(
    private val confirmNotification: ConfirmNotification,
    private val onClickCloseListener: (() -> Unit)
) : DialogFragment() {
    private var mDialog: Dialog? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (mDialog == null) {
            mDialog = Dialog(requireNotNull(context), R.style.Dialog)
            mDialog?.apply {
                setContentView(R.layout.dialog_notification_confirm_appointment)
                // Cancels on outside touch, which closes the dialog without running
                // onClickCloseListener.
                setCanceledOnTouchOutside(true)
                window?.setGravity(Gravity.TOP)
                window?.decorView?.let { findView(it) }
            }
        }
        return mDialog!!
    }
    override fun onStart() {
        super.onStart()
        dialog?.window?.attributes?.windowAnimations = R.style.DialogNotificationConfirm
        dialog?.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.TOP)
    }
    private fun findView(view: View) {
        view.findViewById<LinearLayout>(R.id.parentViewConfirm).setOnClickListener {
            // The listener runs before dismiss, so it acts while the dialog is still showing.
            onClickCloseListener()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvQueueNumber).text = confirmNotification.queueNoText
        view.findViewById<TextIconView>(R.id.tivConfirmTime).setTextTitle(
            getString(R.string.statistic_txt_notification_confirm_appointment) + ": " + confirmNotification.reserveTime
        )
        // Date and time are joined with one space before being passed to durationTime. If context
        // is null, the text is set to null.
        view.findViewById<TextView>(R.id.tvTimeDuration).text = context?.durationTime(confirmNotification.transactionDate + " " + confirmNotification.transactionTime)

        // Close the notification automatically after six seconds
        lifecycleScope.launch {
            // Runs in the fragment's lifecycleScope, so it is cancelled if the fragment is
            // destroyed first. Closing by timeout never calls onClickCloseListener.
            delay(6000)
            dismiss()
        }
    }

}
