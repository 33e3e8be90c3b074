/*
 * Holds one hotel record decoded from JSON by Gson, where each @SerializedName maps a snake_case
 * key onto a camelCase property.
 */
package com.zenrevio.hotel.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a String, so room counts, rates, distances and ids stay as text and must be
 * parsed before any arithmetic. Since every parameter has a default, Kotlin emits a no-argument
 * constructor, which lets Gson leave a field empty when its key is absent.
 */
data class Hotel(

    @SerializedName("created_at")
    var createdAt: String = "",

    @SerializedName("hotel_address")
    var hotelAddress: String = "",

    @SerializedName("hotel_available_room")
    var hotelAvailableRoom: String = "",

    @SerializedName("hotel_description")
    var hotelDescription: String = "",

    @SerializedName("hotel_distance")
    var hotelDistance: String = "",

    @SerializedName("hotel_email")
    var hotelEmail: String = "",

    @SerializedName("hotel_image")
    var hotelImage: String = "",

    @SerializedName("hotel_mobile")
    var hotelMobile: String = "",

    @SerializedName("hotel_name")
    var hotelName: String = "",

    @SerializedName("hotel_room_rate")
    var hotelRoomRate: String = "",

    @SerializedName("hotel_website")
    var hotelWebsite: String = "",

    @SerializedName("id")
    var id: String = "",

    @SerializedName("image_path")
    var imagePath: String = "",

    @SerializedName("status")
    var status: String = "",

    @SerializedName("updated_at")
    var updatedAt: String = ""
)
