/*
 * Data for one row of TagServiceAdapter.
 */
package com.mivovel.counter.supervisor.common.adapter

data class Tag(
    var badgeCount: Int? = null,
    var title: String,
    var subtitle: String,
    var isClose: Boolean = false
)
