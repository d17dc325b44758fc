/*
 * Makes a type Parcelable by writing it as a single Gson JSON string. jsonParcelableCreator reads
 * that string back into the concrete type, so each implementer exposes a CREATOR built from it.
 */
package com.example.sadas.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * 以json文本写入 Parcel 的 Parcelable
 */
interface JsonParcelable : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(this))
    }
}

/**
 * inline with reified T lets T::class.java name the concrete class at each call site.
 */
inline fun <reified T : JsonParcelable> jsonParcelableCreator() = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), T::class.java)

    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}
