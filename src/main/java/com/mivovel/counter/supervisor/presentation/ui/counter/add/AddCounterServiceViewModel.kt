/*
 * Loads a supervisor's counters with their services, lets the user change which services a counter
 * offers, and sends the chosen service codes back. requestOpenCounterService fetches once, marks
 * every service and child service as checked, stores the response, and hands off to updateUi.
 * updateUi copies the chosen counter's services into two lists: a baseline and a working list.
 * newUpdateService rebuilds the working list from dialog selections and writes it into the stored
 * counter, and submitUpdateService flattens the working list into requests. isDataChange compares
 * the two lists to drive observableDataChange.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter.add

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.CounterResponse
import com.mivovel.counter.supervisor.data.model.CounterServiceWrapper
import com.mivovel.counter.supervisor.data.model.CounterWrapper
import com.mivovel.counter.supervisor.data.model.ServiceListResponse
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.CounterServiceRepository
import com.mivovel.counter.supervisor.data.request.ServiceCodeRequest
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class AddCounterServiceViewModel constructor(
    application: Application,
    contextProvider: CoroutineContextProvider,
    private val repository: CounterServiceRepository
) : BaseViewModel(application, contextProvider) {

    private var selectCounter: CounterResponse? = null

    /**
     * Null until the first successful load, so updateUi, clickOpenServiceDialog and
     * newUpdateService do nothing before then.
     */
    private var counterWrapper: CounterWrapper? = null

    /**
     * Once true, requestOpenCounterService returns without a request. It is set only on success,
     * so a failed or token-invalid load can be retried; it is public so a caller can reset it.
     */
    var isFirstLoadData = false

    /**
     * Carries both the selected counter's services and the dialog content, told apart by the
     * CounterServiceStateView subtype.
     */
    private val _observableCounterViewState =
        MutableLiveData<ViewState<CounterServiceStateView>>()

    /**
     * Every failure is logged and surfaced to the UI as Fail.
     */
    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.e(throwable)
        _observableCounterViewState.value = ViewState.Fail()
    }

    val observableCounterViewState: LiveData<ViewState<CounterServiceStateView>>
        get() = _observableCounterViewState

    private val _observableUpdateServiceViewState =
        MutableLiveData<ViewState<CounterResponse>>()

    val observableUpdateServiceViewState: LiveData<ViewState<CounterResponse>>
        get() = _observableUpdateServiceViewState

    /**
     * defaultChildService is the baseline taken at load time and updateChildService is the working
     * list. updateUi fills both with fresh copies of each service and its children, so the two
     * lists never hold the same objects.
     */
    private var defaultChildService: MutableList<ServiceListResponse> = mutableListOf()
    private var updateChildService: MutableList<ServiceListResponse> = mutableListOf()

    /**
     * An empty working list always counts as unchanged, even against a non-empty baseline.
     * Otherwise the lists are compared element by element, in order.
     */
    fun isDataChange(): Boolean {
        return if(updateChildService.isEmpty()){
            false
        }else {
            defaultChildService != updateChildService
        }
    }

    fun isChildServiceNotEmpty() = updateChildService.isNotEmpty()

    private val _observableDataChange = MutableLiveData<Boolean>()

    val observableDataChange: LiveData<Boolean>
    get() = _observableDataChange

    fun requestOpenCounterService(counterCode: String?, success: (() -> Unit)? = null) {
        if (isFirstLoadData) return

        viewModelScope.launch(handler) {
            when (val response = withContext(contextProvider.io) {
                repository.requestOpenCounterService(counterCode)
            }) {
                is ApiSuccessResponse -> {

                    // Set before the counters are checked, so an empty response also blocks any
                    // further fetch.
                    isFirstLoadData = true

                    // Cleared here because updateUi only appends to both lists.
                    defaultChildService.clear()
                    updateChildService.clear()

                    if (response.body.counters.isNotEmpty()) {

                        // Marks everything as checked, so the baseline and the dialog start with
                        // every service selected.
                        response.body.counters.forEach { counter ->
                            counter.services.forEach { service ->
                                service.isCheck = true
                                service.childService.forEach { child ->
                                    child.isCheck = true
                                }
                            }
                        }

                        counterWrapper = response.body

                        // With no code given, the first counter is shown; this is safe because the
                        // list was just found to be non-empty.
                        val selectCounterCode = counterCode ?: response.body.counters.first().counterCode

                        updateUi(counterCode = selectCounterCode)

                        success?.invoke()

                    }else {
                        // Both lists were just cleared, so this always emits false.
                        _observableDataChange.value = isDataChange()
                    }
                }
                is ApiTokenInvalid -> {
                    postEventBusInvalidToken(response.code)
                }
            }
        }
    }

    /**
     * Appends to both lists without clearing them, so a caller switching counters needs
     * clearCounterService first or the entries of both counters accumulate.
     */
    fun updateUi(counterCode: String?) {
        counterWrapper?.let {
            it.counters?.let { list ->
                val counter = list.firstOrNull { itServiceCounter ->
                    itServiceCounter.counterCode == counterCode
                }
                // An unknown code leaves the lists and the view state untouched, though a
                // data-change value is still emitted below.
                if (counter != null) {
                    selectCounter = counter

                    counter.services.forEach { serviceListResponse ->
                        val serviceListCopy = serviceListResponse.copy(
                            childService = serviceListResponse.childService.map { childService ->
                                childService.copy()
                            }
                        )
                        defaultChildService.add(serviceListCopy)

                        val updateService = serviceListResponse.copy(
                            childService = serviceListResponse.childService.map { childService ->
                                childService.copy()
                            }
                        )
                        updateChildService.add(updateService)
                    }

                    _observableCounterViewState.value = ViewState.Success(
                        CounterServiceStateView.CounterService(
                            counterCode = counter.counterCode,
                            serviceName = counter.counterName,
                            services = counter.services
                        )
                    )
                }
            }
        }
        _observableDataChange.value = isDataChange()
    }

    /**
     * Sends every counter's service list for the dialog to show, not only the selected counter's.
     */
    fun clickOpenServiceDialog() {
        counterWrapper?.let {
            _observableCounterViewState.value = ViewState.Success(
                CounterServiceStateView.ServiceDialog(service = it.counters)
            )
        }
    }

    fun clearCounterService() {
        defaultChildService.clear()
        updateChildService.clear()
    }

    /**
     * Replaces the working list with the checked services from the dialog; the baseline is left
     * alone, so isDataChange then measures the selection against what was loaded.
     */
    fun newUpdateService(counterCode: String?, services: List<ServiceListResponse>) {

        val checkServices = services.filter {
            it.isCheck
        }

        counterWrapper?.let { wrapper ->

            updateChildService.clear()

            checkServices.forEach dataNest@ { dataNest ->

                if (dataNest.childService.any { chService -> chService.isCheck }) {
                    val checkChildServices = dataNest.childService.filter { chService ->
                        chService.isCheck
                    }

                    // One service entry per priority of its checked child services
                    val groupChildServices = checkChildServices.groupBy {
                        // For example, checked children A and C at priority 1 and B at priority 2
                        // give two copies of the service: one with priority 1 holding A and C, and
                        // one with priority 2 holding B.
                        it.priority
                    }

                    groupChildServices.forEach { group ->
                        val service = dataNest.copy(
                            priority = group.key,
                            childService = group.value
                        )

                        updateChildService.add(service)
                    }

                }else{
                    // A checked service with no checked children is kept once, with its own
                    // priority and its unchecked children.
                    val service = dataNest.copy()
                    updateChildService.add(service)
                }
            }

            // Gives -1 for a code not in the list, and then the counter and view state stay as
            // they are.
            val index = wrapper.counters.indexOfFirst { it.counterCode == counterCode }

            if (index != -1) {
                // The counter gets a copy of the working list, so clearing or refilling that list
                // for another counter leaves these services alone.
                wrapper.counters[index].services =
                    updateChildService.toMutableList()

                // Looks the counter up again to emit its services after the replacement.
                val counter =
                    wrapper.counters.firstOrNull { it.counterCode == counterCode }

                if (counter != null) {
                    _observableCounterViewState.value = ViewState.Success(
                        CounterServiceStateView.CounterService(
                            counterCode = counter.counterCode,
                            serviceName = counter.counterName,
                            services = counter.services
                        )
                    )
                }

            }
        }
        _observableDataChange.value = isDataChange()
    }

    fun submitUpdateService(
        counterCode: String?
    ) {
        // A null code ends the call without a request or a state change.
        if (counterCode == null) return

        val requestParam = mutableListOf<ServiceCodeRequest>()

        val updateChildServiceCode = updateChildService.filter {
            it.isCheck
        }

        updateChildServiceCode.forEach {
            when {
                // When children exist, only the checked ones are sent, each with its own code and
                // priority, and the parent's code is not sent. For example, a parent holding
                // checked X (priority 2) and unchecked Y sends only X with priority 2. A childless
                // service sends its own code and priority.
                it.childService.isNotEmpty() -> {
                    val childServices = it.childService.filter { child ->
                        child.isCheck
                    }.map { map ->
                        ServiceCodeRequest(
                            serviceCode = map.serviceCode,
                            priority = map.priority
                        )
                    }
                    requestParam.addAll(childServices)
                }
                it.childService.isEmpty() -> {
                    requestParam.add(
                        ServiceCodeRequest(
                            serviceCode = it.serviceCode,
                            priority = it.priority
                        )
                    )
                }
            }
        }

        // With nothing selected, no request is made and no state is emitted.
        if(requestParam.isEmpty()) return

        viewModelScope.launch(handler) {
            // This request runs on Dispatchers.IO, while the load above uses contextProvider.io.
            when (val response = withContext(Dispatchers.IO) {
                repository.updateCounterService(
                    counterCode = counterCode,
                    serviceList = requestParam
                )
            }) {
                is ApiSuccessResponse -> {
                    // On success the counter emitted comes from the stored response, not from the
                    // reply body, so it holds the services newUpdateService wrote into it.
                    counterWrapper?.let {
                        it.counters?.let { list ->
                            val counter = list.firstOrNull { itServiceCounter ->
                                itServiceCounter.counterCode == counterCode
                            }

                            counter?.let { itCounter ->
                                _observableUpdateServiceViewState.value = ViewState.Success(itCounter)

                            }

                        }
                    }
                }
                is ApiTokenInvalid -> {
                    // A rejected token goes to postEventBusInvalidToken with the response code,
                    // and no update state is emitted.
                    postEventBusInvalidToken(response.code)
                }
            }
        }
    }

    /**
     * Hands over the working list, the same selection submitUpdateService sends.
     */
    fun getUpdateService(): CounterServiceWrapper {
        return CounterServiceWrapper(
            services = updateChildService
        )
    }
}
