/*
 * Drives a statistics screen by combining one REST load of the service list with a live websocket
 * feed, and exposes header, body and confirmation-dialog state as LiveData. Construction launches
 * the list load and starts consuming socket events. A successful load and an opened connection
 * both send "PING", and the first opened connection also starts a repeating ping every 10 seconds.
 * Socket text containing "queuedata" replaces both header and body state, so it can overwrite the
 * list from the REST load. Socket text containing "confirmq" feeds the dialog.
 */
package com.mivovel.counter.supervisor.presentation.ui.statistic

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.ConfirmNotification
import com.mivovel.counter.supervisor.data.model.ServiceDisplayWrapper
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.repository.StatisticRepository
import com.mivovel.counter.supervisor.data.repository.WebSocketRepository
import com.mivovel.counter.supervisor.testing.OpenForTesting
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import com.mivovel.counter.supervisor.util.jsonToObject
import com.tinder.scarlet.Message
import com.tinder.scarlet.WebSocket
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@OpenForTesting
class StatisticViewModel constructor(
    application: Application,
    contextProvider: CoroutineContextProvider,
    internal val repo: StatisticRepository,
    internal val socketRepo: WebSocketRepository
) : BaseViewModel(application, contextProvider) {

    private val _observableHeaderStateView: MutableLiveData<ServiceStateView.Header> =
        MutableLiveData()

    // ui header part section
    val observableServiceStateView: LiveData<ServiceStateView.Header>
        get() = _observableHeaderStateView

    /**
     * Body state is written by both the REST load and the socket handler, so whichever posts last
     * is shown.
     */
    internal val _observableDataStateView: MutableLiveData<ServiceStateView.Data> = MutableLiveData()

    // ui body part section
    val observableDataStateView: LiveData<ServiceStateView.Data>
        get() = _observableDataStateView

    // ui dialog notification part section
    private val _observableNotificationConfirm: MutableLiveData<ConfirmNotification> = MutableLiveData()

    val observableNotificationConfirm: LiveData<ConfirmNotification>
        get() = _observableNotificationConfirm

    /**
     * Holds the in-flight list load so that a new call cancels the previous one instead of letting
     * two responses race.
     */
    private var jobServiceList: Job? = null

    /**
     * Makes the ping loop start once only, even if the socket reconnects and reports
     * OnConnectionOpened again.
     */
    private val fetchedOnce = AtomicBoolean(false)

    /**
     * The ticker is created at construction with zero initial delay, so it emits at once and then
     * every 10,000 ms, but nothing reads it until pingSocket launches its loop.
     */
    private val tickerChannel: ReceiveChannel<Unit> = ticker(delayMillis = 10_000, initialDelayMillis = 0)

    /**
     * Set to the wall-clock millis of the latest ping; this class never reads it.
     */
    private var currentTimePing : Long = 0

    /**
     * Both coroutines are launched here, and the order of these calls does not fix which one
     * finishes first.
     */
    init {
        loadDataServiceList()
        registerObservableSocket()
    }

    private fun loadDataServiceList() {
        jobServiceList?.cancel()
        jobServiceList = viewModelScope.launch(handler) {
            // The network call runs on the io context, and the result comes back on
            // viewModelScope's dispatcher.
            val response = withContext(contextProvider.io) {
                repo.loadDataServiceList()
            }

            // Any response that is neither a success nor an invalid token falls through with no
            // state change.
            when (response) {
                is ApiSuccessResponse -> {
                    val result = response.body
                    Timber.d(result.toString())

                    // ping the socket
                    socketRepo.sendMessage("PING")

                    _observableDataStateView.postValue(
                        ServiceStateView.Data(value = result.serviceList.toMutableList())
                    )
                }

                is ApiTokenInvalid -> {
                    // The response code is handed to the base class's invalid-token event.
                    postEventBusInvalidToken(response.code)
                }
            }
        }
    }

    private fun registerObservableSocket() {
        viewModelScope.launch(handler) {

            // Loops until the socket channel closes or the scope is cancelled, and event types not
            // matched below are ignored.
            for (event in socketRepo.observeWebSocket()) {

                when (event) {
                    is WebSocket.Event.OnConnectionOpened<*> -> {
                        pingSocket()
                    }

                    is WebSocket.Event.OnMessageReceived -> {
                        val msg = (event.message as Message.Text).value
                        Timber.d("coroutines: received: $msg")

                        // These are plain substring checks, not parsed message types, so one
                        // message can match both branches and be parsed twice.
                        if (msg.contains("queuedata")) {
                            // A null parse result skips both updates.
                            val model = msg.jsonToObject<ServiceDisplayWrapper>(ServiceDisplayWrapper::class.java)
                            model?.let {
                                _observableHeaderStateView.postValue(
                                    ServiceStateView.Header(
                                        amountAppointment = it.amountAppointment,
                                        amountCurrent = it.amountCurrent,
                                        amountQueue = it.amountQueue,
                                        date = it.date,
                                        time = it.time
                                    )
                                )

                                _observableDataStateView.postValue(
                                    ServiceStateView.Data(value = it.serviceList)
                                )
                            }
                        }

                        // socket confirm q
                        if (msg.contains("confirmq")) {
                            val confirmNotification =
                                msg.jsonToObject<ConfirmNotification>(ConfirmNotification::class.java)
                            confirmNotification?.let {
                                // setValue delivers synchronously; it relies on this coroutine
                                // running on viewModelScope's main dispatcher.
                                _observableNotificationConfirm.setValue(it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call starts another collector on the socket event stream.
     */
    fun testCallSocket() {
        registerObservableSocket()
    }

    fun testCallServiceList() {
        loadDataServiceList()
    }


    private fun pingSocket() {
        // TIME SCHEDULER
        if (fetchedOnce.compareAndSet(false, true)) {
            var timeTicker = 0L
            viewModelScope.launch(handler) {
                for (tick in tickerChannel) {
                    socketRepo.sendMessage("PING")

                    currentTimePing = System.currentTimeMillis()
                    // timeTicker starts at 0, so the first log line prints the full epoch millis
                    // rather than an interval.
                    Timber.d("tickerChannel: ${System.currentTimeMillis() - timeTicker} :ms")
                    timeTicker = System.currentTimeMillis()
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The ticker's producer is not cancelled together with viewModelScope, so it is cancelled
        // explicitly here.
        tickerChannel.cancel()
    }

    /**
     * Exceptions from coroutines launched with the handler end up here and are only logged, so a
     * failed loop such as the socket collector is not restarted.
     */
    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.e(throwable)
    }

}
