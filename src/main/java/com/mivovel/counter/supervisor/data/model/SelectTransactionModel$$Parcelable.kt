/*
 * Wraps a SelectTransactionModel so it can travel through an Android Parcel, writing its
 * transaction list as ints and nested ChildServiceResponse records. write and read share one
 * IdentityCollection across the whole object graph. The first time an instance is seen, it gets a
 * new identity and its contents follow. Later sightings write only that identity, so read can
 * return the same object. writeToParcel and CREATOR each start a fresh collection, and read must
 * consume values in exactly the order write emitted them.
 */
package com.mivovel.counter.supervisor.data.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `SelectTransactionModel$$Parcelable`(private var selectTransactionModel: SelectTransactionModel?) : Parcelable, ParcelWrapper<SelectTransactionModel> {

    /**
     * A new identity collection per top-level parcel numbers its instances from scratch.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(selectTransactionModel, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): SelectTransactionModel? {
        return selectTransactionModel
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<`SelectTransactionModel$$Parcelable`> {
            override fun newArray(i: Int): Array<`SelectTransactionModel$$Parcelable`?> {
                return arrayOfNulls(i)
            }

            override fun createFromParcel(parcel: Parcel): `SelectTransactionModel$$Parcelable` {
                return `SelectTransactionModel$$Parcelable`(read(parcel, IdentityCollection()))
            }
        }

        @JvmStatic
        fun write(selectTransactionModel: SelectTransactionModel?, parcel: Parcel, flags: Int, identityCollection: IdentityCollection) {
            // getKey returns -1 for an unrecorded instance, so a repeated model is written as its
            // identity alone and its list is not written twice.
            val key = identityCollection.getKey(selectTransactionModel)
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                // The new identity goes ahead of the contents so that read can match later
                // back-references to it.
                parcel.writeInt(identityCollection.put(selectTransactionModel))
                // The transaction field is read by name; a null list is written as size -1, which
                // read restores as null rather than as an empty list.
                if (InjectionUtil.getField<List<*>>(InjectionUtil.GenericType<List<*>>(), SelectTransactionModel::class.java, selectTransactionModel, "transaction") == null) {
                    parcel.writeInt(-1)
                } else {
                    // The size comes first and then each element in list order, so two responses
                    // write 2 followed by two nested records, all sharing one identity collection.
                    parcel.writeInt(InjectionUtil.getField<List<*>>(InjectionUtil.GenericType<List<*>>(), SelectTransactionModel::class.java, selectTransactionModel, "transaction").size)
                    val iterator = InjectionUtil.getField<List<*>>(InjectionUtil.GenericType<List<*>>(), SelectTransactionModel::class.java, selectTransactionModel, "transaction").iterator()
                    while (iterator.hasNext()) {
                        `ChildServiceResponse$$Parcelable`.write(iterator.next() as ChildServiceResponse, parcel, flags, identityCollection)
                    }
                }
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): SelectTransactionModel? {
            val identity = parcel.readInt()
            if (identityCollection.containsKey(identity)) {
                // An identity that is still reserved has no finished instance yet, which means a
                // loop, so reading stops. Identity 0 is the null that a null model wrote.
                if (identityCollection.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityCollection.get(identity)
            } else {
                // The empty model is stored under a reservation before its list is read, so nested
                // records are read while this model is still being built.
                val reservation = identityCollection.reserve()
                val selectTransactionModel = SelectTransactionModel()
                identityCollection.put(reservation, selectTransactionModel)
                // Negative means the list was null; zero yields an empty list.
                val size = parcel.readInt()
                val transaction: MutableList<ChildServiceResponse>?
                transaction = if (size < 0) {
                    null
                } else {
                    val values = ArrayList<Any?>(size)
                    for (i in 0 until size) {
                        values.add(`ChildServiceResponse$$Parcelable`.read(parcel, identityCollection))
                    }

                    values as MutableList<ChildServiceResponse>
                }

                InjectionUtil.setField(SelectTransactionModel::class.java, selectTransactionModel, "transaction", transaction)
                // The finished model is stored under the identity read from the parcel, so later
                // references to that identity return this same object.
                identityCollection.put(identity, selectTransactionModel)
                return selectTransactionModel
            }
        }
    }

}
