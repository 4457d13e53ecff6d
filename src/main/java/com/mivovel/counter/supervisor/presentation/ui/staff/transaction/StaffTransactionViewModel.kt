/*
 * Loads a staff member's service list once, overlays a previously chosen selection, and tracks
 * check-box edits against that starting point. requestServiceMaster fetches the list on the IO
 * context, applies the check flags from modifyService, then fills two separate copies: a baseline
 * and a working list. updateTransaction edits only the working list, and the change flag is
 * recomputed by comparing the two lists. setModifyServiceList must be called before the first
 * successful load for its flags to apply.
 */
package com.mivovel.counter.supervisor.presentation.ui.staff.transaction

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.ServiceListResponse
import com.mivovel.counter.supervisor.data.model.StaffServiceWrapper
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.StaffRepository
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class StaffTransactionViewModel(
    application: Application,
    contextProvider: CoroutineContextProvider,
    private val repository: StaffRepository
) : BaseViewModel(application, contextProvider) {

    fun getServiceMasterViewState(): LiveData<ViewState<StaffServiceWrapper>> = observableServiceMasterViewState
    private val observableServiceMasterViewState = MutableLiveData<ViewState<StaffServiceWrapper>>()
    /**
     * Selection to restore, read only in requestServiceMaster's success branch, so setting it
     * after a successful load changes nothing.
     */
    private var modifyService: StaffServiceWrapper? = null
    /**
     * Set only on a successful response, so a failed or token-invalid result lets a later call
     * request again.
     */
    private var isFirstLoadData = false

    private val _observableDataChange = MutableLiveData<Boolean>()
    val observableDataChange: LiveData<Boolean>
        get() = _observableDataChange

    /**
     * Both this and getTransactionUpdate wrap the working list, so they reflect updateTransaction
     * edits.
     */
    fun getSelectTransaction(): StaffServiceWrapper = StaffServiceWrapper(services = updateChildService)

    private var defaultChildService = mutableListOf<ServiceListResponse>()
    private var updateChildService = mutableListOf<ServiceListResponse>()

    private fun isDataChange(): Boolean {
        // List equality compares element by element with each item's equals, so true means the
        // working list differs from the baseline captured at load.
        return defaultChildService != updateChildService
    }

    fun getTransactionUpdate(): StaffServiceWrapper = StaffServiceWrapper(updateChildService)

    fun setModifyServiceList(modifyService: StaffServiceWrapper?) {
        this.modifyService = modifyService
        Timber.d("modifyService: ${Gson().toJson(modifyService)}")
    }

    fun updateTransaction(parentServiceCode: String, childServiceCode: String?, isChange: Boolean) {
        if (!childServiceCode.isNullOrBlank()) {
            // Sets the child's flag first; an unknown parent or child code makes find return null,
            // and the safe calls skip the write.
            updateChildService.find { it.serviceCode == parentServiceCode }?.childService?.find {
                it.serviceCode == childServiceCode
            }?.isCheck = isChange

            // The parent ends up checked exactly when at least one of its children is: with three
            // children and one checked, unchecking that one gives a count of 0 and clears the
            // parent.
            val selectCount = updateChildService.find {
                it.serviceCode == parentServiceCode
            }?.childService?.count { it.isCheck } ?: 0

            updateChildService.find {
                it.serviceCode == parentServiceCode
            }?.isCheck = selectCount > 0

            _observableDataChange.value = isDataChange()

        } else {
            // With no child code only the parent flag changes, and its children keep their flags.
            updateChildService.find {
                it.serviceCode == parentServiceCode
            }?.isCheck = isChange

            _observableDataChange.value = isDataChange()
        }
    }

    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.e(throwable)
        // Any failed request reaches the view as Fail.
        observableServiceMasterViewState.value = ViewState.Fail()
    }


    /**
     * on first load data
     * */
    fun requestServiceMaster(staffId: Int) {
        if (isFirstLoadData)
            return
        viewModelScope.launch(handler) {
            // Only the repository call runs on the IO context; the block resumes on the launch
            // context, where the LiveData values are assigned.
            val result = withContext(contextProvider.io) {
                repository.requestServiceMaster(staffId)
            }
            when (result) {
                is ApiSuccessResponse -> {
                    isFirstLoadData = true
                    defaultChildService.clear()
                    updateChildService.clear()
                    // A prior selection replaces the server's flags: matching parents and children
                    // take its flags, a child missing from it is unchecked, and a parent missing
                    // from it is unchecked along with all its children. With no prior selection
                    // the server's flags stay as sent.
                    modifyService?.let { modify ->
                        result.body.services.forEach { serviceMaster ->
                            val indexParentService =
                                modify.services.indexOfFirst { it.serviceCode == serviceMaster.serviceCode }

                            if (indexParentService != -1) {
                                serviceMaster.isCheck =
                                    modify.services[indexParentService].isCheck

                                serviceMaster.childService.forEach { serviceMasterChild ->
                                    val indexChildService =
                                        modify.services[indexParentService].childService.indexOfFirst {
                                            it.serviceCode == serviceMasterChild.serviceCode
                                        }

                                    if (indexChildService != -1) {
                                        serviceMasterChild.isCheck =
                                            modify.services[indexParentService].childService[indexChildService].isCheck
                                    } else {
                                        serviceMasterChild.isCheck = false
                                    }

                                }
                            } else {
                                serviceMaster.isCheck = false
                                serviceMaster.childService.forEach { serviceMasterChild ->
                                    serviceMasterChild.isCheck = false
                                }
                            }
                        }
                    }


                    // Each parent is copied with freshly copied children, so toggling a child in
                    // the working list leaves the baseline's child objects untouched.
                    result.body.services.forEach {
                        defaultChildService.add(
                            it.copy(
                                childService = it.childService.map { childService ->
                                    childService.copy()
                                }
                            )
                        )

                        updateChildService.add(
                            it.copy(
                                childService = it.childService.map { childService ->
                                    childService.copy()
                                }
                            )
                        )
                    }
                    // Both lists were filled from the same data, so this posts false after each
                    // load.
                    _observableDataChange.value = isDataChange()
                    // The view is built from the working list, so building it again shows the
                    // user's changes.
                    observableServiceMasterViewState.value = ViewState.Success(result.body.copy(services = updateChildService))
                }
                is ApiTokenInvalid -> {
                    // Only the code is forwarded: this branch and any other result type leave the
                    // view state unchanged.
                    postEventBusInvalidToken(result.code)
                }
            }
        }
    }

    fun getIsDataChange(): Boolean {
        return isDataChange()
    }

    /**
     * Wraps the baseline list, which updateTransaction never edits.
     */
    fun getDefaultSelectTransaction(): StaffServiceWrapper = StaffServiceWrapper(defaultChildService)
}
