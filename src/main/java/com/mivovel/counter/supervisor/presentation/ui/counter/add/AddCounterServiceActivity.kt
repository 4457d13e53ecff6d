/*
 * Drives a screen that either sets up a service configuration for a new counter or edits the
 * configuration of an existing one, depending on whether a counter code arrives in the launching
 * intent. The view model lives in a Koin scope tied to this activity, and the activity only reacts
 * to its LiveData streams: counter state fills the header and service list, update state shows a
 * success dialog and finishes, and data-change state enables the OK button. The counter code in
 * the activity is mutable: the loaded state and the counter picker dialog can replace it, and
 * later reloads, edits and submits use the replaced value. Services picked on the transaction
 * screen come back through onActivityResult and are handed to the view model.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter.add

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.common.adapter.Tag
import com.mivovel.counter.supervisor.common.adapter.TagServiceAdapter
import com.mivovel.counter.supervisor.data.model.CounterServiceWrapper
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.presentation.ui.counter.transaction.CounterTransactionActivity
import com.mivovel.counter.supervisor.presentation.ui.dialog.AlertMessageDialog
import com.mivovel.counter.supervisor.presentation.ui.dialog.WarningDialog
import com.mivovel.counter.supervisor.util.animationScale
import com.mivovel.counter.supervisor.util.drawableToUriPath
import com.mivovel.counter.supervisor.util.serviceDialog
import com.mivovel.counter.supervisor.util.setOnClickCoroutine
import com.mivovel.counter.supervisor.widget.ToolbarLayout
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.TypeQualifier
import org.parceler.Parcels
import timber.log.Timber

class AddCounterServiceActivity : BaseActivity() {

    companion object {

        /**
         * Does nothing when the context is null; a null counterCode is still put into the intent
         * and makes the screen start in create mode.
         */
        @JvmStatic
        fun open(context: Context?, counterCode: String?) {
            context?.let {
                val intent = Intent(it, AddCounterServiceActivity::class.java)
                intent.putExtra("com.mivovel.counter.supervisor.ARGS_COUNTER_CODE", counterCode)
                it.startActivity(intent)
            }
        }
    }

    /**
     * Starts as the intent extra and can later be overwritten by loaded data or by the counter
     * picker.
     */
    private var counterCode: String? = null

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        findViewById<ToolbarLayout>(R.id.toolbarLayout).setStatusToolbar(printerConnected, networkConnected)
    }

    /**
     * Reloads with the current counterCode, which may differ from the one the screen was opened
     * with.
     */
    override fun reloadFromNetwork() {
        viewModel.requestOpenCounterService(counterCode)
    }

    /**
     * Uses a fixed scope id, so an existing scope with that id is reused rather than a second one
     * being created.
     */
    private val scope = getKoin().getOrCreateScope("add_counter_service_scope", TypeQualifier(AddCounterServiceActivity::class))
    /**
     * Lazy so the view model is resolved on first use inside onCreate, after the scope has been
     * bound to this activity's lifecycle.
     */
    private val viewModel: AddCounterServiceViewModel by lazy {
        scope.getViewModel<AddCounterServiceViewModel>(
            this,
            AddCounterServiceViewModel::class,
            null,
            null
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Binds the scope so it is closed together with this activity's lifecycle.
        bindScope(scope)

        setContentView(R.layout.activity_add_counter_service)

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onBackPressed()
        }

        // Assigned in exactly one branch below and used later as the second line of the success
        // dialog.
        val message: String
        val adapter = TagServiceAdapter()
        val recyclerService = findViewById<RecyclerView>(R.id.recyclerService)
        recyclerService.layoutManager = LinearLayoutManager(this)
        recyclerService.adapter = adapter

        counterCode = intent.getStringExtra("com.mivovel.counter.supervisor.ARGS_COUNTER_CODE")

        var isOpenCounter = false
        // No counter code means create mode: the service name field is enabled and shows an expand
        // arrow so it can open the counter picker.
        if (counterCode == null) {
            isOpenCounter = true
            findViewById<ImageView>(R.id.ivClose).setImageResource(R.drawable.ic_arrow_left_black_24dp)
            message = getString(R.string.add_counter_dialog_txt_open_service_success)
            findViewById<TextView>(R.id.tvToolbarTitle).setText(R.string.add_counter_txt_create_service)
            findViewById<TextView>(R.id.tvServiceName).apply {
                isEnabled = true
            }
            findViewById<TextView>(R.id.tvServiceName).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_text
                )
            )
            findViewById<TextView>(R.id.tvServiceName).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black,
                0
            )
        } else {
            // Edit mode: the service name is disabled, greyed and stripped of its icon and
            // background, so the counter cannot be changed.
            findViewById<ImageView>(R.id.ivClose).setImageResource(R.drawable.ic_close_black)
            message = getString(R.string.add_counter_dialog_txt_edit_success)
            findViewById<TextView>(R.id.tvToolbarTitle).setText(R.string.add_counter_txt_edit_service_channel)
            findViewById<TextView>(R.id.tvServiceName).apply {
                isEnabled = false
            }
            findViewById<TextView>(R.id.tvServiceName).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.default_color_text
                )
            )
            findViewById<TextView>(R.id.tvServiceName).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
            findViewById<TextView>(R.id.tvServiceName).apply {
                background = null
            }
        }

        viewModel.observableCounterViewState.observe(this@AddCounterServiceActivity, Observer {
            when (it) {
                is ViewState.Fail -> {
                    // Hides the whole content area on a failed load instead of showing partial
                    // data.
                    findViewById<LinearLayout>(R.id.parentView).visibility = View.INVISIBLE
                }
                is ViewState.Success -> {

                    findViewById<LinearLayout>(R.id.parentView).visibility = View.VISIBLE

                    when (val data = it.value) {
                        is CounterServiceStateView.CounterService -> {
                            // Takes the counter code from the loaded data, which may set it for
                            // the first time in create mode.
                            counterCode = data.counterCode

                            findViewById<TextView>(R.id.tvServiceName).setText(data.serviceName)
                            findViewById<ImageView>(R.id.ivModify).visibility =
                                if (data.services.isNotEmpty()) View.VISIBLE else View.GONE
                            findViewById<LinearLayout>(R.id.emptyServiceType).visibility =
                                if (data.services.isEmpty()) View.VISIBLE else View.GONE

                            // The OK button and the add-service button depend on the code taken
                            // from the loaded data, not on the mode chosen at start.
                            counterCode
                                ?.run {
                                    findViewById<Button>(R.id.btnOk).isEnabled = true
                                    findViewById<Button>(R.id.btnAddService).visibility =
                                        View.VISIBLE
                                }
                                ?: run {
                                    findViewById<Button>(R.id.btnOk).isEnabled = false
                                    findViewById<Button>(R.id.btnAddService).visibility =
                                        View.GONE
                                }

                            // Each service becomes one tag whose third field joins its child
                            // service names with the default ", " separator, for example children
                            // "A" and "B" give "A, B".
                            val serviceData = mutableListOf<Tag>()
                            data.services.map {
                                serviceData += Tag(
                                    it.priority,
                                    it.serviceName,
                                    it.childService.joinToString { it.serviceName }
                                )
                            }
                            // The adapter's item list is replaced, so the whole list is redrawn.
                            adapter.items = serviceData
                            adapter.notifyDataSetChanged()
                        }
                        is CounterServiceStateView.ServiceDialog -> {
                            // Runs in a coroutine because the picker dialog suspends until the
                            // user picks an item and returns that item's index.
                            lifecycleScope.launch {
                                val service = data.service
                                if (service.isNotEmpty()) {
                                    val title = service.map { it.counterName }
                                    val itemId = supportFragmentManager.serviceDialog(title)
                                    Timber.d("ps: $itemId")
                                    // The selection is applied only when a counter code is already
                                    // set; picking the counter that is already current changes
                                    // nothing.
                                    counterCode?.let {
                                        if (it != service[itemId].counterCode) {
                                            // Clears the current services before switching code
                                            // and reloading, so services of the old counter are
                                            // not carried over.
                                            viewModel.clearCounterService()
                                            counterCode = service[itemId].counterCode
                                            viewModel.updateUi(service[itemId].counterCode)
                                            Timber.d("update code")
                                        } else {
                                            Timber.d("not update")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else -> { /*Ignore*/ }
            }
        })

        viewModel.observableUpdateServiceViewState.observe(this@AddCounterServiceActivity, Observer {
            when (it) {
                is ViewState.Success -> {
                    // On a successful update, shows the counter name above the mode message;
                    // closing the dialog finishes the activity. Other update states are ignored.
                    AlertMessageDialog(
                        "${it.value?.counterName}\n$message",
                        "",
                        iconUri = drawableToUriPath(this, R.drawable.ic_character_success_1x)
                    ).apply {
                        observableDismiss = { finish() }
                    }.show(supportFragmentManager, "SuccessAlertMessageDialog")
                }
            }
        })

        // Starts the first load after the observers are registered; in create mode the code passed
        // is null.
        viewModel.requestOpenCounterService(counterCode)

        viewModel.observableDataChange.observe(this, Observer {
            // In create mode OK needs at least one child service; in edit mode it follows the
            // emitted change flag, so an edit that emits true enables OK whatever the child
            // services.
            val isButtonOk = (isOpenCounter and viewModel.isChildServiceNotEmpty()) || (it and !isOpenCounter)
            findViewById<Button>(R.id.btnOk).isEnabled = isButtonOk
        })

        // With no unsaved changes the picker opens at once; otherwise the user must first confirm
        // losing changes.
        findViewById<TextView>(R.id.tvServiceName).setOnClickCoroutine(this) {
            when {
                !viewModel.isDataChange() -> viewModel.clickOpenServiceDialog()
                else -> {
                    WarningDialog {
                        // After confirming, the first-load flag is reset and data is reloaded with
                        // a null code, and the picker opens only once that reload's callback runs.
                        viewModel.isFirstLoadData = false
                        viewModel.requestOpenCounterService(null){ viewModel.clickOpenServiceDialog() }
                    }.show(supportFragmentManager, "WarningDialog")
                }
            }
        }

        findViewById<Button>(R.id.btnAddService).animationScale().setOnClickListener {
            // Adding a service starts the transaction screen with no counter code and an empty
            // wrapper.
            CounterTransactionActivity.open(this, null, CounterServiceWrapper())
        }

        findViewById<ImageView>(R.id.ivModify).animationScale().setOnClickListener {
            // Modifying passes the current code and the services the view model holds, so the
            // transaction screen starts from the current selection.
            CounterTransactionActivity.open(this, counterCode, viewModel.getUpdateService())
        }


        findViewById<Button>(R.id.btnOk).setOnClickListener {
            viewModel.submitUpdateService(counterCode)
        }
    }

    /**
     * Unsaved changes need confirmation in a warning dialog before the normal back behaviour runs;
     * the close icon also goes through here.
     */
    override fun onBackPressed() {
        if (viewModel.isDataChange()) {
            WarningDialog { super.onBackPressed() }
                .show(supportFragmentManager, "WarningDialog")
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {

            when (requestCode) {
                // selected services returned from the transaction screen
                8888 -> {
                    // The result extra is a Parceler-wrapped CounterServiceWrapper and is
                    // unwrapped back to that type.
                    val selectTransactionModel = Parcels.unwrap<CounterServiceWrapper>(
                        data?.getParcelableExtra<Parcelable>("com.mivovel.counter.supervisor.SELECT_TRANSACTION_MODEL")
                    )
                    // Only checked services are logged, but the full service list, checked and
                    // unchecked, is passed to the view model.
                    Timber.d("selectTransactionModel: ${Gson().toJson(selectTransactionModel.services.filter { it.isCheck })}")
                    viewModel.newUpdateService(counterCode, selectTransactionModel.services)
                }
            }

        }
    }
}
