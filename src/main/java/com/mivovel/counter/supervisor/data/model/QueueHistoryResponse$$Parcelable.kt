/*
 * Lets a QueueHistoryResponse travel through an Android Parcel by copying its fields one by one
 * through InjectionUtil's reflective getField and setField. writeToParcel creates a fresh
 * IdentityCollection and passes it to write. write emits an identity int, and then the fields only
 * the first time it sees an object. read consumes exactly the same sequence and rebuilds the
 * object. The same IdentityCollection is handed down to QueueTransfer$$Parcelable, so an object
 * repeated within one parcel is stored once and restored as a single shared instance. CREATOR is
 * the entry point Android uses to rebuild the wrapper.
 */
package com.mivovel.counter.supervisor.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps a possibly null instance; getParcel hands back that same reference, so after
 * createFromParcel it yields the object that read rebuilt.
 */
class `QueueHistoryResponse$$Parcelable`(private val queueHistoryResponse: QueueHistoryResponse?) :
    Parcelable,
    ParcelWrapper<QueueHistoryResponse?> {
    override fun getParcel(): QueueHistoryResponse? {
        return queueHistoryResponse
    }

    /**
     * Zero tells Android the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A new collection per top-level write makes identities start from scratch for each
        // parcel, which matches CREATOR starting read with an empty collection.
        val identityCollection = IdentityCollection()
        write(
            queueHistoryResponse,
            out,
            flags,
            identityCollection
        )
    }

    companion object {
        @JvmStatic
        fun write(queueHistoryResponse: QueueHistoryResponse?, parcel: Parcel, flags: Int, identityCollection: IdentityCollection) {
            // getKey gives -1 for an object not yet written in this parcel; a known object is
            // written as its identity alone, so the reader maps it back to the instance it already
            // built.
            val existingIdentity = identityCollection.getKey(queueHistoryResponse)
            if (existingIdentity != -1) {
                parcel.writeInt(existingIdentity)
            } else {
                // The object is registered before its fields are written, so any nested reference
                // back to it during this call is emitted as a bare identity.
                val identity = identityCollection.put(queueHistoryResponse)
                parcel.writeInt(identity)
                // Field order is reason, queueStatusName, serviceName, type, transactionTime,
                // customerName, queueDate, phone, queueStatus, transfers, reserveTime,
                // isAppointment, queueNo; read must consume them in this exact order, and any
                // change here needs the same change there.
                parcel.writeString(
                    InjectionUtil.getField(
                        String::class.java,
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "reason"
                    )
                )
                parcel.writeString(
                    InjectionUtil.getField(
                        String::class.java,
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "queueStatusName"
                    )
                )
                parcel.writeString(
                    InjectionUtil.getField(
                        String::class.java,
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "serviceName"
                    )
                )
                parcel.writeString(
                    InjectionUtil.getField(
                        String::class.java,
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "type"
                    )
                )
                parcel.writeString(
                    InjectionUtil.getField(
                        String::class.java,
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "transactionTime"
                    )
                )
                parcel.writeString(
                    InjectionUtil.getField(
                        String::class.java,
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "customerName"
                    )
                )
                parcel.writeString(
                    InjectionUtil.getField(
                        String::class.java,
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "queueDate"
                    )
                )
                parcel.writeString(
                    InjectionUtil.getField(
                        String::class.java,
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "phone"
                    )
                )
                parcel.writeInt(
                    InjectionUtil.getField(
                        Int::class.javaPrimitiveType,
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "queueStatus"
                    )
                )
                // A null list is written as -1 and a present list as its size followed by each
                // element, so two transfers produce 2 and then two QueueTransfer records; read
                // turns a negative size back into null.
                if (InjectionUtil.getField(
                        InjectionUtil.GenericType<List<QueueTransfer>>(),
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "transfers"
                    ) == null
                ) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(
                        InjectionUtil.getField(
                            InjectionUtil.GenericType<List<QueueTransfer>>(),
                            QueueHistoryResponse::class.java,
                            queueHistoryResponse,
                            "transfers"
                        ).size
                    )
                    for (queueTransferInstance in InjectionUtil.getField(
                        InjectionUtil.GenericType<List<QueueTransfer>>(),
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "transfers"
                    )) {
                        // Reusing the caller's identityCollection lets a transfer that appears
                        // more than once be written once and referenced by identity afterwards.
                        `QueueTransfer$$Parcelable`.write(queueTransferInstance, parcel, flags, identityCollection)
                    }
                }
                parcel.writeString(
                    InjectionUtil.getField(
                        String::class.java,
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "reserveTime"
                    )
                )
                // The boolean is stored as an int, 1 for true and 0 for false, because read
                // compares it against 1.
                parcel.writeInt(
                    if (InjectionUtil.getField(
                            Boolean::class.javaPrimitiveType,
                            QueueHistoryResponse::class.java,
                            queueHistoryResponse,
                            "isAppointment"
                        )
                    ) 1 else 0
                )
                parcel.writeString(
                    InjectionUtil.getField(
                        String::class.java,
                        QueueHistoryResponse::class.java,
                        queueHistoryResponse,
                        "queueNo"
                    )
                )
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): QueueHistoryResponse? {
            // First reads the identity int that write emitted, then either reuses an instance
            // restored earlier in this parcel or builds a new one.
            val queueHistoryResponseInstance: QueueHistoryResponse?
            val identity = parcel.readInt()
            if (identityCollection.containsKey(identity)) {
                // A reserved identity here means an object that is still being built refers back
                // to itself; per the message, that loop cannot be resolved, so reading stops with
                // an exception.
                if (identityCollection.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    queueHistoryResponseInstance =
                        identityCollection.get(identity)
                }
            } else {
                // Reserves a slot and stores the empty instance under it before any field is read,
                // so the instance is present in the collection while nested QueueTransfer reads
                // run.
                val reservation = identityCollection.reserve()
                // Relies on the no-argument constructor that the all-default data class provides;
                // every field is then overwritten from the parcel.
                queueHistoryResponseInstance = QueueHistoryResponse()
                identityCollection.put(reservation, queueHistoryResponseInstance)
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "reason",
                    parcel.readString()
                )
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "queueStatusName",
                    parcel.readString()
                )
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "serviceName",
                    parcel.readString()
                )
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "type",
                    parcel.readString()
                )
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "transactionTime",
                    parcel.readString()
                )
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "customerName",
                    parcel.readString()
                )
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "queueDate",
                    parcel.readString()
                )
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "phone",
                    parcel.readString()
                )
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "queueStatus",
                    parcel.readInt()
                )
                // A size of -1 leaves transfersCopy null, so the field is set to null; a size of 0
                // gives an empty list.
                val transfersSize = parcel.readInt()
                var transfersCopy: ArrayList<QueueTransfer?>? = null
                if (transfersSize >= 0) {
                    transfersCopy = ArrayList(transfersSize)
                    // The half-open range reads exactly transfersSize elements, for example
                    // indices 0 and 1 for a size of 2.
                    for (transfersItem in 0..<transfersSize) {
                        transfersCopy.add(
                            `QueueTransfer$$Parcelable`.read(
                                parcel,
                                identityCollection
                            )
                        )
                    }
                }
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "transfers",
                    transfersCopy
                )
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "reserveTime",
                    parcel.readString()
                )
                // Only a stored 1 becomes true; any other int becomes false.
                val isAppointmentInstance = parcel.readInt() == 1
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "isAppointment",
                    isAppointmentInstance
                )
                InjectionUtil.setField(
                    QueueHistoryResponse::class.java,
                    queueHistoryResponseInstance,
                    "queueNo",
                    parcel.readString()
                )
                // Records the finished instance under its written identity, so later references to
                // that identity in the same parcel return this object.
                identityCollection.put(identity, queueHistoryResponseInstance)
                return queueHistoryResponseInstance
            }
            // Reached only when the identity was already known, which returns the shared instance
            // without reading any fields.
            return queueHistoryResponseInstance
        }

        @JvmField
        val CREATOR: Parcelable.Creator<`QueueHistoryResponse$$Parcelable`?> =
            object : Parcelable.Creator<`QueueHistoryResponse$$Parcelable`?> {
                // Each call starts a new IdentityCollection, so identities never carry over
                // between separate parcels.
                override fun createFromParcel(`in`: Parcel): `QueueHistoryResponse$$Parcelable`? {
                    return `QueueHistoryResponse$$Parcelable`(
                        read(
                            `in`,
                            IdentityCollection()
                        )
                    )
                }

                override fun newArray(i: Int): Array<`QueueHistoryResponse$$Parcelable`?> {
                    // Android fills the array it gets back; every slot starts as null.
                    return arrayOfNulls(i)
                }
            }
    }
}
