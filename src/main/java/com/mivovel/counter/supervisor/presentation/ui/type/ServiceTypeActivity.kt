/*
 * Shows service types grouped by queue line prefix in a RecyclerView and lets the user switch each
 * service's status on or off. The activity gets its ServiceTypeViewModel from a named Koin scope.
 * It requests data on create, on pull-to-refresh and on network reload. Each Success view state
 * rebuilds the whole Groupie adapter. Toggles from parent items and child boxes both go through
 * onChangeUpdateStatus to requestUpdateServiceTypeStatus.
 */
package com.mivovel.counter.supervisor.presentation.ui.type

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.common.adapter.SpaceLineItem
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.presentation.ui.type.viewholder.ServiceTypeBox
import com.mivovel.counter.supervisor.presentation.ui.type.viewholder.ServiceTypeHeaderItem
import com.mivovel.counter.supervisor.presentation.ui.type.viewholder.ServiceTypeItem
import com.mivovel.counter.supervisor.presentation.ui.type.viewholder.ServiceTypeTextEmpty
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section
import com.xwray.groupie.groupiex.plusAssign
import kotlinx.android.synthetic.main.activity_service_type.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import timber.log.Timber

class ServiceTypeActivity : BaseActivity() {

    companion object {

        const val SCOPE = "service_group_scope"

        @JvmStatic
        fun open(context: Context?) {
            // A null context starts nothing.
            context?.apply { startActivity(Intent(this, ServiceTypeActivity::class.java)) }
        }
    }

    /**
     * SCOPE is used as both the scope id and its qualifier, so getOrCreateScope hands back the
     * existing scope when one with that id is already open.
     */
    private val scope: Scope = getKoin().getOrCreateScope(SCOPE, named(SCOPE))

    /**
     * Lazy, so the view model is resolved only on first use, once the activity can act as its
     * owner.
     */
    private val viewModel: ServiceTypeViewModel by lazy {
        scope.getViewModel<ServiceTypeViewModel>(this)
    }

    private val groupAdapter = GroupAdapter<GroupieViewHolder>()

    /**
     * Shared by every child box and parent item, and each call sends one status update for the
     * given service code.
     */
    val onChangeUpdateStatus: (serviceCode: String, status: Boolean) -> Unit = { serviceCode, status ->
        Timber.d("onClickItemServiceType: $serviceCode $status")
        viewModel.requestUpdateServiceTypeStatus(serviceCode, status)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_service_type)

        // Ties the Koin scope to this activity's lifecycle so it is closed when the activity is
        // destroyed.
        bindScope(scope)

        ivClose.setOnClickListener { finish() }

        recyclerServiceType.layoutManager = LinearLayoutManager(this)

        recyclerServiceType.adapter = groupAdapter

        // request data
        viewModel.requestServiceType()

        // The observer is added after the first request, and LiveData still hands it the latest
        // value, so a quick result is not lost.
        viewModel.observableServiceTypeViewState.observe(this, Observer { viewState ->
            when (viewState) {
                is ViewState.Loading -> Timber.d("Loading Currenttime: ${System.currentTimeMillis()}")
                is ViewState.Success -> {
                    // show the empty text only when an empty group list is returned
                    emptyFrame.setEmptyText(viewState.value?.groupServiceType?.size == 0)

                    // The list is rebuilt from scratch on every success, so a refresh never stacks
                    // a second copy of the sections.
                    groupAdapter.clear()
                    // Each group becomes one section with a divider after every group but the
                    // last: with three groups, dividers follow index 0 and index 1 only.
                    viewState.value?.groupServiceType?.forEachIndexed { index, data ->
                        // header item
                        val header = ServiceTypeHeaderItem(data.queueLinePrefix)
                        val section = Section(header)
                        // group service item here
                        if (data.serviceList.isNotEmpty()) {
                            data.serviceList.forEach { item ->
                                run {
                                    // parent item
                                    val parentItem = ServiceTypeItem(item)

                                    // child item
                                    val childBoxes = item.childService.map {
                                        // Each child box starts from its own status, and its
                                        // toggles go through the same update callback the parent
                                        // uses.
                                        ServiceTypeBox(it, it.status, onChangeUpdateStatus)
                                    }
                                    // section here
                                    section.add(parentItem)
                                    // Child boxes sit right after their parent in the same
                                    // section, so they render as its sub-rows.
                                    section.addAll(childBoxes)

                                    // listen event here
                                    parentItem.setOnClickItemServiceType { serviceCode, status ->
                                        run {
                                            // A parent click first pushes the parent's current
                                            // status onto all of its child boxes, then reports the
                                            // parent's code and status once.
                                            childBoxes.forEach { child -> child.update(parentItem.status) }
                                            onChangeUpdateStatus(serviceCode, status)
                                        }
                                    }
                                }
                            }
                        } else {
                            // A group with no services still shows its header, followed by a
                            // placeholder row.
                            val headerEmpty = ServiceTypeTextEmpty()
                            section.add(headerEmpty)
                        }
                        // add section
                        groupAdapter += section
                        // section divider
                        if (index < viewState.value!!.groupServiceType.size - 1) groupAdapter += SpaceLineItem()
                    }
                    // The refresh spinner stops on both Success and Fail, but Loading leaves it
                    // running.
                    pullRefresh.isRefreshing = false
                }
                is ViewState.Fail -> pullRefresh.isRefreshing = false
            }
        })

        // Pulling to refresh re-requests the list, and the observer above redraws it.
        pullRefresh.setOnRefreshListener { viewModel.requestServiceType() }
    }

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        // The toolbar takes the flags in the opposite order, with the printer status first.
        toolbarLayout.setStatusToolbar(printerConnected, networkConnected)
    }

    override fun reloadFromNetwork() {
        // Reloads the list when the base activity reports a network reload.
        viewModel.requestServiceType()
    }

}
