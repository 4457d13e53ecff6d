/*
 * Shows the service list in a pull-to-refresh RecyclerView filtered by the search text, and opens
 * a counter detail screen when a card is tapped. The view model comes from a Koin scope bound to
 * the fragment, and its observableCounter LiveData feeds the adapter and ends the spinner.
 * Requests go through requestServiceList with the last query on start, search, pull-to-refresh and
 * reconnect. Network state arrives as ToolbarStatus events on EventBus, registered in onStart and
 * unregistered in onStop.
 */
package com.mivovel.counter.supervisor.presentation.ui.service

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseFragment
import com.mivovel.counter.supervisor.data.model.ToolbarStatus
import com.mivovel.counter.supervisor.presentation.ui.counter.detail.CounterDetailActivity
import com.mivovel.counter.supervisor.widget.EmptyDataFrameLayout
import com.mivovel.counter.supervisor.widget.SearchView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import java.util.concurrent.atomic.AtomicBoolean

class ServiceFragment : BaseFragment() {
    companion object {
        @JvmStatic fun newInstance() = ServiceFragment()
    }
    /**
     * Last query from the search box; null until one arrives, and reused by start, pull-to-refresh
     * and reconnect requests.
     */
    private var lastedNextSearch: String? = null
    private val serviceScope = getKoin().getOrCreateScope("serviceScope", named("service_scope"))
    private val viewModel: ServiceViewModel by serviceScope.viewModel(this)
    /**
     * Starts true, so a connected event on its own triggers no fetch; a disconnect sets it false
     * and the next connected event fetches once.
     */
    private val fetchedOnce = AtomicBoolean(true)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ties the Koin scope to this fragment's lifecycle so the scope is closed along with it.
        bindScope(serviceScope)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_service, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adapter = ServiceAdapter { name ,code ->
            CounterDetailActivity.open(context,name,code)
        }

        with(requireView().findViewById<RecyclerView>(R.id.rvService)) {
            layoutManager = LinearLayoutManager(this@ServiceFragment.context)
            this.adapter = adapter
        }
        // The spinner shows until the first list emission; the observer below turns it off on each
        // result, empty or not.
        requireView().findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = true
        viewModel.observableCounter.observe(viewLifecycleOwner, {
            requireView().findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = false
            requireView().findViewById<EmptyDataFrameLayout>(R.id.emptyFrame).setEmptyText(it.isEmpty())
            adapter.items = it
            adapter.notifyDataSetChanged()
        })


        requireView().findViewById<SearchView>(R.id.searchView).apply {
            hintText =  this@ServiceFragment.resources.getString(R.string.service_txt_search_service)
            requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener {
                requireView().findViewById<SearchView>(R.id.searchView).visibility = View.VISIBLE
            }
            // A non-null query shows the spinner and requests a filtered list; a null one triggers
            // no request but still overwrites the saved query.
            debouncingQueryTextListener(lifecycleScope) {
                it?.let {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = true
                    viewModel.requestServiceList(it)
                }
                lastedNextSearch = it
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.pullRefresh).setOnRefreshListener { viewModel.requestServiceList(lastedNextSearch) }

        val layoutManager = LinearLayoutManager(context)
        with(requireView().findViewById<RecyclerView>(R.id.rvService))
        {
            this.layoutManager = layoutManager
        }
    }


    @Subscribe
    fun observableToolbarStatus(toolbarStatus: ToolbarStatus) {
        if (toolbarStatus.networkConnected) {
            requireView().findViewById<LinearLayout>(R.id.parentNetwork).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvService).visibility = View.VISIBLE
            if (fetchedOnce.compareAndSet(false, true))
                viewModel.requestServiceList(lastedNextSearch)
        } else {
            // The spinner is stopped so it does not keep running behind the offline notice.
            fetchedOnce.set(false)
            requireView().findViewById<RecyclerView>(R.id.rvService).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = false
            requireView().findViewById<LinearLayout>(R.id.parentNetwork).visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        // Requests the list on every start, before subscribing to events, so the list is refreshed
        // each time the fragment starts.
        viewModel.requestServiceList(lastedNextSearch)
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
