/*
 * Shows one queue history record taken from the launching intent. The companion open wraps a
 * QueueHistoryResponse with Parceler under an extra key, and onCreate unwraps it under the same
 * key and fills each row. Labelled rows are built as spannable text with a bold value part. The
 * history row is underlined and opens a transfer dialog when tapped. Connection state reported by
 * the base activity goes to the toolbar, and the close icon finishes the activity.
 */
package com.mivovel.counter.supervisor.presentation.ui.detail.history

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.core.content.ContextCompat
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.data.model.QueueHistoryResponse
import com.mivovel.counter.supervisor.presentation.ui.dialog.QueueHistoryDialog
import com.mivovel.counter.supervisor.util.iconFormQueueStatusId
import com.mivovel.counter.supervisor.util.initEmptyText
import kotlinx.android.synthetic.main.activity_queue_detail.*
import org.parceler.Parcels

class QueueDetailActivity : BaseActivity() {
    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        toolbarLayout.setStatusToolbar(printerConnected, networkConnected)
    }

    override fun reloadFromNetwork() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_queue_detail)
        ivClose.setOnClickListener {
            finish()
        }
        // The extra key must match the one written in open below, since Parcels.unwrap restores
        // what open stored with Parcels.wrap.
        val qh = Parcels.unwrap<QueueHistoryResponse>(
            intent.getParcelableExtra("com.mivovel.counter.supervisor.ARGS_QUEUE_HISTORY")
        )

        tvQueueNumber.text = qh.queueNo.initEmptyText()

        tviHistory.apply {
            val ss = SpannableStringBuilder()
            val startUnderline = ss.length
            val underlineSpan = UnderlineSpan()
            ss.append(getString(R.string.queue_detail_txt_history))
            // The builder is empty before the append, so the span starts at 0 and the whole
            // history label is underlined. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at
            // either edge outside the span.
            ss.setSpan(underlineSpan, startUnderline, ss.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            setTextTitle(ss)
        }

        tviUserName.apply {
            val ss = SpannableStringBuilder()
            ss.append(getString(R.string.queue_detail_txt_user_name) + ": ")
            // The start is taken after the label, so only the value is bold. For example, with a
            // label plus ": " of 6 characters and a 3-character value, the bold span covers 6 to
            // 9.
            val startBold = ss.length
            val styleBold = StyleSpan(Typeface.BOLD)
            ss.append(qh.customerName.initEmptyText())
            ss.setSpan(styleBold, startBold, ss.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            setTextTitle(ss)
        }

        tviCategory.apply {
            val ss = SpannableStringBuilder()
            ss.append(getString(R.string.queue_detail_txt_category) + ": ")
            val startBold = ss.length
            val styleBold = StyleSpan(Typeface.BOLD)
            ss.append(qh.type.initEmptyText())
            ss.setSpan(styleBold, startBold, ss.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            setTextTitle(ss)
        }

        tviTime.apply {
            val ss = SpannableStringBuilder()
            ss.append(getString(R.string.queue_detail_txt_service) + ": ")
            val startBold = ss.length
            val styleBold = StyleSpan(Typeface.BOLD)
            ss.append(qh.transactionTime.initEmptyText())
            ss.setSpan(styleBold, startBold, ss.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            setTextTitle(ss)
        }

        tviPhone.apply {
            setTextTitle(qh.phone.initEmptyText())
        }

        tvRemark.text = qh.reason.initEmptyText()

        chip.text = qh.serviceName

        tviStatus.apply {
            setTextTitle(qh.queueStatusName)
            setIconLeft(qh.queueStatus.iconFormQueueStatusId())
            // Status 102 is the only value drawn in green text; every other status uses the
            // default text color.
            if (qh.queueStatus == 102)
                setTextColor(ContextCompat.getColor(this@QueueDetailActivity, R.color.color_text_green))
            else
                setTextColor(ContextCompat.getColor(this@QueueDetailActivity, R.color.color_text))
        }

        tviHistory.setOnClickListener {
            // With no transfers a tap does nothing, so the dialog never opens with an empty list.
            if (qh.transfers.isNotEmpty())
                QueueHistoryDialog(qh).show(
                    supportFragmentManager, "QueueHistoryDialog"
                )
        }
    }


    companion object {
        @JvmStatic
        fun open(context: Context?, queueHistory: QueueHistoryResponse) {
            // A null context makes open return quietly without starting anything.
            if (context != null) {
                context.startActivity(Intent(context, QueueDetailActivity::class.java).apply {
                    putExtra(
                        "com.mivovel.counter.supervisor.ARGS_QUEUE_HISTORY", Parcels.wrap(queueHistory)
                    )
                })
            }
        }
    }
}
