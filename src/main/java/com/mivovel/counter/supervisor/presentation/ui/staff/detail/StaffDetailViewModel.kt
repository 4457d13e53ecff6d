/*
 * Keeps a staff member's service assignments for a detail screen: it loads them from the
 * repository, keeps an unedited copy and a working copy, and reports through LiveData whether the
 * two differ. requestDetail fills both lists with every service and child service checked.
 * newUpdateService rebuilds the working copy from the checked items the screen returns, and
 * deleteService drops one entry. submitUpdateService sends the working copy's codes only when it
 * differs from the defaults, then clears the load flag and reloads so the saved state becomes the
 * new default.
 */
package com.mivovel.counter.supervisor.presentation.ui.staff.detail

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.ServiceListResponse
import com.mivovel.counter.supervisor.data.model.StaffServiceWrapper
import com.mivovel.counter.supervisor.data.remote.ApiErrorResponse
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.StaffRepository
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import com.mivovel.counter.supervisor.util.mapServiceCode
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

class StaffDetailViewModel(
    application: Application,
    contextProvider: CoroutineContextProvider,
    private val repository: StaffRepository
) : BaseViewModel(application, contextProvider) {

    /**
     * Stops requestDetail from loading again once it has succeeded. It is set only on a success
     * response, so an error or token-invalid result leaves later calls free to retry.
     */
    private var isFirstLoadData = false

    private val observableStaffServiceViewState =
        MutableLiveData<ViewState<StaffServiceWrapper>>()
    val staffServiceViewState: LiveData<ViewState<StaffServiceWrapper>> get() = observableStaffServiceViewState

    private val _observableUpdateServiceViewState = MutableLiveData<ViewState<Unit>>()
    val observableUpdateServiceViewState: LiveData<ViewState<Unit>> get() = _observableUpdateServiceViewState

    private var staffServiceWrapper: StaffServiceWrapper? = null

    // Services as loaded from the server, and the working copy being edited
    private var defaultChildService:MutableList<ServiceListResponse> = mutableListOf()
    private var updateChildService:MutableList<ServiceListResponse> = mutableListOf()

    /**
     * True only when the working list is non-empty and not equal to the defaults, compared element
     * by element with the data-class equals, child lists included. An empty working list, for
     * example after every service is deleted, counts as unchanged.
     */
    val isDataChange: Boolean
    get() {
        return if(updateChildService.isEmpty()) false else{
            defaultChildService != updateChildService
        }
    }

    private val _observableDataChange = MutableLiveData<Boolean>()
    val observableDataChange: LiveData<Boolean> get() = _observableDataChange

    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.e(throwable)
        // A failed request pushes null rather than a Fail state, so observers must handle a null
        // value.
        observableStaffServiceViewState.value = null
    }

    fun requestDetail(staffId: Int){
        if (isFirstLoadData)
            return
        viewModelScope.launch(handler) {
            // Only the repository call runs on contextProvider.io; the handling below stays in the
            // launching context, where the LiveData values are set.
            val response = withContext(contextProvider.io) {
                repository.requestStaffDetail(staffId)
            }
            // An ApiErrorResponse has no branch here, so it changes no state and leaves
            // isFirstLoadData false.
            when (response) {
                is ApiSuccessResponse -> {
                    isFirstLoadData = true
                    // Every service and child starts out checked, so both copies below hold the
                    // full checked set.
                    response.body.services.forEach {
                        it.isCheck = true
                        it.childService.forEach { childService->
                            childService.isCheck = true
                        }
                    }
                    staffServiceWrapper = response.body
                    observableStaffServiceViewState.value = ViewState.Success(response.body)

                    defaultChildService.clear()
                    updateChildService.clear()

                    // Deep copies so edits to the working list don't touch the defaults
                    response.body.services.forEach {
                        defaultChildService.add(it.copy(childService = it.childService.map { it.copy() }))
                        updateChildService.add(it.copy(childService = it.childService.map { it.copy() }))
                    }

                    // Just after loading, both lists are equal, so this posts false.
                    _observableDataChange.value = isDataChange
                }
                is ApiTokenInvalid -> {
                    postEventBusInvalidToken(response.code)
                }
            }
        }
    }

    fun submitUpdateService(staffId:Int){
        // Mapped before the check. A request is sent only when the lists differ and the mapping
        // yields at least one code.
        val listService = mapServiceCode(updateChildService)
        if(isDataChange && listService.isNotEmpty()){
            viewModelScope.launch(handler) {
                // Unlike requestDetail, this call is not wrapped in
                // withContext(contextProvider.io) and runs in the launching context.
                when(val response = repository.requestUpdateStaffServiceMaster(staffId,listService)){
                    is ApiSuccessResponse ->{
                        _observableUpdateServiceViewState.value = ViewState.Success(Unit)
                        // Success is posted before the reload is requested; the reload flag is
                        // cleared so the saved services load again as the new defaults.
                        isFirstLoadData = false
                        requestDetail(staffId)
                    }
                    is ApiTokenInvalid -> {
                        postEventBusInvalidToken(response.code)
                    }
                    is ApiErrorResponse ->{
                        // The server's error message is wrapped in a Throwable to carry it in the
                        // Fail state.
                        _observableUpdateServiceViewState.value = ViewState.Fail(Throwable(response.errorMessage))
                    }
                }
            }
        }
    }

    fun newUpdateService(listService: List<ServiceListResponse>?){
        listService?.let { service->
            staffServiceWrapper?.let { staffService ->
                updateChildService.clear()

                // The wrapper and the detail state take the full list, unchecked items included,
                // while the working copy keeps only checked ones. For example, A(checked, children
                // a1 checked, a2 unchecked) plus B(unchecked) gives a working copy of [A with only
                // a1].
                staffService.services = service
                observableStaffServiceViewState.value = ViewState.Success(staffService)

                // Keep only checked services with their checked child services
                staffService.services.filter { it.isCheck }.forEach {
                    updateChildService.add(it.copy(childService = it.childService.filter { it.isCheck }.map { it.copy() }))
                }

                _observableDataChange.value = isDataChange

            }
        }
    }

    /**
     * position indexes the working list and must be in 0 until its size, or removeAt throws.
     */
    fun deleteService(position: Int){
        updateChildService.removeAt(position)
        _observableDataChange.value = isDataChange
    }

    /**
     * Wraps the current working list, as shaped by requestDetail, newUpdateService and
     * deleteService, for the screen to show or edit.
     */
    fun getUpdateService():StaffServiceWrapper{
        return StaffServiceWrapper(
            services = updateChildService
        )
    }

}
