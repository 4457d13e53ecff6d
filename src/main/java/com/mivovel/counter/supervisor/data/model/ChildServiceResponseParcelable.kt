/*
 * Moves ChildServiceResponse objects through Android Parcels by hand, following Parceler's wrapper
 * pattern. writeToParcel and CREATOR hand off to the companion write and read, each starting from
 * a fresh IdentityCollection that maps integer keys to instances already handled in that pass.
 * write emits a key and then, only for an instance not seen before, isCheck, serviceCode,
 * serviceName, priority and status, and read must consume them in exactly that order. Fields are
 * reached by name through InjectionUtil reflection, so renaming a property in ChildServiceResponse
 * breaks both paths.
 */
package com.mivovel.counter.supervisor.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `ChildServiceResponse$$Parcelable`(
    private val childServiceResponse: ChildServiceResponse
) : Parcelable, ParcelWrapper<ChildServiceResponse> {

    /**
     * Hands back the wrapped instance itself.
     */
    override fun getParcel() = childServiceResponse

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // Throws if dest is null, and a new identity map per call means shared references are only
        // tracked within this one object.
        write(childServiceResponse, dest!!, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`ChildServiceResponse$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `ChildServiceResponse$$Parcelable` {
                // A fresh IdentityCollection mirrors writeToParcel, so keys written there resolve
                // the same way here.
                return `ChildServiceResponse$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`ChildServiceResponse$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        // Writes the identity key if the instance was already written, otherwise a new key followed by the fields
        @JvmStatic
        fun write(
            childServiceResponse: ChildServiceResponse?,
            dest: Parcel,
            flags: Int,
            identityCollection: IdentityCollection
        ) {
            val key = identityCollection?.getKey(childServiceResponse)
            // getKey yields -1 for an instance not yet registered, and any other key means it was
            // written earlier, so only that key goes out as a back-reference.
            if (key != -1) {
                dest.writeInt(key ?: -1)
            } else {
                // Registering before the fields are written means a nested reference to the same
                // object resolves to this key instead of recursing.
                dest.writeInt(identityCollection?.put(childServiceResponse) ?: -1)
                // Booleans travel as ints, so isCheck true writes 1 and false writes 0.
                dest.writeInt(if (InjectionUtil.getField(Boolean::class.javaPrimitiveType, ChildServiceResponse::class.java, childServiceResponse, "isCheck")) 1 else 0)
                dest.writeString(InjectionUtil.getField(String::class.java, ChildServiceResponse::class.java, childServiceResponse, "serviceCode"))
                dest.writeString(InjectionUtil.getField(String::class.java, ChildServiceResponse::class.java, childServiceResponse, "serviceName"))
                dest.writeInt(InjectionUtil.getField(Int::class.javaPrimitiveType, ChildServiceResponse::class.java, childServiceResponse, "priority"))
                dest.writeInt(if (InjectionUtil.getField(Boolean::class.javaPrimitiveType, ChildServiceResponse::class.java, childServiceResponse, "status")) 1 else 0)
            }
        }

        @JvmStatic
        fun read(source: Parcel, identityCollection: IdentityCollection): ChildServiceResponse {
            // The key always comes first, matching what write emits before any field.
            val key = source.readInt()
            // A known key is a back-reference to an instance already read from this parcel.
            if (identityCollection.containsKey(key)) {
                // A key that is only reserved points at an object still being built, which means a
                // reference cycle that cannot be resolved here.
                if (identityCollection.isReserved(key)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else
                    return identityCollection.get(key)
            } else {
                // The empty instance is stored under a reserved slot before its fields are read,
                // marking it as in progress.
                val reservation = identityCollection.reserve()
                val childServiceResponse = ChildServiceResponse()
                identityCollection.put(reservation, childServiceResponse)
                // Fields are read in the order write wrote them, and any reordering shifts every
                // later value; an int of 1 becomes true and anything else false.
                InjectionUtil.setField(
                    ChildServiceResponse::class.java,
                    childServiceResponse,
                    "isCheck",
                    source.readInt() == 1
                )
                InjectionUtil.setField(
                    ChildServiceResponse::class.java,
                    childServiceResponse,
                    "serviceCode",
                    source.readString()
                )
                InjectionUtil.setField(
                    ChildServiceResponse::class.java,
                    childServiceResponse,
                    "serviceName",
                    source.readString()
                )
                InjectionUtil.setField(
                    ChildServiceResponse::class.java,
                    childServiceResponse,
                    "priority",
                    source.readInt()
                )
                InjectionUtil.setField(
                    ChildServiceResponse::class.java,
                    childServiceResponse,
                    "status",
                    source.readInt() == 1
                )
                // Storing the finished object under the key read from the parcel lets later
                // back-references with that key return it.
                identityCollection.put(key, childServiceResponse)
                return childServiceResponse
            }
        }
    }
}
