/*
 * Carries a QueueTransfer through an Android Parcel and rebuilds it on the other side.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to the companion's
 * write and read, which hold all the field logic. write records each object in the collection and
 * emits either a bare id for an instance already seen, or the id followed by the eight fields.
 * read mirrors that sequence, so the field order in both must stay identical. Fields are reached
 * by property name through InjectionUtil, so renaming a QueueTransfer property breaks both paths.
 */
package com.mivovel.counter.supervisor.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

// Parceler locates this wrapper by its generated class name.
class `QueueTransfer$$Parcelable`(private val queueTransfer: QueueTransfer) :
    Parcelable, ParcelWrapper<QueueTransfer> {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A new collection per call means back-references resolve only within this one pass, so a
        // lone QueueTransfer always takes the full-field branch.
        `QueueTransfer$$Parcelable`.write(queueTransfer, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        // Zero because the parcel holds only strings and one int, with no file descriptors.
        return 0
    }

    override fun getParcel(): QueueTransfer {
        return queueTransfer
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`QueueTransfer$$Parcelable`> = object : Parcelable.Creator<`QueueTransfer$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `QueueTransfer$$Parcelable` {
                return `QueueTransfer$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`QueueTransfer$$Parcelable`?> {
                return arrayOfNulls<`QueueTransfer$$Parcelable`>(size)
            }
        }


        @JvmStatic
        fun write(
            `object`: QueueTransfer,
            dest: Parcel,
            parcelableFlags: Int,
            identityCollection: IdentityCollection
        ) {
            // getKey yields -1 for an object not yet recorded in this collection.
            val key = identityCollection.getKey(`object`)

            // Already written in this pass: only its id goes out, and read returns the instance it
            // built for that id.
            if (key != -1) {
                dest.writeInt(key)
            } else {
                // put records the object and returns the id that read will meet first.
                val id = identityCollection.put(`object`)
                dest.writeInt(id)
                // This order, not the declaration order, defines the parcel layout and must match
                // read exactly. For example, queueStatusId is the fourth value and the only int.
                val reason = InjectionUtil.getField(String::class.java, QueueTransfer::class.java, `object`, "reason")
                dest.writeString(reason)
                val queueStatusName =
                    InjectionUtil.getField(String::class.java, QueueTransfer::class.java, `object`, "queueStatusName")
                dest.writeString(queueStatusName)
                val staffName = InjectionUtil.getField(String::class.java, QueueTransfer::class.java, `object`, "staffName")
                dest.writeString(staffName)
                val queueStatusId = InjectionUtil.getField(Int::class.java, QueueTransfer::class.java, `object`, "queueStatusId")
                dest.writeInt(queueStatusId)
                val time = InjectionUtil.getField(String::class.java, QueueTransfer::class.java, `object`, "time")
                dest.writeString(time)
                val staffOwner = InjectionUtil.getField(String::class.java, QueueTransfer::class.java, `object`, "staffOwner")
                dest.writeString(staffOwner)
                val staffReceiver = InjectionUtil.getField(String::class.java, QueueTransfer::class.java, `object`, "staffReceiver")
                dest.writeString(staffReceiver)
                val counterName = InjectionUtil.getField(String::class.java, QueueTransfer::class.java, `object`, "counterName")
                dest.writeString(counterName)
            }
        }


        @JvmStatic
        fun read(source: Parcel, identityMap: IdentityCollection): QueueTransfer {
            // The first int is always the id that write emitted.
            val id = source.readInt()
            // A known id is either a finished instance to share, or one still reserved, meaning
            // construction looped back onto itself.
            if (identityMap.containsKey(id)) {
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization "
                                + "cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."
                    )
                }

                return identityMap.get(id)
            }

            // The empty item is registered under a reserved id before its fields are read, so a
            // nested reference to it finds an entry instead of recursing.
            val realID = identityMap.reserve()
            val item = QueueTransfer()
            identityMap.put(realID, item)
            // The reads follow write's sequence: reason, queueStatusName, staffName, queueStatusId
            // as int, time, staffOwner, staffReceiver, counterName. A single shift misassigns
            // every later field.
            InjectionUtil.setField(QueueTransfer::class.java, item, "reason", source.readString())
            InjectionUtil.setField(QueueTransfer::class.java, item, "queueStatusName", source.readString())
            InjectionUtil.setField(QueueTransfer::class.java, item, "staffName", source.readString())
            InjectionUtil.setField(QueueTransfer::class.java, item, "queueStatusId", source.readInt())
            InjectionUtil.setField(QueueTransfer::class.java, item, "time", source.readString())
            InjectionUtil.setField(QueueTransfer::class.java, item, "staffOwner", source.readString())
            InjectionUtil.setField(QueueTransfer::class.java, item, "staffReceiver", source.readString())
            InjectionUtil.setField(QueueTransfer::class.java, item, "counterName", source.readString())
            // The stream id is mapped too, so later ids pointing back to this object resolve to
            // the same instance.
            identityMap.put(id, item)
            return item
        }
    }
}
