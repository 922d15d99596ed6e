/*
 * Holds one title's details, all as plain strings, so it can pass between Android components
 * either as a generated Parcelable or through Java serialization.
 */
package com.jalvoria.watchout.models

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ListItemCommon(
    val title: String,
    val year: String,
    val rating: String,
    val overview: String,
    val released: String,
    val runtime: String,
    val trailer: String,
    val certification: String,
    val image: String,
    val ids: String,
    val genres: String,
    val imdb: String,
    val trakt: String
) : Serializable, Parcelable
