/*
 * Checks that Parceler wrappers built around null are written to a Parcel and read back as null.
 */
package com.mivovel.counter.supervisor.data.model

import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.ParcelWrapper
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NullParcelTest {

    private fun roundTrip(wrapper: Parcelable, creator: Parcelable.Creator<*>): Any? {
        val parcel = Parcel.obtain()
        wrapper.writeToParcel(parcel, 0)
        // Rewinds to the start so the creator reads what was just written; the parcel is recycled
        // after the read.
        parcel.setDataPosition(0)
        return (creator.createFromParcel(parcel) as ParcelWrapper<*>).parcel.also { parcel.recycle() }
    }

    @Test
    fun `a wrapper around no model is written and read back as no model`() {
        assertNull(roundTrip(`QueueHistoryWrapper$$Parcelable`(null), `QueueHistoryWrapper$$Parcelable`.CREATOR))
        assertNull(roundTrip(`SelectTransactionModel$$Parcelable`(null), `SelectTransactionModel$$Parcelable`.CREATOR))
    }
}
