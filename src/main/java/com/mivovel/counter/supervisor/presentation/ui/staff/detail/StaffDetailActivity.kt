/*
 * Shows one staff member's details and assigned services, lets the user remove services or pick
 * others on a transaction screen, and submits the changes. onCreate reads the staff id from the
 * launch intent, requests the detail, then observes view-model LiveData. The detail state fills
 * the name, employee id and service tag list. The update state shows a success dialog that closes
 * the screen, and the change flag enables the OK button. Tag deletions and transaction-screen
 * results go to the view model, whose change flag also makes back navigation ask for confirmation.
 */
package com.mivovel.counter.supervisor.presentation.ui.staff.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.common.adapter.Tag
import com.mivovel.counter.supervisor.common.adapter.TagServiceAdapter
import com.mivovel.counter.supervisor.data.model.StaffServiceWrapper
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.presentation.ui.dialog.AlertMessageDialog
import com.mivovel.counter.supervisor.presentation.ui.dialog.WarningDialog
import com.mivovel.counter.supervisor.presentation.ui.staff.transaction.StaffTransactionActivity
import com.mivovel.counter.supervisor.util.drawableToUriPath
import com.mivovel.counter.supervisor.util.initEmptyText
import com.mivovel.counter.supervisor.util.parserColorToCodeColor

import kotlinx.android.synthetic.main.activity_staff_detail.*

import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.TypeQualifier
import org.parceler.Parcels

import timber.log.Timber

class StaffDetailActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context?, staffId: Int) {
            context?.let {
                val intent = Intent(it, StaffDetailActivity::class.java)
                intent.putExtra("com.mivovel.counter.supervisor.ARGS_STAFF_ID", staffId)
                it.startActivity(intent)
            }
        }
    }

    /**
     * The scope has a fixed id and is bound to this activity in onCreate; the view model is lazy,
     * so it is first resolved at requestDetail, after bindScope.
     */
    private val scope = getKoin().getOrCreateScope("staff_detail_scope", TypeQualifier(StaffDetailActivity::class))
    private val viewModel by lazy { scope.getViewModel<StaffDetailViewModel>(this) }
    /**
     * Stays -1 when the extra is missing, and that value is still sent to requestDetail and
     * submitUpdateService.
     */
    private var staffId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindScope(scope)
        setContentView(R.layout.activity_staff_detail)

        recyclerChip.layoutManager = LinearLayoutManager(this)
        val tagServiceAdapter = TagServiceAdapter()
        recyclerChip.adapter = tagServiceAdapter
        staffId = intent.getIntExtra("com.mivovel.counter.supervisor.ARGS_STAFF_ID", -1)
        tvRidCategoryService.setTextTitle(getString(R.string.staff_detail_txt_category_service))
        viewModel.requestDetail(staffId)

        // A null state makes the panel invisible while keeping its layout space; a non-null state
        // shows it, but only Success fills in content.
        viewModel.staffServiceViewState.observe(this) {
            if (it != null) {
                parentStaffDetail.isVisible = true
                // success
                if (it is ViewState.Success) {
                    tvStaffName.text = initEmptyText(it.value?.staffName)
                    tvStaffNo.text = SpannableStringBuilder().apply {
                        append(resources.getString(R.string.staff_detail_txt_employee_id))
                        append(": ")
                        val color =
                            Color.parseColor(parserColorToCodeColor(this@StaffDetailActivity, R.color.color_text))
                        val foregroundColor = ForegroundColorSpan(color)
                        // start and strStart are both taken after the label, so the colour and
                        // bold spans cover exactly the staff number: with a 13-character prefix
                        // and number "A12", both span 13 to 16.
                        val start = length

                        val boldStyle = StyleSpan(Typeface.BOLD)
                        val strStart = length
                        append(initEmptyText(it.value?.staffNo))
                        setSpan(boldStyle, strStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        setSpan(foregroundColor, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }

                    // services
                    it.value?.services?.let { services ->
                        val tags = services
                            .filter { s -> s.isCheck }
                            .map { staffService ->
                                val childServices = staffService.childService.filter { it.isCheck }
                                // Parents with children become a tag only if at least one child is
                                // checked, with the checked names joined by ", " as the detail;
                                // childless parents always get an empty detail. For example,
                                // children X checked and Y unchecked give "X", and none checked
                                // drops the parent.
                                if (staffService.childService.isNotEmpty()) {
                                    if (childServices.isNotEmpty())
                                        Tag(null, staffService.serviceName, childServices.joinToString { c -> c.serviceName }, true)
                                    else null
                                } else {
                                    Tag(null, staffService.serviceName, "", true)
                                }
                            }.filterNotNull()

                        // The whole list is replaced on every Success, so a full refresh is
                        // needed.
                        tagServiceAdapter.items = tags.toMutableList()
                        tagServiceAdapter.notifyDataSetChanged()
                    }
                }
            } else {
                parentStaffDetail.isInvisible = true
            }
        }

        viewModel.observableUpdateServiceViewState.observe(this) {
            when (it) {
                is ViewState.Success -> {
                    val message = getString(R.string.staff_detail_dialog_txt_edit_success)
                    val dialog = AlertMessageDialog(
                        message, "",
                        drawableToUriPath(this, R.drawable.ic_character_success_1x)
                    )
                    // finish runs only after the user dismisses the dialog.
                    dialog.observableDismiss = { finish() }
                    dialog.show(supportFragmentManager, "SuccessAlertMessageDialog")
                }
                is ViewState.Fail -> {

                }
            }
        }

        // callback
        tagServiceAdapter.onCallbackDelete = { position ->
            if (!recyclerChip.isComputingLayout) {
                Timber.d("delete position: $position")
                // The adapter list and the view model get the same position, and the whole removal
                // is skipped while the RecyclerView is computing layout.
                tagServiceAdapter.items.removeAt(position)
                viewModel.deleteService(position)
                tagServiceAdapter.notifyItemRemoved(position)
            }
        }

        viewModel.observableDataChange.observe(this) {
            btnOk.isEnabled = it
        }

        btnOk.setOnClickListener {
            viewModel.submitUpdateService(staffId)
        }

        ivModify.setOnClickListener {
            // Sends the view model's current update set; the chosen result comes back through
            // onActivityResult.
            StaffTransactionActivity.open(this, staffId, viewModel.getUpdateService())
        }

        ivClose.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // The dialog's callback calls the superclass back handling directly, skipping this
        // override, so confirming does not show the warning again.
        if (viewModel.isDataChange)
            WarningDialog { super@StaffDetailActivity.onBackPressed() }.show(supportFragmentManager, "WarningDialog")
        else
            super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both conditions must hold; cancelled results and other request codes are ignored.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 9999)) {
            val selectTransactionModel =
                Parcels.unwrap<StaffServiceWrapper?>(data?.getParcelableExtra("com.mivovel.counter.supervisor.SELECT_TRANSACTION_MODEL"))
            Timber.d("selectTransactionModel: ${Gson().toJson(selectTransactionModel)}")
            // Passes null when the data, extra or wrapper is missing.
            viewModel.newUpdateService(selectTransactionModel?.services)
        }
    }

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        // The toolbar takes the printer flag first, the reverse of this method's parameter order.
        toolbarLayout.setStatusToolbar(printerConnected, networkConnected)
    }

    override fun reloadFromNetwork() {
        // Reconnecting repeats the detail request, and the result comes back through the same
        // staffServiceViewState observer.
        viewModel.requestDetail(staffId)
    }

}
