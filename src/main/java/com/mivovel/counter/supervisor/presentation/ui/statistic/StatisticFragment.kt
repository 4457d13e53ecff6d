/*
 * Shows the statistics screen: a header with queue counts and the last update time, the user's
 * branch and name from the stored login, and a two-column grid of service categories under a bold
 * count label. All views are wired in onActivityCreated, which observes three view-model streams
 * resolved from a Koin scope that is created with the fragment and bound in onCreate. Tapping a
 * category opens the counter screen, and a confirm-notification event shows a dialog whose close
 * leads to appointments. Network status arrives over EventBus only between onStart and onStop, and
 * it swaps the content for a disconnected panel.
 */
package com.mivovel.counter.supervisor.presentation.ui.statistic

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseFragment
import com.mivovel.counter.supervisor.data.model.ToolbarStatus
import com.mivovel.counter.supervisor.presentation.ui.counter.CounterActivity
import com.mivovel.counter.supervisor.presentation.ui.dialog.NotificationConfirmDialog
import com.mivovel.counter.supervisor.presentation.ui.generate.InformationCueCardActivity
import com.mivovel.counter.supervisor.presentation.ui.main.MainActivity
import com.mivovel.counter.supervisor.util.LocalPreferences
import com.mivovel.counter.supervisor.util.initEmptyText
import com.mivovel.counter.supervisor.util.localDate
import com.mivovel.counter.supervisor.widget.HeaderStatisticView
import com.mivovel.counter.supervisor.widget.TextIconView
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named
import timber.log.Timber

class StatisticFragment : BaseFragment() {

    /**
     * Looks up the scope by the fixed SCOPE id, or creates it, so every instance of this fragment
     * resolves from the same scope while it is open.
     */
    private val statisticScope = getKoin().getOrCreateScope(
            StatisticFragment.SCOPE,
            named(StatisticFragment.SCOPE)
    )

    /**
     * Lazy, so the view model is first resolved from statisticScope when onActivityCreated starts
     * observing it.
     */
    private val viewModel: StatisticViewModel by lazy {
        statisticScope.getViewModel<StatisticViewModel>(this, StatisticViewModel::class)
    }

    private val fetchedOnce = AtomicBoolean(true)

    /**
     * Opens the counter screen for a tapped card, passing that card's category name and service
     * code.
     */
    private val callbackOnClickItem : (String, String) -> Unit = { categoryName, serviceCode ->
        CounterActivity.open(
            context = context,
            serviceName = categoryName,
            serviceCode = serviceCode
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_statistic, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ties the scope to this fragment's lifecycle, so Koin closes it when the fragment is
        // destroyed.
        bindScope(statisticScope)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val rvCategory = requireView().findViewById<RecyclerView>(R.id.rvCategory)
        with(rvCategory) {
            layoutManager = GridLayoutManager(this@StatisticFragment.context, 2)
        }

        val adapter = CategoryServiceAdapter(callbackOnClickItem)
        requireView().findViewById<RecyclerView>(R.id.rvCategory)
                .adapter = adapter
        // Needs a stored login; the !! throws if there is none.
        val login = LocalPreferences(context).getLogin()!!

        requireView().findViewById<TextIconView>(R.id.tviBranch)
                .setTextTitle(initEmptyText(login.location))
        requireView().findViewById<TextIconView>(R.id.tviName)
                .setTextTitle(initEmptyText(login.name))
        requireView().findViewById<TextIconView>(R.id.tvCategory).apply {
            // Until the data stream emits, the label shows a bold zero.
            setTextTitle(
                    SpannableStringBuilder().apply {
                        append("${getString(R.string.statistic_txt_category_service)}: ")
                        val mark = 0
                        // Arguments run left to right, so the start is the length before the
                        // number is appended and the end is the length after it, which makes only
                        // the number bold.
                        setSpan(StyleSpan(Typeface.BOLD),
                                length,
                                append("${mark}").length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
            )
        }

        // Only the Header state is handled here; any other state on this stream is ignored.
        viewModel.observableServiceStateView.observe(viewLifecycleOwner, Observer { response ->
            when (response) {
                is ServiceStateView.Header -> {
                    requireView().findViewById<HeaderStatisticView>(R.id.headerStatistic).setData(
                        currentQueueMobile = response.amountQueue,
                        currentQueue = response.amountCurrent,
                        currentQueueAppointment = response.amountAppointment
                    )
                    // Joins the date label, the date formatted as day, short month and year, the
                    // time label and the raw time string.
                    requireView().findViewById<HeaderStatisticView>(R.id.headerStatistic).setLastDate(
                        (getString(R.string.statistic_txt_data_information) + " " + response.date.localDate(patternTo = "d MMM yyyy") + " " + getString(R.string.statistic_txt_time) + ": " + response.time)
                    )
                }
            }
        })

        viewModel.observableDataStateView.observe(viewLifecycleOwner, Observer { response ->
            when (response) {
                is ServiceStateView.Data -> {
                    requireView().findViewById<TextIconView>(R.id.tvCategory).apply {
                        setTextTitle(
                                SpannableStringBuilder().apply {
                                    append("${getString(R.string.statistic_txt_category_service)}: ")
                                    val mark = response.value.size.toString()
                                    // The bold count is the number of categories in the list, so
                                    // the label and the grid always come from the same list.
                                    setSpan(StyleSpan(Typeface.BOLD),
                                            length,
                                            append(mark).length,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                        )
                    }
                    // An empty list empties the cards too, so they always match the label.
                    adapter.items = response.value
                    adapter.notifyDataSetChanged()
                }
            }
        })

        viewModel.observableNotificationConfirm.observe(viewLifecycleOwner, Observer {
            // The tag is the notification's string form, so different notifications get different
            // tags.
            NotificationConfirmDialog(
                confirmNotification = it,
                onClickCloseListener = {
                    (activity as? MainActivity)?.run {
                        // Navigation happens only when the host is MainActivity; in any other
                        // host, closing the dialog does nothing more.
                        navigationAppointment()
                    }
                }
            ).show(childFragmentManager, "$it")
        })

        requireView().findViewById<LinearLayout>(R.id.vgGenerateQueue)
            .setOnClickListener {
                InformationCueCardActivity.open(context)
            }
    }

    /**
     * status is a View visibility value that goes to the list and the header, while the network
     * panel gets the opposite: GONE shows the panel, and any other value hides it.
     */
    private fun showUiNetworkDisconnect(status: Int) {
        requireView().findViewById<LinearLayout>(R.id.parentRecyclerView)
            .visibility = status
        requireView().findViewById<HeaderStatisticView>(R.id.headerStatistic)
            .visibility = status
        when (status) {
            View.GONE -> requireView().findViewById<LinearLayout>(R.id.parentNetwork).visibility = View.VISIBLE
            else -> requireView().findViewById<LinearLayout>(R.id.parentNetwork).visibility = View.GONE
        }
    }

    @Subscribe
    fun observableToolbarStatus(toolbarStatus: ToolbarStatus) {
        Timber.d(toolbarStatus.toString())
        // Connected keeps the content visible; disconnected hides the content and shows the
        // network panel.
        showUiNetworkDisconnect(if (toolbarStatus.networkConnected) View.VISIBLE else View.GONE)
        // A disconnect clears the flag, and the next connected event sets it back to true.
        if (toolbarStatus.networkConnected) fetchedOnce.compareAndSet(false, true) else fetchedOnce.set(false)
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means toolbar events arrive only while the
        // view exists, so requireView in the handler has a view to return.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Used as both the scope id and its qualifier name.
         */
        const val SCOPE = "STATISTIC_SCOPE"
        @JvmStatic
        fun newInstance() = StatisticFragment().apply {
        }
    }
}
