/*
 * Wraps a ServiceListResponse so Android can flatten it into a Parcel and rebuild it later.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to the static write
 * and read methods. Those methods handle all ten fields in one fixed order and reach them by name
 * through InjectionUtil reflection. The same IdentityCollection is passed to
 * ChildServiceResponse$$Parcelable for nested child services. Because of that shared collection,
 * an instance already written appears again only as its id.
 */
package com.mivovel.counter.supervisor.data.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `ServiceListResponse$$Parcelable`(private val serviceListResponse: ServiceListResponse?) : Parcelable,
    ParcelWrapper<ServiceListResponse> {



    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A new IdentityCollection for each top-level write means ids restart for every parcel.
        write(serviceListResponse, parcel, flags, IdentityCollection())
    }

    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Returns the wrapped instance as given, which may be null.
     */
    override fun getParcel(): ServiceListResponse? = serviceListResponse

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<`ServiceListResponse$$Parcelable`> = object : Parcelable.Creator<`ServiceListResponse$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `ServiceListResponse$$Parcelable` {
                return `ServiceListResponse$$Parcelable`(read(parcel, IdentityCollection()))
            }

            // Every slot of the new array is null.
            override fun newArray(size: Int): Array<`ServiceListResponse$$Parcelable`?> {
                return arrayOfNulls<`ServiceListResponse$$Parcelable`>(size)
            }
        }

        @JvmStatic
        fun write(content: ServiceListResponse?, parcel: Parcel, flags: Int, identityCollection: IdentityCollection) {
            // -1 means this instance is not yet in the collection. Otherwise only its id is
            // written, and read returns the object it already built for that id.
            val identity = identityCollection.getKey(content)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                // A new id is assigned and written before the fields, so read can key the rebuilt
                // object by it.
                parcel.writeInt(identityCollection.put(content))
                parcel.writeInt(InjectionUtil.getField<Int>(Int::class.java, ServiceListResponse::class.java, content, "waitingQueue"))
                // A null list is written as length -1, so read can tell it apart from an empty
                // list, which is written as 0.
                if (InjectionUtil.getField<List<ChildServiceResponse>>(InjectionUtil.GenericType<List<ChildServiceResponse>>(), ServiceListResponse::class.java, content, "childService") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(InjectionUtil.getField<List<ChildServiceResponse>>(InjectionUtil.GenericType<List<ChildServiceResponse>>(), ServiceListResponse::class.java, content, "childService").size)
                    // Each child is written with the same identityCollection, so a child met twice
                    // in this graph is written in full only once.
                    for (arrayItem in InjectionUtil.getField<List<ChildServiceResponse>>(InjectionUtil.GenericType<List<ChildServiceResponse>>(), ServiceListResponse::class.java, content, "childService")) {
                        `ChildServiceResponse$$Parcelable`.write(arrayItem, parcel, flags, identityCollection)
                    }
                }
                // Booleans travel as 1 or 0, and read treats only 1 as true.
                parcel.writeInt(if (InjectionUtil.getField<Boolean>(Boolean::class.java, ServiceListResponse::class.java, content, "isCheck")) 1 else 0)
                parcel.writeDouble(InjectionUtil.getField<Double>(Double::class.java, ServiceListResponse::class.java, content, "avg"))
                parcel.writeString(InjectionUtil.getField<String>(String::class.java, ServiceListResponse::class.java, content, "serviceCode"))
                parcel.writeString(InjectionUtil.getField<String>(String::class.java, ServiceListResponse::class.java, content, "colorCode"))
                parcel.writeInt(InjectionUtil.getField<Int>(Int::class.java, ServiceListResponse::class.java, content, "priority"))
                parcel.writeInt(InjectionUtil.getField<Int>(Int::class.java, ServiceListResponse::class.java, content, "counterCount"))
                parcel.writeString(InjectionUtil.getField<String>(String::class.java, ServiceListResponse::class.java, content, "serviceName"))
                parcel.writeInt(if (InjectionUtil.getField<Boolean>(Boolean::class.java, ServiceListResponse::class.java, content, "status")) 1 else 0)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): ServiceListResponse? {
            // The first int is always the identity that write put in front of the object.
            val identity = parcel.readInt()
            if (identityCollection.containsKey(identity)) {
                // A reserved id means the stream refers back to an instance that is still being
                // built, and deserialization stops with an exception.
                if (identityCollection.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityCollection.get(identity)
            } else {
                // Content is registered under the reserved id before any field is read, so a
                // nested child that points back to it resolves to this same object.
                val realIdentity = identityCollection.reserve()
                val content = ServiceListResponse()
                identityCollection.put(realIdentity, content)
                // Reads must match write's order exactly: waitingQueue, childService, isCheck,
                // avg, serviceCode, colorCode, priority, counterCount, serviceName, status. One
                // mismatch shifts every later value.
                InjectionUtil.setField(ServiceListResponse::class.java, content, "waitingQueue", parcel.readInt())
                var childServiceTmp: MutableList<ChildServiceResponse?>? = null
                // A length of -1 restores a null list, and 0 gives an empty list. For example, a
                // length of 3 reads three child records in a row.
                var childServiceLength = parcel.readInt()
                if (childServiceLength < 0) {
                    childServiceTmp = null
                } else {
                    childServiceTmp = ArrayList(childServiceLength)
                    for (i in 0..childServiceLength - 1) {
                        childServiceTmp.add(`ChildServiceResponse$$Parcelable`.read(parcel, identityCollection))
                    }
                }
                // List items are nullable because each child read may return null.
                InjectionUtil.setField(ServiceListResponse::class.java, content, "childService", childServiceTmp)
                InjectionUtil.setField(ServiceListResponse::class.java, content, "isCheck", parcel.readInt() == 1)
                InjectionUtil.setField(ServiceListResponse::class.java, content, "avg", parcel.readDouble())
                // readString can return null, and the value is stored as is.
                InjectionUtil.setField(ServiceListResponse::class.java, content, "serviceCode", parcel.readString())
                InjectionUtil.setField(ServiceListResponse::class.java, content, "colorCode", parcel.readString())
                InjectionUtil.setField(ServiceListResponse::class.java, content, "priority", parcel.readInt())
                InjectionUtil.setField(ServiceListResponse::class.java, content, "counterCount", parcel.readInt())
                InjectionUtil.setField(ServiceListResponse::class.java, content, "serviceName", parcel.readString())
                InjectionUtil.setField(ServiceListResponse::class.java, content, "status", parcel.readInt() == 1)
                // The object is also stored under the id read from the stream, so later references
                // to that id return this instance without reading any more fields.
                identityCollection.put(identity, content)
                return content
            }
        }
    }

}
