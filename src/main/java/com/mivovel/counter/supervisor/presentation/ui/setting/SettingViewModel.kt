/*
 * Backs the settings screen: it loads setting details, sends two on/off flags (queue online status
 * and board full-screen mode) and logs the user out. Each call runs its request with params.token
 * on the IO context inside viewModelScope, then handles the typed ApiResponse back on the
 * launching context. Setting details and the logout outcome reach the UI through two LiveData
 * streams. The flag updates publish nothing. An invalid-token response is passed to
 * postEventBusInvalidToken by every call except logout.
 */
package com.mivovel.counter.supervisor.presentation.ui.setting

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mivovel.counter.supervisor.common.BaseViewModel
import com.mivovel.counter.supervisor.data.model.SettingDetailWrapper
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.remote.ApiTokenInvalid
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.BoardAdsFullScreenRequest
import com.mivovel.counter.supervisor.data.request.QueueStatusRequest
import com.mivovel.counter.supervisor.data.vo.AppParameter
import com.mivovel.counter.supervisor.data.vo.ViewState
import com.mivovel.counter.supervisor.util.CoroutineContextProvider

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.IOException

import kotlin.coroutines.CoroutineContext

import timber.log.Timber

class SettingViewModel(application: Application
                       , contextProvider: CoroutineContextProvider
                       , private val params: AppParameter
                       , private val serviceApi: ServiceApi) : BaseViewModel(application, contextProvider) {


    /**
     * Only this class writes these mutable holders; the UI observes the read-only views below.
     * Plain value assignment is used because each write happens after withContext has returned to
     * viewModelScope's main-thread dispatcher.
     */
    private val _observableSettingDetail = MutableLiveData<SettingDetailWrapper>()
    private val _observableLogout = MutableLiveData<ViewState<Unit>>()

    /**
     * Only logs the exception, so no LiveData changes and observers keep their last value.
     */
    override fun coroutineExceptionHandler(coroutineContext: CoroutineContext, throwable: Throwable) {
        Timber.e(throwable)
    }

    val observableSettingDetail: LiveData<SettingDetailWrapper> = _observableSettingDetail
    val observableLogout: LiveData<ViewState<Unit>> = _observableLogout

    fun requestSettingDetail(){
        viewModelScope.launch(handler){

            val response = withContext(contextProvider.io){
                ApiResponse.create(serviceApi.requestSettingDetail(params.token))
            }

            // An error or any other non-success, non-token response is dropped silently, so
            // observableSettingDetail keeps its previous value, or stays unset on the first load.
            when(response){
                is ApiSuccessResponse -> _observableSettingDetail.value = response.body
                is ApiTokenInvalid -> postEventBusInvalidToken(response.code)
                else -> {}
            }
        }
    }

    /**
     * The caller gets no result back: success changes nothing here, and failures other than an
     * invalid token are ignored.
     */
    fun updateQueueOnlineStatus(status: Boolean){
        viewModelScope.launch(handler){
            val response = withContext(contextProvider.io){
                ApiResponse.create(serviceApi.requestUpdateStatusQueueOnline(params.token, QueueStatusRequest(status)))
            }

            when(response){
                is ApiSuccessResponse -> {}
                is ApiTokenInvalid -> postEventBusInvalidToken(response.code)
                else -> {}
            }
        }
    }

    /**
     * Same flow as updateQueueOnlineStatus, but it sends a BoardAdsFullScreenRequest carrying the
     * full-screen flag.
     */
    fun updateDisplayBoardFullScreen(isFullscreen: Boolean){
        viewModelScope.launch(handler){
            val response = withContext(contextProvider.io){
                ApiResponse.create(serviceApi.requestUpdateStatusBoardFullScreen(params.token, BoardAdsFullScreenRequest(isFullscreen)))
            }

            when(response){
                is ApiSuccessResponse -> {}
                is ApiTokenInvalid -> postEventBusInvalidToken(response.code)
                else -> {}
            }
        }
    }

    fun requestLogout(){
        viewModelScope.launch(handler){

            // A request that fails on the network, a missing host or a timeout, becomes Fail; any
            // other exception goes to the handler and leaves the logout state unchanged.
            try {
                val response = withContext(contextProvider.io){
                    ApiResponse.create(serviceApi.requestLogout(params.token))
                }

                // Here an invalid-token response counts as an ordinary Fail and is not posted to
                // the event bus, unlike the other requests.
                when(response){
                    is ApiSuccessResponse -> _observableLogout.value = ViewState.Success(Unit)
                    else -> _observableLogout.value = ViewState.Fail()
                }
            } catch (e: IOException){
                _observableLogout.value = ViewState.Fail()
            }
        }
    }
}
