/*
 * Holds a mutable ChildServiceResponse list, empty by default, annotated for Parceler.
 */
package com.mivovel.counter.supervisor.data.model

import org.parceler.Parcel

@Deprecated("")
@Parcel(analyze=arrayOf(SelectTransactionModel::class))
data class SelectTransactionModel(
    var transaction : MutableList<ChildServiceResponse> = mutableListOf()
)
