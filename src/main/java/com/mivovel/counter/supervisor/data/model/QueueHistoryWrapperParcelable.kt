/*
 * Turns a QueueHistoryWrapper into an Android Parcel and back, reading and writing its fields by
 * name through reflection. The instance methods hand the held wrapper to the companion's write,
 * and CREATOR hands incoming parcels to read. Both companion functions share an IdentityCollection
 * that maps each object to an integer key, so an object met again is written as its key alone and
 * read back as the same instance. read must take values in exactly the order write emits them:
 * key, date, list size, then each entry.
 */
package com.mivovel.counter.supervisor.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `QueueHistoryWrapper$$Parcelable`(queueHistoryWrapper: QueueHistoryWrapper?) : Parcelable, ParcelWrapper<QueueHistoryWrapper?>  {

    private val queueHistoryWrapper: QueueHistoryWrapper?

    override fun getParcel(): QueueHistoryWrapper? {
        return queueHistoryWrapper
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each top-level write starts a fresh IdentityCollection, matching the fresh one that
        // createFromParcel passes to read, so the key numbering lines up on both sides.
        write(queueHistoryWrapper, parcel, flags, IdentityCollection())
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`QueueHistoryWrapper$$Parcelable`> = object : Parcelable.Creator<`QueueHistoryWrapper$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `QueueHistoryWrapper$$Parcelable` {
                return `QueueHistoryWrapper$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`QueueHistoryWrapper$$Parcelable`?> {
                return arrayOfNulls<`QueueHistoryWrapper$$Parcelable`>(size)
            }
        }

        @JvmStatic
        fun write(queueHistoryWrapper: QueueHistoryWrapper?, parcel: Parcel, flags: Int, identity: IdentityCollection) {
            // -1 means this object has not been written yet in this pass, and any other value is
            // the key it got earlier.
            val identityKey: Int = identity.getKey(queueHistoryWrapper)
            if (identityKey != -1) {
                parcel.writeInt(identityKey)
            } else {
                // put assigns the new key, and it is written first so that read can tell a new
                // object from a back-reference.
                parcel.writeInt(identity.put(queueHistoryWrapper))
                // The field names here are the Kotlin property names, not the JSON keys, so
                // renaming a property means changing these strings too.
                parcel.writeString(InjectionUtil.getField(String::class.java, QueueHistoryWrapper::class.java, queueHistoryWrapper, "date"))
                // A null list is written as size -1 with no entries. For example, a list of two
                // entries writes 2 followed by two response records.
                if ((InjectionUtil.getField(InjectionUtil.GenericType<Any?>(), QueueHistoryWrapper::class.java, queueHistoryWrapper, "queueHistory") as List<*>?) == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt((InjectionUtil.getField(InjectionUtil.GenericType<Any?>(), QueueHistoryWrapper::class.java, queueHistoryWrapper, "queueHistory") as List<*>?)!!.size)
                    for (queueHistoryResponse in (InjectionUtil.getField(InjectionUtil.GenericType<Any?>(), QueueHistoryWrapper::class.java, queueHistoryWrapper, "queueHistory") as List<*>?)!!) {
                        // The entries share the same identity map, so a response that was already
                        // written earlier is stored as its key only.
                        `QueueHistoryResponse$$Parcelable`.write((queueHistoryResponse as QueueHistoryResponse?), parcel, flags, identity)
                    }
                }
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identity: IdentityCollection): QueueHistoryWrapper? {
            val identityKey: Int = parcel.readInt()
            if (identity.containsKey(identityKey)) {
                // A reserved key means this instance is still being built further up the stack,
                // and the read cannot continue. Key 0 is the null that a null wrapper wrote.
                if (identity.isReserved(identityKey)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identity.get(identityKey)
                }
            } else {
                val queueHistoryWrapper: QueueHistoryWrapper
                val reservation: Int = identity.reserve()
                queueHistoryWrapper = QueueHistoryWrapper()
                // The empty instance is stored at its reserved key before any entries are read, so
                // an entry that points back to this wrapper gets this same object.
                identity.put(reservation, queueHistoryWrapper)
                InjectionUtil.setField(QueueHistoryWrapper::class.java, queueHistoryWrapper, "date", parcel.readString())
                val queueHistorySize: Int = parcel.readInt()
                var queueHistory: MutableList<QueueHistoryResponse?>?
                if (queueHistorySize < 0) {
                    queueHistory = null
                } else {
                    queueHistory = mutableListOf()
                    var queueHistoryIndex: Int = 0
                    while (queueHistoryIndex < queueHistorySize) {
                        queueHistory.add(`QueueHistoryResponse$$Parcelable`.read(parcel, identity))
                        queueHistoryIndex++
                    }
                }
                InjectionUtil.setField(QueueHistoryWrapper::class.java, queueHistoryWrapper, "queueHistory", queueHistory)
                // Also files the wrapper under the key read from the parcel, so later
                // back-references with that key return it.
                identity.put(identityKey, queueHistoryWrapper)
                return queueHistoryWrapper
            }
        }
    }

    init{
        this.queueHistoryWrapper = queueHistoryWrapper
    }
}
