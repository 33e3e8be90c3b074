package com.zenrevio.hotel.model

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user from the login response's "data" object. Every parameter has a default, so
 * Gson can build it and a Data() with empty strings stands for nobody signed in.
 */
data class Data(

    @SerializedName("api_token")
    var apiToken: String = "",

    @SerializedName("hotel_id")
    var hotelId: String = "",

    @SerializedName("id")
    var id: String = "",

    @SerializedName("role_id")
    var roleId: String = ""
)
