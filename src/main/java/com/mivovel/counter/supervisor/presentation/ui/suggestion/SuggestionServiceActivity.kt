/*
 * Shows a list of suggestion services, each with an on/off switch, using a view model taken from a
 * Koin scope. The list is requested again in onStart, on pull-to-refresh and whenever BaseActivity
 * calls reloadFromNetwork. Each value the view model's observable emits stops the refresh spinner,
 * sets the empty-state text and replaces the adapter's list. Switch toggles go back to the view
 * model as code and status pairs. Tapping a row's more link opens the detail screen with that
 * row's title and description.
 */
package com.mivovel.counter.supervisor.presentation.ui.suggestion

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.widget.EmptyDataFrameLayout
import com.mivovel.counter.supervisor.widget.ToolbarLayout
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.TypeQualifier

class SuggestionServiceActivity : BaseActivity() {

    /**
     * The scope id is fixed, so getOrCreateScope hands back the existing scope while it is still
     * open rather than making a new one.
     */
    private val scope = getKoin().getOrCreateScope("suggestion_service", TypeQualifier(SuggestionServiceActivity::class))
    /**
     * Lazy, so the view model is first resolved at the observe call below, after bindScope has
     * tied the scope to this activity's lifecycle.
     */
    private val viewModel by lazy { scope.getViewModel<SuggestionServiceViewModel>(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindScope(scope)
        setContentView(R.layout.activity_suggestion_service)

        // Starts in the empty state; true is what the observer passes below for an empty list.
        findViewById<EmptyDataFrameLayout>(R.id.emptyFrame).setEmptyText(true)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { finish() }

        val adapter = SuggestionServiceAdapter()
        val recyclerSuggestion = findViewById<RecyclerView>(R.id.recyclerSuggestion)
        recyclerSuggestion.layoutManager = LinearLayoutManager(this)
        recyclerSuggestion.adapter = adapter

        // The spinner is stopped on every emission, null included. A null value only changes the
        // empty text and leaves the current rows in place.
        viewModel.observableSuggestionService.observe(this, Observer {
            findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = false
            if (it != null) {
                findViewById<EmptyDataFrameLayout>(R.id.emptyFrame).setEmptyText(it.lstSuggestionService.isEmpty())
                // The whole list is swapped, so every row is rebound; going from 3 items to 0
                // clears all rows while the empty text shows.
                adapter.items = it.lstSuggestionService
                adapter.notifyDataSetChanged()
            } else {
                findViewById<EmptyDataFrameLayout>(R.id.emptyFrame).setEmptyText(false)
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.pullRefresh).setOnRefreshListener {
            viewModel.requestSuggestionService()
        }

        adapter.onClickItemListener = {
            SuggestionServiceDetailActivity.open(this, it.suggestionTitle, it.suggestionDesc)
        }

        // Only the view model is told here; the adapter's items keep their old status until the
        // next emission replaces them.
        adapter.onCheckedChangeListener = { code, status ->
            viewModel.updateStatusSuggestionService(code, status)
        }
    }

    /**
     * Requesting here reloads every time the screen becomes visible again, such as on returning
     * from the detail screen.
     */
    override fun onStart() {
        super.onStart()
        viewModel.requestSuggestionService()
    }

    /**
     * setStatusToolbar takes the printer status first and the network status second.
     */
    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        findViewById<ToolbarLayout>(R.id.toolbarLayout).setStatusToolbar(printerConnected, networkConnected)
    }

    override fun reloadFromNetwork() {
        viewModel.requestSuggestionService()
    }

    companion object {
        /**
         * A null context makes this do nothing.
         */
        fun open(context: Context?) {
            context?.startActivity(Intent(context, SuggestionServiceActivity::class.java))
        }
    }

}
