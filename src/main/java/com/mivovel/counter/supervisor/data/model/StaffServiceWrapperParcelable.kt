/*
 * Carries a StaffServiceWrapper through an Android Parcel by reading and writing its fields
 * reflectively through InjectionUtil. The stream holds an identity key, then staffNo, staffName,
 * the services count (-1 for null) and each service record, so write and read must keep this order
 * in step. One IdentityCollection is shared across a whole write or read, so an object reached
 * twice is written once and is referenced by its key after that.
 */
package com.mivovel.counter.supervisor.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `StaffServiceWrapper$$Parcelable`(
    private val staffServiceWrapper: StaffServiceWrapper
) : Parcelable, ParcelWrapper<StaffServiceWrapper> {

    /**
     * Each top-level write starts with an empty IdentityCollection, so its keys mean something
     * only within this one parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(staffServiceWrapper, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): StaffServiceWrapper {
        return staffServiceWrapper
    }

    companion object {

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun write(
            staffServiceWrapper: StaffServiceWrapper,
            dest: Parcel,
            flags: Int,
            collection: IdentityCollection
        ) {
            // A key other than -1 means this instance was already written in this stream, so only
            // its key goes out and the fields are skipped.
            val key = collection.getKey(staffServiceWrapper)
            if (key != -1) {
                dest.writeInt(key)
            } else {
                // On first sight the object is registered and its new key is written, so later
                // references can point back to it.
                dest.writeInt(collection.put(staffServiceWrapper))
                dest.writeString(
                    InjectionUtil.getField(String::class.java, StaffServiceWrapper::class.java, staffServiceWrapper, "staffNo")
                )
                dest.writeString(
                    InjectionUtil.getField(String::class.java, StaffServiceWrapper::class.java, staffServiceWrapper, "staffName")
                )
                // A null list is written as -1 and an empty list as 0, and read turns these back
                // into null and an empty ArrayList.
                if (InjectionUtil.getField(InjectionUtil.GenericType<List<ServiceListResponse>>(),
                        StaffServiceWrapper::class.java, staffServiceWrapper, "services") == null) {
                    dest.writeInt(-1)
                } else {
                    dest.writeInt(
                        InjectionUtil.getField(InjectionUtil.GenericType<List<ServiceListResponse>>(),
                            StaffServiceWrapper::class.java, staffServiceWrapper, "services").size
                    )

                    for (service in InjectionUtil.getField(InjectionUtil.GenericType<List<ServiceListResponse>>(), StaffServiceWrapper::class.java, staffServiceWrapper, "services")) {
                        // The shared collection is passed on, so a service that appears more than
                        // once is written only once.
                        `ServiceListResponse$$Parcelable`.write(service, dest, flags, collection)
                    }
                }
            }
        }

        @JvmStatic
        fun read(source: Parcel, collection: IdentityCollection): StaffServiceWrapper {
            val key = source.readInt()
            // A known key means the object was already built earlier in this stream. A key that is
            // still only reserved means the object is referenced while its own fields are being
            // read, which cannot be resolved, so reading stops.
            return if (collection.containsKey(key)) {
                if (collection.isReserved(key)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                collection.get(key)
            } else {
                val reservation: Int = collection.reserve()
                val staffServiceWrapper = StaffServiceWrapper()
                // The empty instance is stored before its fields are read, and the fields are then
                // filled in the same order write emitted them.
                collection.put(reservation, staffServiceWrapper)
                InjectionUtil.setField(
                    StaffServiceWrapper::class.java,
                    staffServiceWrapper,
                    "staffNo",
                    source.readString()
                )
                InjectionUtil.setField(
                    StaffServiceWrapper::class.java,
                    staffServiceWrapper,
                    "staffName",
                    source.readString()
                )
                val readValue: ArrayList<ServiceListResponse?>?
                val size = source.readInt()
                // For example, a size of 2 reads two service records into a list of capacity 2,
                // while a size of -1 leaves services null.
                if (size < 0) {
                    readValue = null
                } else {
                    readValue = ArrayList<ServiceListResponse?>(size)
                    for (i in 0 until size) {
                        readValue.add(`ServiceListResponse$$Parcelable`.read(source, collection))
                    }
                }
                InjectionUtil.setField(
                    StaffServiceWrapper::class.java,
                    staffServiceWrapper,
                    "services",
                    readValue
                )
                // The finished object is stored under the key read from the stream, so later
                // occurrences of that key return this same instance.
                collection.put(key, staffServiceWrapper)
                staffServiceWrapper
            }
        }

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<`StaffServiceWrapper$$Parcelable`?> =
            object : Parcelable.Creator<`StaffServiceWrapper$$Parcelable`?> {
                // Each incoming parcel is read with a fresh collection, to match the fresh one
                // used in writeToParcel.
                override fun createFromParcel(source: Parcel): `StaffServiceWrapper$$Parcelable` {
                    return `StaffServiceWrapper$$Parcelable`(
                        read(
                            source,
                            IdentityCollection()
                        )
                    )
                }

                override fun newArray(size: Int): Array<`StaffServiceWrapper$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
