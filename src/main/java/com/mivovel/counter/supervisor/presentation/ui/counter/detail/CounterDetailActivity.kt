/*
 * Shows the detail screen for one counter. The counter code and name come from the launching
 * intent, and the code is used to build a view model from a Koin scope. The layout is redrawn each
 * time the view model's counter detail value changes: a null value hides the detail panel, while a
 * non-null one fills in the service list, staff, status, queue number, customer fields and service
 * chip. Data is requested again on every onStart and on reloadFromNetwork, so coming back from the
 * history or edit-service screens refreshes the view. open is the way in and supplies both extras
 * this screen requires.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.common.adapter.Tag
import com.mivovel.counter.supervisor.common.adapter.TagServiceAdapter
import com.mivovel.counter.supervisor.presentation.ui.counter.add.AddCounterServiceActivity
import com.mivovel.counter.supervisor.presentation.ui.history.QueueHistoryActivity
import com.mivovel.counter.supervisor.util.animationScale
import com.mivovel.counter.supervisor.util.initEmptyText
import com.mivovel.counter.supervisor.util.parserColorToCodeColor
import com.mivovel.counter.supervisor.widget.TextIconView
import com.mivovel.counter.supervisor.widget.ToolbarLayout

import kotlin.properties.Delegates

import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

class CounterDetailActivity : BaseActivity() {
    /**
     * getOrCreateScope reuses an open scope with the id SCOPE if one exists, so every instance of
     * this screen shares one scope until bindScope in onCreate ties it to this activity's
     * lifecycle.
     */
    private val scope = getKoin().getOrCreateScope(SCOPE, named(SCOPE))
    /**
     * The notNull delegate throws IllegalStateException if this is read before onCreate assigns
     * it, so statusConnected and reloadFromNetwork depend on onCreate having run first.
     */
    private var viewModel: CounterDetailViewModel by Delegates.notNull()

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        // setStatusToolbar takes the printer flag first and the network flag second, which is the
        // reverse of this method's parameter order.
        findViewById<ToolbarLayout>(R.id.toolbarLayout).setStatusToolbar(printerConnected, networkConnected)
    }

    override fun reloadFromNetwork() {
        viewModel.requestCounterDetail()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_counter_detail)
        bindScope(scope)

        // The !! makes a launch without these extras throw NullPointerException, so callers should
        // go through open, which always sets both.
        val counterCode = intent.getStringExtra("com.mivovel.counter.supervisor.ARGS_COUNTER_CODE")!!
        val counterName = intent.getStringExtra("com.mivovel.counter.supervisor.ARGS_COUNTER_NAME")!!

        // The counter code is handed to the view model's constructor through parametersOf, so all
        // requests made by this screen are for that counter.
        viewModel = scope.getViewModel(this) { parametersOf(counterCode) }
        // The name from the intent shows until the first detail arrives, and then the detail's
        // counterName replaces it.
        findViewById<TextView>(R.id.tvServiceName).text = initEmptyText(counterName)

        val serviceAdapter = TagServiceAdapter()
        findViewById<RecyclerView>(R.id.recyclerChipeCounter).adapter = serviceAdapter
        findViewById<RecyclerView>(R.id.recyclerChipeCounter).layoutManager = LinearLayoutManager(this)

        // Observing with this activity as lifecycle owner means the block runs only while the
        // screen is at least started, and it stops when the screen is destroyed.
        viewModel.observableCounterDetail.observe(this) { detailWrapper ->
            if (detailWrapper != null) {
                findViewById<LinearLayout>(R.id.parentCounterDetail).visibility = View.VISIBLE
                // Each service becomes a Tag made of its priority, its name and its child service
                // names joined by ", ". For example, children A and B give "A, B", and no children
                // give an empty string.
                serviceAdapter.items = (detailWrapper.serviceList.map {
                    Tag(it.priority, it.serviceName, it.childService.joinToString {
                        it.serviceName
                    })
                }.toMutableList())

                // The whole list is redrawn because the adapter's items are replaced outright.
                serviceAdapter.notifyDataSetChanged()

                findViewById<TextView>(R.id.tvServiceName).text = initEmptyText(detailWrapper.counterName)

                findViewById<TextIconView>(R.id.tviStaffName).setTextTitle(SpannableStringBuilder().apply {
                    append(getString(R.string.counter_detail_txt_staff) + ": ")
                    // s marks where the value starts, so only the value is bold. For example, with
                    // a label "Staff: " of length 7 and a value "Ann", the span covers 7 to 10.
                    val s = length
                    append(initEmptyText(detailWrapper.staffName))
                    setSpan(StyleSpan(Typeface.BOLD), s, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                })

                // If status is true and openCloseFlag is true, the status shows on in green. If
                // status is true and openCloseFlag is false, it shows pause in orange. If status
                // is false, it shows not logged in, whatever openCloseFlag says.
                when {
                    detailWrapper.status -> {
                        if (detailWrapper.openCloseFlag) {
                            findViewById<TextView>(R.id.tvStatus).setText(R.string.counter_detail_txt_on)
                            findViewById<TextView>(R.id.tvStatus).setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.color_text_green
                                )
                            )
                        } else {
                            findViewById<TextView>(R.id.tvStatus).setText(R.string.counter_detail_txt_pause)
                            findViewById<TextView>(R.id.tvStatus).setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.color_text_oren
                                )
                            )
                        }
                    }
                    else -> {
                        findViewById<TextView>(R.id.tvStatus).setText(R.string.counter_detail_txt_not_logged_in)
                        findViewById<TextView>(R.id.tvStatus).setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.default_color_text
                            )
                        )
                    }
                }
                findViewById<TextIconView>(R.id.tviQueueNumber).setTextTitle(
                    initEmptyText(
                        detailWrapper.queueNoText
                    )
                )

                // The returned code string is passed to Color.parseColor below, which throws
                // IllegalArgumentException for a string it does not recognise as a colour.
                var colorText = parserColorToCodeColor(this, R.color.color_text)

                findViewById<TextIconView>(R.id.tviName).setTextTitle(SpannableStringBuilder().apply {
                    append(getString(R.string.counter_detail_txt_user_name) + ": ")
                    val span = ForegroundColorSpan(Color.parseColor(colorText))
                    val start = length
                    val spanStyleBold = StyleSpan(Typeface.BOLD)
                    // start and startBold hold the same offset, so the colour span and the bold
                    // span cover exactly the same range, which is the value after the label.
                    val startBold = length

                    append(initEmptyText(detailWrapper.customerName))
                    // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the span's start part of the
                    // span, while text added at its end is not.
                    setSpan(spanStyleBold, startBold, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(span, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                })
                findViewById<TextIconView>(R.id.tviCategory).setTextTitle(SpannableStringBuilder().apply {
                    append(getString(R.string.counter_detail_txt_category) + ": ")
                    val span = ForegroundColorSpan(Color.parseColor(colorText))
                    val start = length

                    val spanStyleBold = StyleSpan(Typeface.BOLD)
                    val startBold = length
                    append(initEmptyText(detailWrapper.level))
                    setSpan(spanStyleBold, startBold, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(span, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                })
                findViewById<TextIconView>(R.id.tviTime).setTextTitle(SpannableStringBuilder().apply {
                    append(getString(R.string.counter_detail_txt_service) + ": ")
                    val span = ForegroundColorSpan(Color.parseColor(colorText))
                    val start = length

                    val spanStyleBold = StyleSpan(Typeface.BOLD)
                    val startBold = length
                    append(initEmptyText(detailWrapper.time))
                    setSpan(spanStyleBold, startBold, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(span, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                })

                findViewById<TextIconView>(R.id.tviPhone).setTextTitle(initEmptyText(detailWrapper.phoneNo))
                // With an empty service name the chip is taken out of the layout entirely,
                // although its text is still set below.
                if (detailWrapper.serviceName.isEmpty()) {
                    findViewById<Chip>(R.id.chip).visibility = View.GONE
                } else {
                    findViewById<Chip>(R.id.chip).visibility = View.VISIBLE
                }
                findViewById<Chip>(R.id.chip).text = initEmptyText(detailWrapper.serviceName)
            } else {
                findViewById<LinearLayout>(R.id.parentCounterDetail).visibility = View.INVISIBLE
            }
        }

        findViewById<ImageView>(R.id.ivHistory).setOnClickListener {
            // This uses the name from the intent, not the counterName from the latest detail.
            QueueHistoryActivity.open(this, counterName, counterCode)
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }
        // animationScale returns the view, which lets the click listener be attached in the same
        // chain.
        findViewById<ImageView>(R.id.ivEditService).animationScale().setOnClickListener {
            AddCounterServiceActivity.open(this, counterCode)
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs every time the screen becomes visible, which includes the first launch and
        // each return from another screen, so it keeps the detail fresh.
        viewModel.requestCounterDetail()
    }

    companion object {
        @JvmStatic
        fun open(context: Context?, counterName: String, counterCode: String) {
            // A null context makes this do nothing.
            context?.run {
                val intent = Intent(this, CounterDetailActivity::class.java)
                intent.putExtra(
                    "com.mivovel.counter.supervisor.ARGS_COUNTER_CODE",
                    counterCode
                )
                intent.putExtra(
                    "com.mivovel.counter.supervisor.ARGS_COUNTER_NAME",
                    counterName
                )
                startActivity(intent)
            }
        }

        /**
         * This string is both the scope id and its qualifier name.
         */
        const val SCOPE = "counter_detail_scope"
    }
}
