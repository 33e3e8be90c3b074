package com.zenrevio.hotel.model

import com.google.gson.annotations.SerializedName

/**
 * The whole booking list response; the bookings are its "data" array.
 */
data class BookingData(

    @SerializedName("data")
    var bookingList: List<BookingList> = listOf()
)
