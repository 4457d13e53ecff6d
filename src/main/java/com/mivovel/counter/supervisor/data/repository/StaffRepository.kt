/*
 * Reads staff lists, a staff member's detail and service master, and updates which services a
 * staff member is assigned, all through ServiceApi with the token from AppParameter. Each method
 * sends one request and wraps the raw reply with ApiResponse.create, so callers handle success and
 * failure through ApiResponse.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.model.ResponseCode
import com.mivovel.counter.supervisor.data.model.StaffServiceWrapper
import com.mivovel.counter.supervisor.data.model.StaffWrapper
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.StaffDetailRequest
import com.mivovel.counter.supervisor.data.request.StaffRequest
import com.mivovel.counter.supervisor.data.request.StaffServiceRequest
import com.mivovel.counter.supervisor.data.request.UpdateStaffServiceRequest
import com.mivovel.counter.supervisor.data.vo.AppParameter
import com.mivovel.counter.supervisor.testing.OpenForTesting

@OpenForTesting
class StaffRepository(private val param: AppParameter, private val service: ServiceApi) {

    /**
     * The name defaults to an empty string, which is passed to StaffRequest unchanged when the
     * caller gives no filter.
     */
    suspend fun requestStaff(name:String = ""):ApiResponse<StaffWrapper> {
        val response = service.requestStaff(param.token, StaffRequest(name))
        return ApiResponse.create(response)
    }


    /**
     * Detail and service master both return StaffServiceWrapper but use different endpoints, and
     * both send the language along with the staff id.
     */
    suspend fun requestStaffDetail(staffId:Int):ApiResponse<StaffServiceWrapper> {
        val response = service.requestStaffDetail(param.token, StaffDetailRequest(staffId, param.language))
        return ApiResponse.create(response)
    }

    suspend fun requestServiceMaster(staffId:Int):ApiResponse<StaffServiceWrapper> {
        val response = service.requestStaffServiceMaster(param.token, StaffServiceRequest(staffId, param.language))
        return ApiResponse.create(response)
    }

    /**
     * The list of service codes is sent as given, with no check here for empty or duplicate
     * entries.
     */
    suspend fun requestUpdateStaffServiceMaster(staffId:Int, serviceCode:List<String>):ApiResponse<ResponseCode> {
        val response = service.requestUpdateStaffServiceMaster(param.token, UpdateStaffServiceRequest(staffId, serviceCode))
        return ApiResponse.create(response)
    }
}
