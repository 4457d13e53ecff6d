/*
 * Read-only properties an appointment must supply: user name, phone number, service items,
 * remarks, queue number, date-time, time values and category.
 */
package com.mivovel.counter.supervisor.presentation.ui.appointment

interface IAppointmentModel {
    val _userName: String
    val _phoneNumber: String
    val _serviceItems: List<String>
    val _remarks: String
    val _queueNumber: String
    val _dateTime: String
    val _time: Long
    val _appointmentTime: String
    val _category: String
}
