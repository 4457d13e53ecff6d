/*
 * Carries a ResponseCode through an Android Parcel. writeToParcel and CREATOR start a fresh
 * IdentityCollection and delegate to the companion's write and read. There, an object already seen
 * is written as its id alone, and a new one as its id followed by code and then message. read
 * consumes the same sequence, builds an empty ResponseCode, fills both fields by name through
 * InjectionUtil and caches the result by id.
 */
package com.mivovel.counter.supervisor.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

// Parceler locates this wrapper by its generated class name.
class `ResponseCode$$Parcelable`(private val responseCode: ResponseCode) :
    Parcelable, ParcelWrapper<ResponseCode> {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A fresh collection per call, so the top-level object always gets a new id and full
        // fields.
        `ResponseCode$$Parcelable`.write(responseCode, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): ResponseCode {
        return responseCode
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`ResponseCode$$Parcelable`> = object : Parcelable.Creator<`ResponseCode$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `ResponseCode$$Parcelable` {
                return `ResponseCode$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`ResponseCode$$Parcelable`?> {
                return arrayOfNulls<`ResponseCode$$Parcelable`>(size)
            }
        }


        @JvmStatic
        fun write(
            `object`: ResponseCode,
            dest: Parcel,
            parcelableFlags: Int,
            identityCollection: IdentityCollection
        ) {
            // -1 means the object has not been written yet in this pass.
            val key = identityCollection.getKey(`object`)

            if (key != -1) {
                dest.writeInt(key)
            } else {
                val id = identityCollection.put(`object`)
                dest.writeInt(id)
                // The layout is id, code, message; read must consume in this order, and the names
                // must match ResponseCode's properties.
                val code = InjectionUtil.getField(String::class.java, ResponseCode::class.java, `object`, "code")
                dest.writeString(code)
                val message = InjectionUtil.getField(String::class.java, ResponseCode::class.java, `object`, "message")
                dest.writeString(message)
            }
        }


        @JvmStatic
        fun read(source: Parcel, identityMap: IdentityCollection): ResponseCode {
            val id = source.readInt()
            if (identityMap.containsKey(id)) {
                if (identityMap.isReserved(id)) {
                    // A reserved id found again means the object refers back to itself before its
                    // construction finished.
                    throw ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization "
                                + "cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."
                    )
                }

                return identityMap.get(id)
            }

            // The empty item is registered under a reserved id before its fields are read, and
            // under the stream id once filled.
            val realID = identityMap.reserve()
            val item = ResponseCode()
            identityMap.put(realID, item)
            InjectionUtil.setField(ResponseCode::class.java, item, "code", source.readString())
            InjectionUtil.setField(ResponseCode::class.java, item, "message", source.readString())
            identityMap.put(id, item)
            return item
        }
    }
}
