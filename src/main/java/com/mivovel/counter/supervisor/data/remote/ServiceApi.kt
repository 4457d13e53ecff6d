/*
 * Declares the supervisor backend's HTTP endpoints for Retrofit, each a suspend call resolved
 * against the base URL of the Retrofit instance that creates it. Each method returns the raw
 * Response, so the HTTP status, error body and parsed body stay available for ApiResponse.create
 * to sort into success, empty, error or invalid-token results. Login and forgot-password send no
 * staff token. Every other endpoint except requestFormUrl takes that token as a header, so a
 * caller needs one before using them. All calls are POST apart from the single GET.
 */
package com.mivovel.counter.supervisor.data.remote

import com.mivovel.counter.supervisor.data.model.ChangePasswordResponse
import com.mivovel.counter.supervisor.data.model.CounterDetailWrapper
import com.mivovel.counter.supervisor.data.model.CounterServiceWrapper
import com.mivovel.counter.supervisor.data.model.CounterWrapper
import com.mivovel.counter.supervisor.data.model.DateListWrapper
import com.mivovel.counter.supervisor.data.model.LoginResponse
import com.mivovel.counter.supervisor.data.model.QueueAppointmentWrapper
import com.mivovel.counter.supervisor.data.model.QueueHistoryWrapper
import com.mivovel.counter.supervisor.data.model.QueueResponse
import com.mivovel.counter.supervisor.data.model.QueueServiceWrapper
import com.mivovel.counter.supervisor.data.model.ResponseCode
import com.mivovel.counter.supervisor.data.model.ServiceDisplayWrapper
import com.mivovel.counter.supervisor.data.model.ServiceTypeWrapper
import com.mivovel.counter.supervisor.data.model.SettingDetailWrapper
import com.mivovel.counter.supervisor.data.model.StaffServiceWrapper
import com.mivovel.counter.supervisor.data.model.StaffWrapper
import com.mivovel.counter.supervisor.data.model.SuggestionServiceWrapper
import com.mivovel.counter.supervisor.data.request.AppointmentRequest
import com.mivovel.counter.supervisor.data.request.BaseParameterRequest
import com.mivovel.counter.supervisor.data.request.BoardAdsFullScreenRequest
import com.mivovel.counter.supervisor.data.request.ChangePasswordRequest
import com.mivovel.counter.supervisor.data.request.CounterDetailBaseRequest
import com.mivovel.counter.supervisor.data.request.CounterListRequest
import com.mivovel.counter.supervisor.data.request.CounterRequest
import com.mivovel.counter.supervisor.data.request.CounterServiceRequest
import com.mivovel.counter.supervisor.data.request.DateRequest
import com.mivovel.counter.supervisor.data.request.ForgotPasswordRequest
import com.mivovel.counter.supervisor.data.request.LoginRequest
import com.mivovel.counter.supervisor.data.request.QueueHistoryBaseRequest
import com.mivovel.counter.supervisor.data.request.QueueServiceRequest
import com.mivovel.counter.supervisor.data.request.QueueStatusRequest
import com.mivovel.counter.supervisor.data.request.ServiceRequest
import com.mivovel.counter.supervisor.data.request.StaffDetailRequest
import com.mivovel.counter.supervisor.data.request.StaffRequest
import com.mivovel.counter.supervisor.data.request.StaffServiceRequest
import com.mivovel.counter.supervisor.data.request.StatusSuggestionRequest
import com.mivovel.counter.supervisor.data.request.SubmitBody
import com.mivovel.counter.supervisor.data.request.UpdateCounterServiceRequest
import com.mivovel.counter.supervisor.data.request.UpdateServiceTypeRequest
import com.mivovel.counter.supervisor.data.request.UpdateStaffServiceRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface ServiceApi {

    /**
     * Sends only the JSON body that Gson builds from LoginRequest, with no token header.
     */
    @POST("CS_Supervisor/Authen/reqLogin")
    suspend fun requestLogin(@Body request: LoginRequest): Response<LoginResponse>

    /**
     * The reply is a bare ResponseCode, so the only outcome is the code check in
     * ApiResponse.create; no data comes back.
     */
    @POST("CS_Supervisor/Authen/reqForgotPassword")
    suspend fun requestForgotPassword(@Body request: ForgotPasswordRequest): Response<ResponseCode>

    /**
     * The token travels only in the header, and there is no request body.
     */
    @POST("CS_Supervisor/Authen/reqLogout")
    suspend fun requestLogout(@Header("X-QueQCounterService-StaffToken") token: String): Response<ResponseCode>

    /**
     * A header-only POST with no body, returning the settings wrapper.
     */
    @POST("CS_Supervisor/Supervisor/reqSettingDetail")
    suspend fun requestSettingDetail(@Header("X-QueQCounterService-StaffToken") token: String): Response<SettingDetailWrapper>

    /**
     * The name differs from the path, reqCounterStatusList, and the path decides which endpoint is
     * hit. CounterWrapper is also the reply of three other counter endpoints.
     */
    @POST("CS_Supervisor/Supervisor/reqCounterStatusList")
    suspend fun requestAllCounter(
        @Header("X-QueQCounterService-StaffToken") token: String,
        @Body body : BaseParameterRequest
    ): Response<CounterWrapper>

    @POST("CS_Supervisor/Supervisor/reqCounterDetail")
    suspend fun requestCounterDetail(
        @Header("X-QueQCounterService-StaffToken") token: String,
        @Body body : CounterDetailBaseRequest
    ): Response<CounterDetailWrapper>

    /**
     * Returns the same CounterWrapper as requestAllCounter, but from a different path with a
     * CounterListRequest body.
     */
    @POST("CS_Supervisor/Supervisor/reqCounterList")
    suspend fun requestCounterList(
        @Header("X-QueQCounterService-StaffToken") token: String,
        @Body body : CounterListRequest
    ): Response<CounterWrapper>

    /**
     * Reads the service master list for a counter. The matching write is updateCounterService.
     */
    @POST("CS_Supervisor/Supervisor/reqServiceMasterForCounter")
    suspend fun requestCounterServiceMaster(
        @Header("X-QueQCounterService-StaffToken") token: String,
        @Body body : CounterServiceRequest
    ): Response<CounterServiceWrapper>

    /**
     * This write call gets only a ResponseCode back, so no updated service data is returned and
     * the master list has to be read again to see the change.
     */
    @POST("CS_Supervisor/Supervisor/reqUpdateCounterService")
    suspend fun updateCounterService(
        @Header("X-QueQCounterService-StaffToken") token: String,
        @Body body : UpdateCounterServiceRequest
    ): Response<ResponseCode>

    /**
     * The third endpoint that replies with CounterWrapper, this one taking a CounterRequest body.
     */
    @POST("CS_Supervisor/Supervisor/reqOpenCounterServiceList")
    suspend fun requestOpenCounterServiceList(
        @Header("X-QueQCounterService-StaffToken") token: String,
        @Body body : CounterRequest
    ): Response<CounterWrapper>

    /**
     * The fourth CounterWrapper endpoint, taking a ServiceRequest body.
     */
    @POST("CS_Supervisor/Supervisor/reqDisplayCounter")
    suspend fun requestDisplayCounter(
        @Header("X-QueQCounterService-StaffToken") token: String,
        @Body body : ServiceRequest
    ): Response<CounterWrapper>

    @POST("CS_Supervisor/Supervisor/reqStaffList")
    suspend fun requestStaff(@Header("X-QueQCounterService-StaffToken") token: String, @Body body : StaffRequest): Response<StaffWrapper>

    /**
     * Named for service types, but it posts to reqServiceGroupList.
     */
    @POST("CS_Supervisor/Supervisor/reqServiceGroupList")
    suspend fun requestServiceType(@Header("X-QueQCounterService-StaffToken") token: String, @Body body : BaseParameterRequest): Response<ServiceTypeWrapper>

    /**
     * Answers with a bare ResponseCode only.
     */
    @POST("CS_Supervisor/Supervisor/reqUpdateServiceStatus")
    suspend fun requestUpdateServiceTypeStatus(@Header("X-QueQCounterService-StaffToken") token: String, @Body body : UpdateServiceTypeRequest) : Response<ResponseCode>

    /**
     * Takes the same BaseParameterRequest body as requestAllCounter, requestServiceType and
     * requestSuggestionService.
     */
    @POST("CS_Supervisor/Supervisor/reqServiceList")
    suspend fun requestServiceList(@Header("X-QueQCounterService-StaffToken") token: String, @Body body : BaseParameterRequest) : Response<ServiceDisplayWrapper>

    /**
     * Posts to reqServiceMaster. Its StaffServiceWrapper reply has the same shape as the reply of
     * requestStaffDetail.
     */
    @POST("CS_Supervisor/Supervisor/reqServiceMaster")
    suspend fun requestStaffServiceMaster(@Header("X-QueQCounterService-StaffToken") token: String, @Body body : StaffServiceRequest) : Response<StaffServiceWrapper>

    /**
     * The write side of requestStaffServiceMaster, answering with a bare ResponseCode.
     */
    @POST("CS_Supervisor/Supervisor/reqUpdateStaffService")
    suspend fun requestUpdateStaffServiceMaster(@Header("X-QueQCounterService-StaffToken") token: String, @Body body: UpdateStaffServiceRequest) : Response<ResponseCode>

    /**
     * Named reset, but it hits reqChangePassword under Supervisor, so unlike requestForgotPassword
     * it needs a staff token. It replies with ChangePasswordResponse rather than a bare code.
     */
    @POST("CS_Supervisor/Supervisor/reqChangePassword")
    suspend fun requestResetPassword(@Header("X-QueQCounterService-StaffToken") token: String, @Body  body : ChangePasswordRequest) : Response<ChangePasswordResponse>

    /**
     * Reuses StaffServiceWrapper, so callers read its result the same way as
     * requestStaffServiceMaster.
     */
    @POST("CS_Supervisor/Supervisor/reqStaffDetail")
    suspend fun requestStaffDetail(@Header("X-QueQCounterService-StaffToken") token: String, @Body  body : StaffDetailRequest) : Response<StaffServiceWrapper>

    @POST("CS_Supervisor/Supervisor/reqSuggestionService")
    suspend fun requestSuggestionService(@Header("X-QueQCounterService-StaffToken") token: String, @Body  body : BaseParameterRequest) : Response<SuggestionServiceWrapper>

    /**
     * The path is sent exactly as written, lower-case update prefix included, unlike the req
     * prefix of its neighbours.
     */
    @POST("CS_Supervisor/Supervisor/updateStatusSuggestionService")
    suspend fun updateStatusSuggestionService(@Header("X-QueQCounterService-StaffToken") token: String, @Body  body : StatusSuggestionRequest) : Response<ResponseCode>

    @POST("CS_Supervisor/Supervisor/reqQueueHistory")
    suspend fun requestQueueHistory(@Header("X-QueQCounterService-StaffToken") token: String, @Body body : QueueHistoryBaseRequest) : Response<QueueHistoryWrapper>

    /**
     * Under the Queue group, with a capital-R ReqServiceList. Retrofit does not normalise the case
     * of paths.
     */
    @POST("CS_Supervisor/Queue/ReqServiceList")
    suspend fun requestQueueServiceList(@Header("X-QueQCounterService-StaffToken") token: String, @Body body : QueueServiceRequest) : Response<QueueServiceWrapper>

    /**
     * Posts a SubmitBody and gets back a QueueResponse, not a bare code.
     */
    @POST("CS_Supervisor/Queue/SubmitQueue")
    suspend fun submitQueue(@Header("X-QueQCounterService-StaffToken") token: String, @Body body: SubmitBody ) : Response<QueueResponse>

    /**
     * The only GET and the only call with neither a fixed path nor a token. An absolute url
     * replaces the base URL, and the String reply is read as plain text by the scalars converter
     * registered ahead of Gson.
     */
    @GET
    suspend fun requestFormUrl(@Url url: String ) : Response<String>

    @POST("CS_Supervisor/Supervisor/reqQueueAppointment")
    suspend fun requestQueueAppointment(@Header("X-QueQCounterService-StaffToken") token: String, @Body body: AppointmentRequest) : Response<QueueAppointmentWrapper>

    /**
     * Changes a status on the server and answers with a bare ResponseCode.
     */
    @POST("CS_Supervisor/Supervisor/reqUpdateQueueOnlineStatus")
    suspend fun requestUpdateStatusQueueOnline(@Header("X-QueQCounterService-StaffToken") token: String, @Body body: QueueStatusRequest) : Response<ResponseCode>

    /**
     * Named requestDate, but it posts to reqDateList and returns a list wrapper.
     */
    @POST("CS_Supervisor/Supervisor/reqDateList")
    suspend fun requestDate(@Header("X-QueQCounterService-StaffToken") token: String, @Body body: DateRequest) :Response<DateListWrapper>

    /**
     * Answers with a bare ResponseCode only.
     */
    @POST("CS_Supervisor/Supervisor/reqUpdateFullScreenStatus")
    suspend fun requestUpdateStatusBoardFullScreen(@Header("X-QueQCounterService-StaffToken") token: String, @Body body: BoardAdsFullScreenRequest) : Response<ResponseCode>

}
