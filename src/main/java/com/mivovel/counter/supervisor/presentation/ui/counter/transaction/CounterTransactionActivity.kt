/*
 * Shows a screen where counter services are checked on or off and given a pick order, then hands
 * the chosen transaction back to the caller. The intent carries a counter code and a service
 * wrapper. The view model is seeded with the wrapper and then asked for the counter's data. Each
 * emitted service list is rebuilt into a Groupie list: services with children become expandable
 * groups of checkbox items under a CounterBoxHolder, and the others become a single
 * CounterBoxHolder. Every check change takes or releases a number through countPriority, which
 * shares hashSetPriority across all rows, and is forwarded to viewModel.updateTransaction.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter.transaction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.common.adapter.ChildCheckBoxItem
import com.mivovel.counter.supervisor.common.adapter.SpaceLineItem
import com.mivovel.counter.supervisor.data.model.CounterServiceWrapper
import com.mivovel.counter.supervisor.data.model.ServiceListResponse
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.presentation.ui.counter.transaction.holder.CounterBoxHolder
import com.mivovel.counter.supervisor.widget.ToolbarLayout
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section
import com.xwray.groupie.groupiex.plusAssign
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope
import org.parceler.Parcels
import timber.log.Timber
import java.util.TreeSet

class CounterTransactionActivity : BaseActivity() {

    /**
     * The scope exists from construction, but bindScope in onCreate ties its lifetime to this
     * activity.
     */
    private val scope: Scope =
        getKoin().getOrCreateScope("counter_transaction_scope", TypeQualifier(CounterTransactionActivity::class))
    /**
     * Lazy, so the view model is first resolved in onCreate, after the scope has been bound.
     */
    private val viewModel: CounterTransactionViewModel by lazy {
        scope.getViewModel<CounterTransactionViewModel>(this)
    }

    /**
     * Read from the intent in onCreate and reused by reloadFromNetwork to repeat the same request.
     */
    private var counterCode: String? = null
    /**
     * Priorities currently in use across every row. It is seeded from each row's priority when the
     * list is built, grown and shrunk by countPriority, and emptied by the clear button.
     */
    internal val hashSetPriority = hashSetOf<Int>()

    companion object {
        @JvmStatic
        fun open(appCompat: AppCompatActivity?, counterCode: String?, counterService: CounterServiceWrapper) {
                appCompat?.apply {
                    var intent = Intent(this, CounterTransactionActivity::class.java)
                    intent.putExtra("com.mivovel.counter.supervisor.COUNTER_CODE", counterCode)
                    intent.putExtra("com.mivovel.counter.supervisor.ARGS_COUNTER_SERVICE_WRAPPER", Parcels.wrap(counterService))
                    startActivityForResult(intent, 8888)
                }
        }
    }

    override fun statusConnected(isNetworkConnected: Boolean, isPrinterConnected: Boolean) {
        // setStatusToolbar takes the printer flag first, so the arguments are swapped relative to
        // this method's parameters.
        findViewById<ToolbarLayout>(R.id.toolbarLayout).setStatusToolbar(isPrinterConnected, isNetworkConnected)
    }

    override fun reloadFromNetwork() {
        viewModel.requestCounterMaster(counterCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindScope(scope)
        setContentView(R.layout.activity_counter_transaction)

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }

        // Unwrapped here but only used later, when setModifyServiceList is called after the
        // observers are registered.
        val counterService: CounterServiceWrapper = Parcels.unwrap(intent.getParcelableExtra("com.mivovel.counter.supervisor.ARGS_COUNTER_SERVICE_WRAPPER"))

        // transaction
        findViewById<RecyclerView>(R.id.recyclerTransaction).layoutManager =
            LinearLayoutManager(this@CounterTransactionActivity)
        val groupieAdapter = GroupAdapter<GroupieViewHolder>()
        findViewById<RecyclerView>(R.id.recyclerTransaction).adapter = groupieAdapter
        counterCode = intent.getStringExtra("com.mivovel.counter.supervisor.COUNTER_CODE")
        // OK is enabled only while the view model reports that the transaction differs from its
        // start.
        viewModel.observableDataChange.observe(this, {
            Timber.d("btnOk: $it")
            findViewById<Button>(R.id.btnOk).isEnabled = it
        })
        viewModel.observableServiceViewState.observe(this, Observer<ViewState<List<ServiceListResponse>>>{ state ->
            if (state is ViewState.Success){
                // Each Success state rebuilds the whole list, so clearing first keeps rows from
                // being appended twice.
                groupieAdapter.clear()
                state.value?.forEachIndexed { index, row ->
                    // 1.group expandable
                    if (row.childService.isNotEmpty()) {
                        // Registering the row's stored priority makes later picks land above it;
                        // for example, stored priorities {0, 3} make the next check get 4.
                        hashSetPriority.add(row.priority)
                        // hashmap child
                        val hashMapChild = hashMapOf<String, Boolean>()
                        row.childService.map { childSubmit ->
                            hashMapChild[childSubmit.serviceCode] = childSubmit.isCheck
                        }
                        // The holder gets its own copy of the children's checked states, keyed by
                        // service code, and keeps them current through updateChild.
                        val boxHolder = CounterBoxHolder(row.serviceName, row.isCheck, row.priority, HashMap(hashMapChild))

                        // 2.child checkbox listener
                        val listChildItem = arrayListOf<ChildCheckBoxItem>()
                        row.childService.map { childService ->
                            listChildItem += ChildCheckBoxItem(
                                    childService.serviceName, childService.serviceCode, childService.isCheck,
                                    onCheckedChangeListener = {
                                        // update child
                                        boxHolder.updateChild(childService.serviceCode, it) { selectedCount ->
                                            when (selectedCount) {
                                                // The last checked child was just unchecked, so the
                                                // group's number is released; countPriority(false,
                                                // …) returns 0, which marks the group as unranked.
                                                0 -> {
                                                    boxHolder.priority = countPriority(false, boxHolder.priority)

                                                }
                                                1 -> {
                                                    // This runs only when the first child is checked
                                                    // while the group has no number yet. Dropping from
                                                    // two selected children to one keeps the existing
                                                    // priority.
                                                    if (it && boxHolder.priority == 0) {
                                                        // For example, with priorities {0, 1, 2} in use, the
                                                        // group gets 3.
                                                        boxHolder.priority = countPriority(true, boxHolder.priority)
                                                    }
                                                }
                                            }
                                            Timber.d("callback: $selectedCount")
                                        }

                                        // callback list mem transaction/ModelRequest
                                        viewModel.updateTransaction(
                                                row.serviceCode, childService.serviceCode,
                                                it, boxHolder.priority
                                        )
                                    }
                            )
                        }

                        // 2.1.update from box click with uncheck priority but still keep
                        // listener call back to model transaction
                        boxHolder.setOnChangeUpdatePriority(
                            onUpdate = { boxCode, isCheckAll, updatePriority ->
                                Timber.d("2. on change update priority: ${row.serviceCode} :: $updatePriority ,$isCheckAll")
                                viewModel.updateTransaction(
                                        row.serviceCode, boxCode, isCheckAll,
                                        updatePriority
                                )
                            }
                        )

                        // 3.add child to parent
                        groupieAdapter += ExpandableGroup(boxHolder).apply {
                            // Children show without the user having to tap to expand.
                            isExpanded = true // default is show child
                            addAll(listChildItem)
                        }

                        // 4.listener box click
                        boxHolder.setOnClickItemListener {
                            // change parent
                            row.isCheck = boxHolder.revertChange()

                            // change holder priority
                            boxHolder.priority = countPriority(row.isCheck, it)

                            // change child click
                            listChildItem.map { subItem ->
                                subItem.updateUi(row.isCheck)
                                // update to view model
                                viewModel.updateTransaction(
                                    row.serviceCode, subItem.serviceCode,
                                        row.isCheck, boxHolder.priority
                                )
                            }
                        }

                    }
                    // 5.single holder
                    else {
                        // A single service seeds the shared priority set just like a group does.
                        hashSetPriority.add(row.priority)
                        // The holder's map holds one entry keyed by the service's own code, so
                        // updateChild in the click handler can target it.
                        val counterBoxHolder = CounterBoxHolder(row.serviceName, row.isCheck, row.priority,
                                hashMapOf(row.serviceCode to row.isCheck))

                        // 6.call back change update to transaction
                        counterBoxHolder.setOnChangeUpdatePriority(
                            onUpdate = { code, check, updatePriority ->
                                Timber.d("2.change update: $code")
                                viewModel.updateTransaction(code, null, check, updatePriority)
                            }
                        )

                        // 7.add item
                        groupieAdapter += counterBoxHolder

                        // 8.single box click
                        counterBoxHolder.setOnClickItemListener {
                            // The holder's returned state becomes the row's checked flag, so the
                            // row and the holder stay in step.
                            row.isCheck = counterBoxHolder.revertChange()
                            // The old priority `it` is freed on uncheck, which yields 0. On check,
                            // a new highest-plus-one number is taken.
                            counterBoxHolder.priority = countPriority(row.isCheck, it)
                            counterBoxHolder.updateChild(row.serviceCode, row.isCheck)
                            // A null child code tells the view model this change is for a service
                            // without children.
                            viewModel.updateTransaction(row.serviceCode, null, row.isCheck, counterBoxHolder.priority)
                        }

                    }

                    // add space line except last row
                    if (index < state.value.size - 1) {
                        // A spacer goes between rows but not after the last one.
                        groupieAdapter += Section(SpaceLineItem())
                    }
                }
                Timber.d("hashSetPriority: $hashSetPriority")
            }
        })

        // load template service first
        viewModel.setModifyServiceList(counterService)
        // request modify service list with transaction
        viewModel.requestCounterMaster(counterCode)

        // clear current
        findViewById<TextView>(R.id.tvClear).setOnClickListener {
            // The view model drops its transaction changes.
            viewModel.clearTransaction()
            // Emptying the set makes the next check start again. countPriority reseeds the set
            // with 0 and returns 1.
            hashSetPriority.clear()
        }

        // btn modify click
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            // The result carries only the view model's transaction update, wrapped by Parcels.
            var intent = Intent()
            intent.putExtra("com.mivovel.counter.supervisor.SELECT_TRANSACTION_MODEL", Parcels.wrap(viewModel.getTransactionUpdate()))
            // RESULT_OK is set only here. Closing with ivClose leaves the default result.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    // checked: take the next priority above the highest in use, unchecked: release the old one
    internal fun countPriority(
        isChecked: Boolean,
        priorityOld: Int = 0
    ): Int {
        // It stays 0 on uncheck, which callers store as the holder's "no priority" value.
        var priority = 0
        // Seeding 0 keeps TreeSet.last() from throwing NoSuchElementException on an empty set, and
        // makes the first pick 1.
        if (hashSetPriority.isEmpty()) {
            hashSetPriority.add(priority)
        }
        if (isChecked) {
            // set new priority up + 1, value last it
            priority = TreeSet<Int>(hashSetPriority).last() + 1
            // Storing the new number makes the next check go one higher. For example, {0, 2, 5}
            // gives 6 and then 7.
            hashSetPriority.add(priority)
        } else {
            // remove old
            hashSetPriority.remove(priorityOld)
        }

        // When unchecking a priority that was never in the set, nothing is removed and 0 is still
        // returned.
        return priority
    }
}
