/*
 * Screen listing the queue history of one counter, whose code and name arrive as intent extras set
 * by open. onCreate connects a sticky-header list to the view model's LiveData and starts an
 * unfiltered load. The search box, pull-to-refresh and reloadFromNetwork reissue the same request.
 * Each reply stops the refresh spinner, switches the empty view and replaces the adapter's whole
 * list. The last search text is kept so that refreshes repeat the current filter.
 */
package com.mivovel.counter.supervisor.presentation.ui.history

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.data.model.QueueHistoryResponse
import com.mivovel.counter.supervisor.presentation.ui.detail.history.QueueDetailActivity
import com.mivovel.counter.supervisor.presentation.ui.dialog.QueueHistoryDialog
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import kotlinx.android.synthetic.main.activity_queue_history.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import timber.log.Timber

class QueueHistoryActivity : BaseActivity() {

    private var counterCode: String? = null
    /**
     * Last text passed by the search listener, possibly null. Refreshes send an empty query when
     * it is null.
     */
    private var lastedNextSearch: String? = null
    /**
     * Looked up or created by a fixed id and qualifier, so the view model comes from that shared
     * scope. bindScope in onCreate ties the scope to this activity's lifecycle.
     */
    private val scope = getKoin().getOrCreateScope(SCOPE, named(SCOPE))
    private val viewModel: QueueHistoryViewModel by scope.viewModel(this)
    /**
     * Transfer rows open the detail screen. Other rows open the transfers dialog only when they
     * have transfers, so tapping a row with none does nothing.
     */
    private val itemClickQueueHistoryCallback: (QueueHistoryResponse, Boolean) -> Unit = { queueHistory, isTransfer ->
        if (isTransfer) {
            QueueDetailActivity.open(this, queueHistory)
        } else if (queueHistory.transfers.isNotEmpty()) {
            QueueHistoryDialog(queueHistory).show(supportFragmentManager, "QueueHistoryDialog")
        }
    }

    companion object {
        const val SCOPE = "queue_history_scope"
        @JvmStatic
        fun open(context: Context?, counterName: String, counterCode: String) {
            // A null context makes this call do nothing.
            context?.apply {
                val intent = Intent(this, QueueHistoryActivity::class.java)
                intent.putExtra("com.mivovel.counter.supervisor.ARGS_COUNTER_CODE", counterCode)
                intent.putExtra("com.mivovel.counter.supervisor.ARGS_COUNTER_NAME", counterName)
                startActivity(intent)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindScope(scope)
        setContentView(R.layout.activity_queue_history)
        ivClose.setOnClickListener {
            finish()
        }
        this.counterCode = intent.getStringExtra("com.mivovel.counter.supervisor.ARGS_COUNTER_CODE")
        // Asserted non-null, so starting this screen without the name extra throws. counterCode is
        // likewise force-unwrapped at each request.
        val counterName = intent.getStringExtra("com.mivovel.counter.supervisor.ARGS_COUNTER_NAME")!!
        tvTitle.text = resources.getString(R.string.queue_history_txt_history) + counterName

        //Adapter
        val adapter = QueueHistoryAdapter(itemClickQueueHistoryCallback)
        recyclerQueueHistory.layoutManager = LinearLayoutManager(this)
        recyclerQueueHistory.adapter = adapter
        //Header
        val headersDecor = StickyRecyclerHeadersDecoration(adapter)
        recyclerQueueHistory.addItemDecoration(headersDecor)

        viewModel.observableQueueHistory.observe(this, Observer {
            pullRefresh.isRefreshing = false
            it?.let { queueHistoryWrapper ->
                Timber.d("data: ${queueHistoryWrapper.queueHistory.size} $queueHistoryWrapper")
                emptyFrame.setEmptyText(queueHistoryWrapper.queueHistory.size == 0)
                adapter.queueHistory = queueHistoryWrapper.queueHistory
                // Refreshes the whole list, because a new reply, for example after a search, may
                // differ anywhere.
                adapter.notifyDataSetChanged()
            }
        })
        pullRefresh.isRefreshing = true
        viewModel.requestQueueHistory(counterCode!!, "")

        searchView.hintText = resources.getString(R.string.queue_history_txt_search_queue_number)
        ivSearch.setOnClickListener {
            searchView.visibility = View.VISIBLE
        }
        // Each query updates lastedNextSearch, null included, but only a non-null query sends a
        // request. For example, after the query "12", later refreshes also send "12".
        searchView.debouncingQueryTextListener(this.lifecycleScope) { query ->
            query?.let {
                pullRefresh.isRefreshing = true
                viewModel.requestQueueHistory(counterCode!!, it)
            }
            lastedNextSearch = query
        }
        pullRefresh.apply {
            setOnRefreshListener {
                // The swipe already shows the spinner, and the observer hides it when the reply
                // arrives.
                viewModel.requestQueueHistory(counterCode!!, lastedNextSearch ?: "")
            }
        }
    }

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        toolbarLayout.setStatusToolbar(printerConnected, networkConnected)
    }

    override fun reloadFromNetwork() {
        // Repeats the current filter, the same as pull-to-refresh, but does not show the spinner
        // first.
        viewModel.requestQueueHistory(counterCode!!, lastedNextSearch ?: "")
    }

}
