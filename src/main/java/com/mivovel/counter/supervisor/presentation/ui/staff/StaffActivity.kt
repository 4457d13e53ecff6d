/*
 * Shows a searchable, pull-to-refresh list of staff, and tapping a row opens the detail screen for
 * that staff id. The view model is resolved from a Koin scope named SCOPE, which is created or
 * reused and then bound to this activity's lifecycle in onCreate. Search, pull-to-refresh, onStart
 * and network reload all call requestStaff with the last search text, or an empty string if there
 * is none. One observer clears the refresh spinner and, on success, replaces the adapter's items.
 */
package com.mivovel.counter.supervisor.presentation.ui.staff

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.presentation.ui.staff.detail.StaffDetailActivity
import kotlinx.android.synthetic.main.activity_staff.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

class StaffActivity : BaseActivity() {

    companion object {
        const val SCOPE = "staff_scope"

        @JvmStatic
        fun open(context: Context?) {
            context?.startActivity(Intent(context, StaffActivity::class.java))
        }
    }

    /**
     * getOrCreateScope returns the existing scope if one with this id already exists. The scope
     * must be created here, before the lazy viewModel delegate below is first read.
     */
    private val scope: Scope = getKoin().getOrCreateScope(SCOPE, named(SCOPE))
    private val viewModel: StaffViewModel by scope.viewModel(this)
    /**
     * Holds the most recent query from the search view. Until a query arrives it is null, and
     * requests send an empty string instead.
     */
    private var lastedNextSearch: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // tie the scope to this activity's lifecycle
        bindScope(scope)
        setContentView(R.layout.activity_staff)
        searchView.hintText = resources.getString(R.string.staff_txt_search_employee_name)
        ivSearch.setOnClickListener {
            searchView.visibility = View.VISIBLE
        }
        ivClose.setOnClickListener {
            finish()
        }
        recyclerStaff.layoutManager = LinearLayoutManager(this)
        val onClickItemStaffListener: (Int) -> Unit = {
            StaffDetailActivity.open(this, it)
        }
        val adapter = StaffAdapter(onClickItemStaffListener)
        recyclerStaff.adapter = adapter
        // For each debounced query, a non-null text shows the spinner and requests staff. The text
        // is stored even when it is null, so later refreshes then search with "".
        searchView.debouncingQueryTextListener(lifecycleScope, {
            it?.let {
                pullRefresh.isRefreshing = true
                viewModel.requestStaff(it)
            }
            lastedNextSearch = it
        })

        pullRefresh.setOnRefreshListener {
            viewModel.requestStaff(lastedNextSearch ?: "")
        }

        // The spinner is cleared on every emitted state, but the list and the empty text change
        // only on Success. A null staffList leaves the adapter with an empty list.
        viewModel.observableStaffViewState.observe(this@StaffActivity, Observer {
            pullRefresh.isRefreshing = false
            if (it is ViewState.Success) {
                emptyFrame.setEmptyText(it.value?.staffList?.size == 0)
                val data = it.value?.staffList?.toMutableList() ?: mutableListOf()
                adapter.items = data
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible, for example when returning from the
        // detail screen. The list is therefore reloaded with the last query on every return.
        pullRefresh.isRefreshing = true
        viewModel.requestStaff(lastedNextSearch ?: "")
    }

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        // Note that setStatusToolbar takes the flags in printer, network order, the reverse of
        // this method's parameters.
        toolbarLayout.setStatusToolbar(printerConnected, networkConnected)
    }

    override fun reloadFromNetwork() {
        // Repeats the current query with the spinner shown, the same as a manual pull-to-refresh.
        pullRefresh.isRefreshing = true
        viewModel.requestStaff(lastedNextSearch ?: "")
    }

}
