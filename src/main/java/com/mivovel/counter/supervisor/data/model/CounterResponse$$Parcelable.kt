/*
 * Lets a CounterResponse travel inside an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel each start a fresh IdentityCollection and hand off to the companion's
 * write and read. write puts an identity key first. For an instance already seen in this pass it
 * puts only that key; otherwise it writes every field in a fixed order, which read must consume in
 * exactly the same sequence. Fields are reached by name through Parceler's InjectionUtil. Nested
 * ServiceListResponse items go through their own parcelable helper with the same
 * IdentityCollection, so a repeated instance is written once and restored as one shared object.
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
class `CounterResponse$$Parcelable`(private val counterResponse: CounterResponse): Parcelable,
    ParcelWrapper<CounterResponse> {
    /**
     * Each top-level write begins with an empty identity table, so shared instances are tracked
     * only within this one object graph.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(counterResponse, parcel, flags, IdentityCollection())
    }
    override fun describeContents() = 0
    override fun getParcel(): CounterResponse? = counterResponse
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`CounterResponse$$Parcelable`> =
            object : Parcelable.Creator<`CounterResponse$$Parcelable`> {
                override fun createFromParcel(parcel: Parcel): `CounterResponse$$Parcelable`? {
                    return `CounterResponse$$Parcelable`(
                        read(
                            parcel,
                            IdentityCollection()
                        )
                    )
                }
                override fun newArray(size: Int): Array<`CounterResponse$$Parcelable`?>? {
                    return arrayOfNulls(size)
                }
            }
        @JvmStatic
        fun write(`object`: CounterResponse, parcel: Parcel, flags: Int,
                  identity: IdentityCollection) {
            // getKey returns -1 when the object has not been written yet in this pass; otherwise
            // only its existing key goes out, and read maps it back to the same instance.
            val key = identity.getKey(`object`)
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                // put registers the object and returns its new key, written ahead of the fields so
                // read sees the key first.
                parcel.writeInt(identity.put(`object`))
                // Write order is serviceType, currentQueueNo, openCloseFlag, staffName, services,
                // serviceName, transactionTime, counterCode, counterName, status; a Parcel holds
                // no field names, so read must follow this exact sequence.
                parcel.writeInt(InjectionUtil.getField<Int>(
                    Int::class.javaPrimitiveType!!, CounterResponse::class.java,
                    `object`, "serviceType"))
                parcel.writeString(InjectionUtil.getField<String>(String::class.java,
                    CounterResponse::class.java, `object`, "currentQueueNo"))
                // Booleans travel as ints, 1 for true and 0 for false; read treats only 1 as true.
                parcel.writeInt(
                    if (InjectionUtil.getField<Boolean>(
                            Boolean::class.javaPrimitiveType!!,
                            CounterResponse::class.java, `object`, "openCloseFlag")
                    ) 1 else 0)
                parcel.writeString(InjectionUtil.getField<String>(String::class.java,
                    CounterResponse::class.java, `object`, "staffName"))
                // A null list is written as size -1 so read can tell it apart from an empty list
                // of size 0; a list of two services writes 2, then the two element records.
                if (InjectionUtil.getField<List<ServiceListResponse>>(
                        InjectionUtil.GenericType(),
                        CounterResponse::class.java, `object`, "services") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(InjectionUtil.getField<List<ServiceListResponse>>(
                        InjectionUtil.GenericType(),
                        CounterResponse::class.java, `object`, "services").size
                    )
                    for (i in InjectionUtil.getField<List<ServiceListResponse>>(
                            InjectionUtil.GenericType(),
                            CounterResponse::class.java, `object`, "services")
                    ) {
                        // Elements share this identity table, so the same ServiceListResponse
                        // appearing twice is written in full once and then only as its key.
                        `ServiceListResponse$$Parcelable`.write(i,
                            parcel, flags, identity)
                    }
                }
                parcel.writeString(InjectionUtil.getField<String>(String::class.java,
                    CounterResponse::class.java, `object`, "serviceName"))
                parcel.writeString(InjectionUtil.getField<String>(String::class.java,
                    CounterResponse::class.java, `object`, "transactionTime"))
                parcel.writeString(InjectionUtil.getField<String>(String::class.java,
                    CounterResponse::class.java, `object`, "counterCode"))
                parcel.writeString(InjectionUtil.getField<String>(String::class.java,
                    CounterResponse::class.java, `object`, "counterName"))
                parcel.writeInt(
                    if (InjectionUtil.getField<Boolean>(
                            Boolean::class.javaPrimitiveType!!,
                            CounterResponse::class.java, `object`, "status")
                    ) 1 else 0)
            }
        }
        @JvmStatic
        fun read(parcel: Parcel, identity: IdentityCollection): CounterResponse {
            // The first int is the identity key that write put ahead of the fields.
            val key = parcel.readInt()
            // A known key that is still reserved means the object is referred to while it is being
            // built, so reading stops; a completed key returns the instance read earlier.
            if (identity.containsKey(key)) {
                if (identity.isReserved(key)) {
                    throw ParcelerRuntimeException(
                        "An instance loop was detected whild building " + "Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."
                    )
                } else {
                    return identity.get<CounterResponse>(key)
                }
            } else {
                // The empty instance is registered under a reserved slot before any nested
                // ServiceListResponse reads, matching write, which registered this object before
                // writing its services.
                val reservation = identity.reserve()
                // The no-argument call works because every constructor parameter of
                // CounterResponse has a default.
                val `object` = CounterResponse()
                identity.put(reservation, `object`)
                InjectionUtil.setField(CounterResponse::class.java, `object`,
                    "serviceType", parcel.readInt())
                InjectionUtil.setField(CounterResponse::class.java, `object`,
                    "currentQueueNo", parcel.readString())
                InjectionUtil.setField(
                    CounterResponse::class.java, `object`,
                    "openCloseFlag",
                    parcel.readInt() == 1)
                InjectionUtil.setField(CounterResponse::class.java, `object`,
                    "staffName", parcel.readString())
                // Any negative size restores null; otherwise exactly size elements are read, each
                // through ServiceListResponse$$Parcelable.read with the same identity table.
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
                InjectionUtil.setField(CounterResponse::class.java, `object`,
                    "services", services)
                InjectionUtil.setField(CounterResponse::class.java, `object`,
                    "serviceName", parcel.readString())
                InjectionUtil.setField(CounterResponse::class.java, `object`,
                    "transactionTime", parcel.readString())
                InjectionUtil.setField(CounterResponse::class.java, `object`,
                    "counterCode", parcel.readString())
                InjectionUtil.setField(CounterResponse::class.java, `object`,
                    "counterName", parcel.readString())
                InjectionUtil.setField(
                    CounterResponse::class.java, `object`,
                    "status",
                    parcel.readInt() == 1)
                // Storing the object under the key read at the start lets later back references in
                // this parcel resolve to this instance.
                identity.put(key, `object`)
                return `object`
            }
        }
    }
}
