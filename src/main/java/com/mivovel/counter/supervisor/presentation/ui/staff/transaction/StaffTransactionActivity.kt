/*
 * Shows a staff member's services as a checkable list and returns the edited selection to the
 * caller. open starts the screen for a result, passing a staff id and a parceled wrapper. onCreate
 * reads both, seeds the view model with the wrapper and requests the service master for that staff
 * id. Each Success rebuilds the adapter: services with children become expanded groups whose
 * parent and child boxes stay in step, others become single sections, and every check change goes
 * to updateTransaction. The OK button's enabled state follows observableDataChange, and pressing
 * it returns getTransactionUpdate.
 */
package com.mivovel.counter.supervisor.presentation.ui.staff.transaction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.common.adapter.ChildCheckBoxItem
import com.mivovel.counter.supervisor.common.adapter.SpaceLineItem
import com.mivovel.counter.supervisor.common.adapter.TransactionItem
import com.mivovel.counter.supervisor.data.model.StaffServiceWrapper
import com.mivovel.counter.supervisor.data.vo.ViewState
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
import org.parceler.Parcels
import timber.log.Timber
import kotlin.properties.Delegates

class StaffTransactionActivity : BaseActivity(){
    /**
     * Assigned in onCreate and read again by reloadFromNetwork; the notNull delegate throws if it
     * is read before that assignment.
     */
    private var staffId: Int by Delegates.notNull()

    /**
     * The id and qualifier are fixed, so an already open scope with this id is reused rather than
     * created again.
     */
    private val scope = getKoin().getOrCreateScope("staff_transaction_scope", TypeQualifier(StaffTransactionActivity::class))
    /**
     * Lazy so the first access, in onCreate, comes after bindScope has tied the scope to this
     * activity.
     */
    private val viewModel by lazy { scope.getViewModel<StaffTransactionViewModel>(this@StaffTransactionActivity) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindScope(scope)
        setContentView(R.layout.activity_staff_transaction)

        // Falls back to -1 when the extra is absent, and that value is still sent to
        // requestServiceMaster.
        staffId = intent.getIntExtra("com.mivovel.counter.supervisor.ARGS_STAFF_ID", -1)
        val staffServiceWrapper: StaffServiceWrapper? = Parcels.unwrap(intent.getParcelableExtra("com.mivovel.counter.supervisor.ARGS_STAFF_SERVICE_WRAPPER"))
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerTransaction)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val  serviceAdapter = GroupAdapter<GroupieViewHolder>()
        recyclerView.adapter = serviceAdapter
        // Row clicks are only logged here; check changes are handled by the listeners set on each
        // item below.
        serviceAdapter.setOnItemClickListener { item, view ->
            if (item is TransactionItem) {
                Timber.d("TransactionItem")
            } else if (item is ChildCheckBoxItem) {
                Timber.d("ChildCheckBoxItem ")
            }
        }
        viewModel.getServiceMasterViewState().observe(this) {
            when(it) {
                is ViewState.Success -> {
                    val parentView = findViewById<LinearLayout>(R.id.parentView)
                    parentView.visibility = View.VISIBLE
                    // Clearing first keeps a later Success, such as one after reloadFromNetwork,
                    // from appending a second copy of every row.
                    serviceAdapter.clear()
                    it.value?.services?.let {
                        for (index in 0 until it.size) {
                            val serviceMaster = it[index]
                            if (serviceMaster.childService.isNotEmpty()) {
                                // Maps each child's serviceCode to its check state so the parent
                                // row can track them; if two children share a code, associate
                                // keeps the later one.
                                HashMap(serviceMaster.childService
                                    .associate { it.serviceCode to it.isCheck })
                                    .let { map ->
                                        //Update check status for first layer
                                        val parentView = TransactionItem(serviceMaster.serviceName, serviceMaster.isCheck, null, childCheckStatus = map)
                                        val childViewList = serviceMaster.childService.map { child ->
                                            ChildCheckBoxItem(child.serviceName, child.serviceCode, child.isCheck) {
                                                // A child toggle first updates the parent's record
                                                // for that code, then records the change under both
                                                // parent and child codes.
                                                parentView.updateChild(child.serviceCode, it)
                                                viewModel.updateTransaction(serviceMaster.serviceCode, child.serviceCode, it)
                                            }
                                        }
                                        val expandableGroup = ExpandableGroup(parentView)
                                        // Groups start expanded, so children are visible without
                                        // tapping the parent.
                                        expandableGroup.isExpanded = true
                                        expandableGroup.addAll(childViewList)
                                        serviceAdapter += expandableGroup

                                        //Click
                                        parentView.onClickItemListener = { _, _ ->
                                            val newStatusCheck = parentView.revertChange()
                                            childViewList.forEach {
                                                // revertChange returns the parent's new state and
                                                // every child is forced to it, so one parent tap
                                                // checks or unchecks all children at once.
                                                it.updateUi(newStatusCheck)
                                                viewModel.updateTransaction(serviceMaster.serviceCode, it.serviceCode, newStatusCheck)
                                            }
                                        }
                                    }
                            } else {
                                // With no children, the service's own code is the only map entry,
                                // and its changes are sent with a null child code.
                                val transactionItem = TransactionItem(serviceMaster.serviceName, serviceMaster.isCheck, null, childCheckStatus = hashMapOf(serviceMaster.serviceCode to serviceMaster.isCheck))
                                serviceAdapter += Section(transactionItem)
                                transactionItem.onClickItemListener = { isCheck, _ ->
                                    serviceMaster.isCheck = isCheck
                                    transactionItem.updateChild(serviceMaster.serviceCode, isCheck)
                                    viewModel.updateTransaction(serviceMaster.serviceCode, null, isCheck)
                                }
                            }
                            // Adds a spacer between services but not after the last; three
                            // services give two spacers.
                            if (index < it.size - 1) {
                                serviceAdapter += Section(SpaceLineItem())
                            }
                        }
                    }

                }
                is ViewState.Fail -> {
                    val parentView = findViewById<LinearLayout>(R.id.parentView)
                    // INVISIBLE hides the list but keeps its layout space.
                    parentView.visibility = View.INVISIBLE
                }
            }

        }


        //Init
        viewModel.setModifyServiceList(staffServiceWrapper)
        // Runs after setModifyServiceList, so the view model already holds the caller's wrapper
        // when this request is made.
        viewModel.requestServiceMaster(staffId)
        viewModel.observableDataChange.observe(this) {
            // OK is enabled only while the view model reports a change.
            findViewById<Button>(R.id.btnOk).isEnabled = it
        }
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            val intent = Intent()
            // The caller reads the wrapped update under this key when the result arrives with
            // request code 9999.
            intent.putExtra("com.mivovel.counter.supervisor.SELECT_TRANSACTION_MODEL", Parcels.wrap(viewModel.getTransactionUpdate()))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // Finishing without setResult returns RESULT_CANCELED to the caller.
            finish()
        }
    }

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        // Passes the printer status as the first argument and the network status as the second.
        findViewById<ToolbarLayout>(R.id.toolbarLayout).setStatusToolbar(printerConnected, networkConnected)
    }

    override fun reloadFromNetwork() {
        // Repeats the original request with the same staffId; its Success rebuilds the list from
        // scratch.
        viewModel.requestServiceMaster(staffId)
    }

    companion object {
        @JvmStatic
        fun open(appCompat: AppCompatActivity, staffId: Int, staffServiceWrapper: StaffServiceWrapper?) {
            val intent = Intent(appCompat, StaffTransactionActivity::class.java)
            intent.putExtra("com.mivovel.counter.supervisor.ARGS_STAFF_ID", staffId)
            intent.putExtra("com.mivovel.counter.supervisor.ARGS_STAFF_SERVICE_WRAPPER", Parcels.wrap(staffServiceWrapper))
            // The caller must match 9999 in its result handling to pick up the selection.
            appCompat.startActivityForResult(intent, 9999)
        }

    }
}
