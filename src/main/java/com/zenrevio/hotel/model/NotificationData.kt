package com.zenrevio.hotel.model

import com.google.gson.annotations.SerializedName

/**
 * One notification. action is "request", "accept", "reject" or "cancel", and bookingDate is
 * dd/MM/yyyy.
 */
data class NotificationData(

    @SerializedName("action")
    var action: String = "",

    @SerializedName("booking_date")
    var bookingDate: String = "",

    @SerializedName("company_name")
    var companyName: String = "",

    @SerializedName("id")
    var id: String = "",

    @SerializedName("room_no")
    var roomNo: Int = 0
)
