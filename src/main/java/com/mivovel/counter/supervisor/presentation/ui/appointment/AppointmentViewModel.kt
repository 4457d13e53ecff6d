/*
 * Loads the appointment queue for a queue number and an optional date through the repository, and
 * publishes the result as view state. requestQueueAppointment fetches on the io context and posts
 * Success with the wrapper's queueList. Failures, including responses that are not a success, end
 * in coroutineExceptionHandler, which posts Fail. The fragment observes
 * observableQueueAppointViewState, and each request replaces the previous value.
 */
package com.mivovel.counter.supervisor.presentation.ui.appointment

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.QueueAppointmentWrapper
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.repository.AppointmentRepository
import com.mivovel.counter.supervisor.testing.OpenForTesting
import com.mivovel.counter.supervisor.util.CoroutineContextProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@OpenForTesting
class AppointmentViewModel(
  application: Application,
  contextProvider: CoroutineContextProvider,
  private val repository: AppointmentRepository
) : BaseViewModel(application, contextProvider) {

  /**
   * Written only from this class, and always from viewModelScope's context, which is why value is
   * set directly.
   */
  private val _observableQueueAppointViewState = MutableLiveData<AppointmentViewState>()
  val observableQueueAppointViewState: LiveData<AppointmentViewState>
    get() = _observableQueueAppointViewState

  /**
   * The fragment sends "" for no filter and never passes a date, so date stays null in its calls.
   */
  fun requestQueueAppointment(queueNo: String?, date: String? = null) {
    viewModelScope.launch(handler) {
      // The repository call runs on the io context; execution then returns to viewModelScope's
      // context before the state is set.
      val response = withContext(contextProvider.io) {
        repository.requestQueueAppointment(queueNo, date)
      }
      // Only a success response is handled. Any other response type makes this cast throw, into
      // the handler below.
      _observableQueueAppointViewState.value = with((response as ApiSuccessResponse<QueueAppointmentWrapper>).body) {
        AppointmentViewState.Success(queueList)
      }
    }
  }

  /**
   * Failures are logged and reach the view as Fail, which stops its spinner.
   */
  override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
    Timber.e(throwable)
    _observableQueueAppointViewState.value = AppointmentViewState.Fail
  }

}
