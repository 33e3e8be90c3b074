package com.zenrevio.hotel.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One booking of the list. It is Serializable because it travels whole in an Intent extra. The
 * dates are dd/MM/yyyy, and counts stay strings as in Hotel.
 */
data class BookingList(

    @SerializedName("airline_user")
    var airlineUser: AirlineUser = AirlineUser(),

    @SerializedName("booking_from_date")
    var bookingFromDate: String = "",

    @SerializedName("booking_to_date")
    var bookingToDate: String = "",

    @SerializedName("comment")
    var comment: String = "",

    @SerializedName("hotel_id")
    var hotelId: String = "",

    @SerializedName("id")
    var id: String = "",

    @SerializedName("no_of_rooms_requested")
    var noOfRoomsRequested: String = "",

    @SerializedName("status")
    var status: String = "",

    @SerializedName("total_booking")
    var totalBooking: String = ""
) : Serializable

/**
 * The airline that asked for the booking.
 */
data class AirlineUser(

    @SerializedName("company_name")
    var companyName: String = "",

    @SerializedName("email")
    var email: String = "",

    @SerializedName("image_path")
    var imagePath: String = "",

    @SerializedName("mobile")
    var mobile: String = ""
) : Serializable
