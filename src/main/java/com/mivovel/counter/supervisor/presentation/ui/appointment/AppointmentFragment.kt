/*
 * Shows the appointment queue in a list with sticky headers, can filter it by a typed queue
 * number, and reacts to network changes. A view model, taken from a Koin scope bound to this
 * fragment, is asked for data on start, on each search text, on pull to refresh and on reconnect.
 * Its Success state fills the adapter, and any state stops the refresh spinner. The last search
 * text is kept so that refreshes and reconnects repeat the same filter. Network status arrives as
 * EventBus events, received only between onStart and onStop.
 */
package com.mivovel.counter.supervisor.presentation.ui.appointment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseFragment
import com.mivovel.counter.supervisor.data.model.ToolbarStatus
import com.mivovel.counter.supervisor.presentation.ui.appointment.search.SearchAppointmentResultActivity
import com.mivovel.counter.supervisor.presentation.ui.dialog.DateDialog
import com.mivovel.counter.supervisor.widget.EmptyDataFrameLayout
import com.mivovel.counter.supervisor.widget.SearchView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 * Use the [AppointmentFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AppointmentFragment : BaseFragment() {

    /**
     * Scope id and qualifier are both SCOPE, so an existing scope with this id is reused rather
     * than a second one created.
     */
    private val scope = getKoin().getOrCreateScope(SCOPE, named(SCOPE))
    /**
     * Lazy, so the view model is first resolved in onViewCreated, after bindScope has run in
     * onCreate.
     */
    private val viewModel by lazy { scope.getViewModel<AppointmentViewModel>(this) }
    /**
     * Starts true so the first connected event does not fetch again; only a disconnected event
     * sets it false, which lets the next connected event fetch once.
     */
    private val fetchedOnce = AtomicBoolean(true)
    /**
     * Last text from the search view, possibly null; null or empty means no filter and turns
     * headers on.
     */
    private var lastedNextSearch: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ties the Koin scope to this fragment's lifecycle so it is closed along with the
        // fragment.
        bindScope(scope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_appointment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = AppointmentAdapter()
        view.findViewById<RecyclerView>(R.id.rvService).layoutManager = LinearLayoutManager(context)
        val sticky = StickyRecyclerHeadersDecoration(adapter)
        view.findViewById<RecyclerView>(R.id.rvService).addItemDecoration(sticky)
        view.findViewById<RecyclerView>(R.id.rvService).adapter = adapter
        // Every state clears the spinner, but only Success changes the list, so after a Fail the
        // old rows stay on screen.
        viewModel.observableQueueAppointViewState.observe(viewLifecycleOwner, Observer { state ->
            view.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = false
            when (state) {
                is AppointmentViewState.Success -> {
                    requireView().findViewById<EmptyDataFrameLayout>(R.id.emptyFrame).setEmptyText(state.queueList.isEmpty())
                    // Headers show only for the unfiltered list: a lastedNextSearch of null or ""
                    // gives true, and "12" gives false.
                    adapter.isShowHeader = lastedNextSearch.let { it.isNullOrEmpty() }
                    Timber.d("show header: ${lastedNextSearch.let { it.isNullOrEmpty() }}")
                    adapter.items.clear()
                    adapter.items = state.queueList.toMutableList()
                    // Cached header views are dropped before the data change so they are rebuilt
                    // from the new items.
                    sticky.invalidateHeaders()
                    adapter.notifyDataSetChanged()
                }
            }
        })

        view.findViewById<SearchView>(R.id.searchView).hintText =
            resources.getString(
                R.string.appointment_txt_search_queue_number
            )
        view.findViewById<ImageView>(R.id.ivSearch).setOnClickListener {
            view.findViewById<SearchView>(R.id.searchView).visibility = View.VISIBLE
        }
        // The spinner starts on because onStart requests data right after this; the observer turns
        // it off when a state arrives.
        view.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = true
        // A null text stores null without fetching; any non-null text, even "", restarts the
        // spinner and requests with that text.
        view.findViewById<SearchView>(R.id.searchView).debouncingQueryTextListener(lifecycleScope) { nextText ->
            nextText?.let { text ->
                view.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = true
                viewModel.requestQueueAppointment(text)
            }
            Timber.d("next text: $nextText")
            lastedNextSearch = nextText
        }
        view.findViewById<ImageView>(R.id.ivCalendar).setOnClickListener {
            // A picked date opens the search result screen instead of filtering this list.
            DateDialog(itemClickListener = { date ->
                SearchAppointmentResultActivity.open(context, date)
            }).show(childFragmentManager, "date_dialog")
        }
        view.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).setOnRefreshListener {
            // Repeats the last search, or the unfiltered query "" when none was typed.
            viewModel.requestQueueAppointment(lastedNextSearch.orEmpty())
        }
    }

    /**
     * Uses requireView, so it relies on events arriving only while registered, between onStart and
     * onStop, when the view exists.
     */
    @Subscribe
    fun observableToolbarStatus(toolbarStatus: ToolbarStatus) {
        if (toolbarStatus.networkConnected) {
            requireView().findViewById<LinearLayout>(R.id.parentNetwork).visibility = View.GONE
            // Fetches only on the first connected event after a disconnect: false to true succeeds
            // once, and later connected events find true and skip.
            if (fetchedOnce.compareAndSet(false, true)) {
                viewModel.requestQueueAppointment(lastedNextSearch.orEmpty())
            }
            requireView().findViewById<RecyclerView>(R.id.rvService).visibility = View.VISIBLE
        } else {
            // Arms the refetch for when the connection returns.
            fetchedOnce.set(false)
            requireView().findViewById<RecyclerView>(R.id.rvService).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = false
            requireView().findViewById<LinearLayout>(R.id.parentNetwork).visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        // Requests on every start, so the list is reloaded each time this screen becomes visible
        // again.
        viewModel.requestQueueAppointment(lastedNextSearch.orEmpty())
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // Matches the register call in onStart so no network events reach a stopped fragment.
        EventBus.getDefault().unregister(this)
    }

    companion object {

        /**
         * Used as both the Koin scope id and its qualifier name.
         */
        const val SCOPE = "appointment_scope"

        @JvmStatic
        fun newInstance() = AppointmentFragment()
    }
}
