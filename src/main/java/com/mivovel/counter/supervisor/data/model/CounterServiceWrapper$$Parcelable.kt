/*
 * Moves a CounterServiceWrapper through an Android Parcel using the same key-then-fields scheme as
 * the other parcelable helpers. writeToParcel and CREATOR each create a new IdentityCollection and
 * pass it to write or read. Here the only field written and read is the services list. Nothing
 * from ResponseCode is written or read, so those properties come back as CounterServiceWrapper()
 * initializes them. Each list element is handed to ServiceListResponse$$Parcelable with the shared
 * identity table, so repeated elements are restored as one instance.
 */
package com.mivovel.counter.supervisor.data.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

@SuppressLint("ParcelClassLoader")
class `CounterServiceWrapper$$Parcelable`(private val counterServiceWrapper: CounterServiceWrapper):
    Parcelable,
    ParcelWrapper<CounterServiceWrapper> {
    /**
     * A new identity table per top-level write keeps keys local to this parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(counterServiceWrapper, parcel, flags, IdentityCollection())
    }
    override fun describeContents() = 0
    override fun getParcel(): CounterServiceWrapper? = counterServiceWrapper
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`CounterServiceWrapper$$Parcelable`> =
            object : Parcelable.Creator<`CounterServiceWrapper$$Parcelable`> {
                override fun createFromParcel(parcel: Parcel): `CounterServiceWrapper$$Parcelable`? {
                    return `CounterServiceWrapper$$Parcelable`(
                        read(
                            parcel,
                            IdentityCollection()
                        )
                    )
                }
                override fun newArray(size: Int): Array<`CounterServiceWrapper$$Parcelable`?>? {
                    return arrayOfNulls(size)
                }
            }
        @JvmStatic
        fun write(`object`: CounterServiceWrapper, parcel: Parcel, flags: Int,
                  identity: IdentityCollection) {
            // -1 means this wrapper is new in this pass; a known wrapper is written only as its
            // key.
            val key = identity.getKey(`object`)
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                parcel.writeInt(identity.put(`object`))
                // A null list is written as -1 and an empty list as 0; read restores these as null
                // and as an empty ArrayList.
                if (InjectionUtil.getField<List<ServiceListResponse>>(
                        InjectionUtil.GenericType(),
                        CounterServiceWrapper::class.java, `object`, "services") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(
                        InjectionUtil.getField<List<ServiceListResponse>>(
                            InjectionUtil.GenericType(),
                            CounterServiceWrapper::class.java, `object`, "services").size
                    )
                    for (i in InjectionUtil.getField<List<ServiceListResponse>>(
                            InjectionUtil.GenericType(),
                            CounterServiceWrapper::class.java, `object`, "services"
                    )
                    ) {
                        // Elements are written in list order, and read rebuilds them in that same
                        // order.
                        `ServiceListResponse$$Parcelable`.write(i,
                            parcel, flags, identity)
                    }
                }
            }
        }
        @JvmStatic
        fun read(parcel: Parcel, identity: IdentityCollection): CounterServiceWrapper {
            // The leading key decides whether this is a back reference or a full record.
            val key = parcel.readInt()
            if (identity.containsKey(key)) {
                // A reserved key means the wrapper is still being built when it is reached again,
                // so deserialization cannot continue.
                if (identity.isReserved(key)) {
                    throw ParcelerRuntimeException(
                        "An instance loop was detected whild building " + "Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."
                    )
                } else {
                    return identity.get<CounterServiceWrapper>(key)
                }
            }
            else {
                // Registering the empty wrapper before the nested element reads keeps the identity
                // table in step with write's ordering.
                val reservation = identity.reserve()
                val `object` = CounterServiceWrapper()
                identity.put(reservation, `object`)
                // Size is the value written at 220 or 222; any negative value leaves services
                // null.
                val size = parcel.readInt()
                var services: MutableList<ServiceListResponse>? = null
                if (size < 0) {
                    services = null
                } else {
                    services = ArrayList(size)
                    for (_idx in 0 until size) {
                        services.add(
                            `ServiceListResponse$$Parcelable`.read(
                                parcel,
                                identity)!!)
                    }
                }
                InjectionUtil.setField(CounterServiceWrapper::class.java, `object`,
                    "services", services)
                // Storing the finished object under its parcel key lets later back references
                // return it.
                identity.put(key, `object`)
                return `object`
            }
        }
    }
}
