/*
 * Keeps two copies of a counter's service list: a baseline loaded from the server and an edited
 * list the user changes. It reports through LiveData whether the two differ. setModifyServiceList
 * must be called before requestCounterMaster succeeds if an earlier selection is to be merged into
 * the loaded services; the load then fills both lists and publishes the edited one.
 * updateTransaction and clearTransaction change only the edited list and push the new change flag
 * after each edit, and getTransactionUpdate wraps the edited list for the caller.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter.transaction

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.CounterServiceWrapper
import com.mivovel.counter.supervisor.data.model.ServiceListResponse
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.CounterServiceRepository
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class CounterTransactionViewModel(
    application: Application,
    contextProvider: CoroutineContextProvider,
    private val repository: CounterServiceRepository
) : BaseViewModel(application, contextProvider) {

    private val _observableServiceViewState = MutableLiveData<ViewState<List<ServiceListResponse>>>()
    val observableServiceViewState: LiveData<ViewState<List<ServiceListResponse>>> get() = _observableServiceViewState

    private val _observableDataChange = MutableLiveData<Boolean>()
    val observableDataChange: LiveData<Boolean> get() = _observableDataChange

    /**
     * Set only after a successful load. A failed or token-invalid request leaves the load open to
     * a retry, while any call after a success returns at once.
     */
    private var isFirstLoadData: Boolean = false

    /**
     * Baseline for comparison; nothing edits it after loading, so clearTransaction leaves it
     * intact.
     */
    private var defaultChildCounter: MutableList<ServiceListResponse> = mutableListOf()
    /**
     * Its items are separate copies of the baseline items, so setting isCheck or priority here
     * does not reach defaultChildCounter.
     */
    private var updateChildCounter: MutableList<ServiceListResponse> = mutableListOf()
    /**
     * Read only inside the success branch of requestCounterMaster, so setting it after the load
     * has no effect on the lists.
     */
    private var modifyCounter: CounterServiceWrapper? = null

    private val isDataChange: Boolean
        get() {
            // Compares the two lists element by element with equals, so the result depends on how
            // ServiceListResponse defines equality.
            return defaultChildCounter != updateChildCounter
        }

    /**
     * Built from the edited list, so the caller gets the user's checks and priorities rather than
     * the loaded baseline.
     */
    fun getTransactionUpdate(): CounterServiceWrapper = CounterServiceWrapper(updateChildCounter)
    /**
     * Any failure clears the change flag.
     */
    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.d(throwable)
        // Reports no pending change when the server cannot be reached or answers badly.
        _observableDataChange.value = false
    }

    fun setModifyServiceList(counterService: CounterServiceWrapper) {
        this.modifyCounter = counterService
    }

    fun updateTransaction(
        parentServiceCode: String,
        childServiceCode: String?,
        isChange: Boolean,
        priority: Int
    ) {
        // A blank or null child code means the parent itself is edited. An unknown parent code
        // matches nothing and changes no item, though the flag is still published.
        if (childServiceCode.isNullOrBlank()) {
            updateChildCounter.firstOrNull {
                it.serviceCode == parentServiceCode
            }?.let {
                it.priority = priority
                it.isCheck = isChange
            }

            _observableDataChange.value = isDataChange

        } else {

            // The child is looked up only inside its own parent's childService, so the same child
            // code under another parent is not touched.
            updateChildCounter.firstOrNull {
                it.serviceCode == parentServiceCode
            }?.childService?.let { subService ->
                subService.firstOrNull {
                    it.serviceCode == childServiceCode
                }?.let { it ->
                    it.isCheck = isChange
                    it.priority = priority
                }
            }

            //Update Parent
            updateChildCounter.firstOrNull {
                it.serviceCode == parentServiceCode
            }?.childService?.let { subService ->
                var checkedChildCount = subService.count { it.isCheck }
                // After a child edit, the parent's isCheck follows its children. For example, with
                // child B checked and C unchecked, unchecking B gives a count of 0 and the parent
                // becomes unchecked, while checking either child checks the parent. The parent's
                // priority is left as it was.
                if (checkedChildCount > 0) {
                    updateChildCounter.firstOrNull {
                        it.serviceCode == parentServiceCode
                    }?.let { service ->
                        service.isCheck = true
                    }
                } else {
                    updateChildCounter.firstOrNull {
                        it.serviceCode == parentServiceCode
                    }?.let { service ->
                        service.isCheck = false
                    }
                }
            }

            _observableDataChange.value = isDataChange
        }

    }

    /**
     * Only the edited list is reset; the loaded baseline stays, so clearing a saved selection
     * counts as a change that OK can submit.
     */
    fun clearTransaction() {
        // Resets parents and children in place, keeping the same item objects, so the view gets
        // the same list back with every flag false and every priority 0.
        updateChildCounter.forEach {
            it.priority = 0
            it.isCheck = false
            it.childService.forEach {
                it.isCheck = false
                it.priority = 0
            }
        }

        _observableDataChange.value = isDataChange
        _observableServiceViewState.value = ViewState.Success(updateChildCounter)
        // Serializes the whole edited list for the debug log.
        Timber.d("clearTransaction ${isDataChange}: ${Gson().toJson(updateChildCounter)}")
    }

    fun requestCounterMaster(counterCode: String?) {
        if (isFirstLoadData) return

        viewModelScope.launch(handler) {
            val response =
                withContext(contextProvider.io) {
                    // Runs on the IO context, then returns to the launching coroutine, where the
                    // LiveData values below are set directly.
                    repository.requestCounterServiceMaster(counterCode)
                }
            // Any response type other than these two leaves both lists and the published state
            // untouched.
            when (response) {
                is ApiSuccessResponse -> {
                    isFirstLoadData = true
                    // The lists are cleared only once a success arrives, so a failed load keeps
                    // them as they were.
                    defaultChildCounter.clear()
                    updateChildCounter.clear()

                    // Merges the earlier selection into the fresh server items by serviceCode
                    // before they are copied. Example: the server sends A and B, and the selection
                    // holds only A, checked with priority 2. A becomes checked with priority 2,
                    // while B and all its children reset to unchecked and 0. A's children that
                    // match take only isCheck from the selection, and those missing from it are
                    // reset.
                    modifyCounter?.let { counterService ->
                        response.body.services.forEach { service ->
                            val m = counterService.services.indexOfFirst {
                                it.serviceCode == service.serviceCode
                            }
                            if (m != -1) {
                                Timber.d("code: ${service.serviceCode} ${service.isCheck} pr: ${service.priority}")
                                service.isCheck = counterService.services[m].isCheck
                                service.priority = counterService.services[m].priority
                                service.childService.forEach {
                                    var s =
                                        counterService.services[m].childService.indexOfFirst { sub ->
                                            sub.serviceCode == it.serviceCode
                                        }
                                    if (s != -1) {
                                        it.isCheck = counterService.services[m].childService[s].isCheck
                                    } else {
                                        it.isCheck = false
                                        it.priority = 0
                                    }
                                }
                            } else {
                                service.isCheck = false
                                service.priority = 0
                                service.childService.forEach {
                                    it.isCheck = false
                                    it.priority = 0
                                }
                            }
                        }
                    }

                    // Each service is copied twice, with its childService items copied too, one
                    // copy per list. The lists therefore share no objects, and editing one cannot
                    // change the other.
                    response.body.let { data ->
                        data.services.forEach { it ->

                            defaultChildCounter.add(
                                it.copy(
                                    childService = it.childService.map { it.copy() }
                                )
                            )

                            updateChildCounter.add(
                                it.copy(
                                    childService = it.childService.map { it.copy() }
                                )
                            )
                        }

                        // Both lists were just filled from the same merged items, so any later
                        // difference comes from updateTransaction or clearTransaction.
                        _observableDataChange.value = isDataChange

                        // The edited list is published, as clearTransaction does, so a view built
                        // again from this state shows the user's edits.
                        _observableServiceViewState.value = ViewState.Success(updateChildCounter)
                    }
                }
                is ApiTokenInvalid -> postEventBusInvalidToken(response.code)
            }
        }
    }
}
