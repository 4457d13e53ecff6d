/*
 * Shows a pull-to-refresh list of counters loaded by AllCounterServiceViewModel, with a close
 * button, an add button and a tap on a row opening that counter's detail screen. The activity gets
 * or creates a Koin scope, binds it to itself in onCreate, and resolves the view model from that
 * scope on first use. Every load path (onStart, a swipe, reloadFromNetwork) first shows the
 * spinner and then calls requestAllCounterService. The LiveData observer hides the spinner for any
 * posted state, but only a Success state replaces the adapter's rows.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter.all

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.data.model.CounterResponse
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.presentation.ui.counter.add.AddCounterServiceActivity
import com.mivovel.counter.supervisor.presentation.ui.counter.detail.CounterDetailActivity
import com.mivovel.counter.supervisor.widget.EmptyDataFrameLayout
import com.mivovel.counter.supervisor.widget.ToolbarLayout

import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.TypeQualifier

import com.mivovel.counter.supervisor.R

class AllCounterServiceActivity : BaseActivity() {

    /**
     * The scope id is a fixed string, so each instance of this activity asks Koin for a scope with
     * the same id.
     */
    private val scope = getKoin().getOrCreateScope(
        "all_counter_scope",
        TypeQualifier(AllCounterServiceActivity::class)
    )

    /**
     * The first access to the view model is the observe call in onCreate, which runs after
     * bindScope, so the view model comes from a scope that is already bound.
     */
    private val viewModel: AllCounterServiceViewModel by lazy {
        scope.getViewModel<AllCounterServiceViewModel>(this)
    }

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        val toolbar = findViewById<ToolbarLayout>(R.id.toolbarLayout)
        toolbar.setStatusToolbar(printerConnected, networkConnected)
    }

    /**
     * The spinner is turned on here because only the observer turns it off, and it does so when
     * the request posts a state.
     */
    override fun reloadFromNetwork() {
        findViewById<SwipeRefreshLayout>(R.id.pullRefresh).run {
            isRefreshing = true
        }
        viewModel.requestAllCounterService()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindScope(scope)
        setContentView(R.layout.activity_all_counter_service)

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.ivAddCounterService).setOnClickListener {
            AddCounterServiceActivity.open(this, null)
        }

        val onclickItemListener: (CounterResponse) -> Unit =
            {
                CounterDetailActivity.open(this, it.counterName, it.counterCode)
            }

        val adapter = AllCounterServiceAdapter(onclickItemListener)
        findViewById<RecyclerView>(R.id.recyclerCounter).run {
            layoutManager = LinearLayoutManager(this@AllCounterServiceActivity)
            setAdapter(adapter)
        }

        findViewById<SwipeRefreshLayout>(R.id.pullRefresh).run {
            setOnRefreshListener {
                viewModel.requestAllCounterService()
            }
        }

        // For example, a Success holding three counters hides the empty text and shows three rows.
        // An empty list shows the empty text. A null value makes the size check compare null with
        // 0, which is false, so the empty text stays hidden while the adapter gets an empty list.
        viewModel.observableCounterService.observe(this, Observer {
            findViewById<SwipeRefreshLayout>(R.id.pullRefresh).run {
                isRefreshing = false
            }
            if (it is ViewState.Success) {
                findViewById<EmptyDataFrameLayout>(R.id.emptyFrame).run {
                    setEmptyText(it.value?.size == 0)
                }
                adapter.items = it.value?.toMutableList() ?: mutableListOf()
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * This runs each time the activity becomes visible, so coming back from the add or detail
     * screen loads the list again.
     */
    override fun onStart() {
        super.onStart()
        findViewById<SwipeRefreshLayout>(R.id.pullRefresh).run {
            isRefreshing = true
        }
        viewModel.requestAllCounterService()
    }

    companion object {
        @JvmStatic
        fun open(context: Context?) {
            // A null context does nothing.
            context?.run {
                this.startActivity(Intent(this, AllCounterServiceActivity::class.java))
            }
        }
    }
}
