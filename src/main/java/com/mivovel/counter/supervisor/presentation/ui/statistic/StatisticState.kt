/*
 * Sealed set of statistic screen states: a header, three current counts, and a list of category
 * services.
 */
package com.mivovel.counter.supervisor.presentation.ui.statistic

sealed class StatisticState {
    /**
     * name and time are plain constructor parameters, so they are not kept as properties.
     */
    class Header(
        val station: String,
        name: String,
        time: String
    ) : StatisticState()

    class Statistic(
        val currentStation: Int,
        val currentMobile: Int,
        val currentAppointment: Int
    ) : StatisticState()

    class CategoryService(
        val categoryServices: List<CategoryService>
    ) : StatisticState()
}
