/*
 * Declares read-only service entry values: staff and service names, items, queue number, times,
 * status and category.
 */
package com.mivovel.counter.supervisor.presentation.ui.service

interface IServiceModel {
    val _staffName: String
    val _serviceName: String
    val _serviceItems: List<String>

    val _queueNumber: String

    val _time: String
    val _averageTime: String

    val _status: Int

    val _currentCategory: Int
}
