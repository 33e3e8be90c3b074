/*
 * Screen for accepting a booking request: it reads the booking and hotel id from the launching
 * intent, checks the entered room count against the rooms requested, and posts an accept action. A
 * submit tap runs validation first, then the internet check, then the POST through APIRequest
 * after CustomDialog shows a dialog. On success it toasts the server message and opens
 * HomeListActivity with CLEAR_TOP and Page and status extras. On failure it toasts the message.
 * The user id comes from BaseActivity's userData, which is loaded before onCreate runs.
 */
package com.zenrevio.hotel.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.zenrevio.api_service.APIListener
import com.zenrevio.api_service.Params
import com.zenrevio.hotel.R
import com.zenrevio.hotel.api_service.APIRequest
import com.zenrevio.hotel.api_service.CustomDialog
import com.zenrevio.hotel.api_service.ServiceUrls
import com.zenrevio.hotel.model.BookingList
import com.zenrevio.hotel.utils.Utils
import com.android.volley.Request
import com.google.android.material.textfield.TextInputEditText

import org.json.JSONObject

class AcceptBookingActivity : BaseActivity() {

    var booking: BookingList? = null
    var hotelId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accept_booking)
        // Tapping the screen background dismisses the soft keyboard.
        findViewById<ConstraintLayout>(R.id.id_accept_booking_screen).setOnClickListener {
            Utils.hideKeyboard(this)
        }
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = getString(R.string.title_Accept_request)
        // The cast throws if the extra is missing, so later booking!! reads rely on this line
        // having succeeded.
        booking = intent.getSerializableExtra("booking_id") as BookingList
        // This can stay null when the extra is absent, and toString at the request then sends the
        // text null as hotel_id.
        hotelId = intent.extras?.getString("hotel_id")

        findViewById<ImageView>(R.id.ivBackButton).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivBackButton).setOnClickListener {
            Utils.disableClickEvent(it)
            finish()
        }
        Utils.hideKeyboard(this)

        /// Button click
        findViewById<TextView>(R.id.btnBookingSubmit).setOnClickListener {
            Utils.disableClickEvent(it)
            // Validation runs before the connectivity check, so the no-internet toast appears only
            // for valid input.
            if (validation()) {
                if (Utils.isInternetAvailable(this))
                    callBookingAcceptAPI()
                else
                    Toast.makeText(
                        this,
                        R.string.no_internet_connection_error_message,
                        Toast.LENGTH_LONG
                    ).show()
            }
        }
    }

    /**
     * Call a booking accept API
     */
    private fun callBookingAcceptAPI() {

        CustomDialog.showDialog(this)
        val map = HashMap<String, String>()
        // If no user was stored, this reads the id of BaseActivity's default Data instance.
        map["user_id"] = userData.id
        map["booking_id"] = booking!!.id.toString()
        map["hotel_id"] = hotelId.toString()
        map["action"] = "accept"
        // The raw field text is sent as room_no, and it is the same text that validation parsed as
        // a room count.
        map["room_no"] = findViewById<TextInputEditText>(R.id.edtBookingRoomNumber).text.toString()
        map["comment"] = findViewById<TextInputEditText>(R.id.edtBookingComment).text.toString()

        APIRequest.callPostRequest(this, ServiceUrls.bookingRequestUrl, Request.Method.POST, map,
            object : APIListener {
                override fun onSuccess(response: String) {
                    // getString throws if the message key is missing, unlike optString in onFail,
                    // which yields an empty toast (and none when the error has no JSON body).
                    val message = JSONObject(response).getString(Params.message)
                    Toast.makeText(this@AcceptBookingActivity, message, Toast.LENGTH_LONG).show()

                    val intent = Intent(this@AcceptBookingActivity, HomeListActivity::class.java)
                    intent.putExtra("Page", "Booking")
                    intent.putExtra("status", "Accept")
                    // CLEAR_TOP removes activities above an existing HomeListActivity in the task,
                    // which brings that screen back instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    this@AcceptBookingActivity.startActivity(intent)
                }

                override fun onFail(response: String) {
                    // The try covers bodies that are not valid JSON, which JSONObject rejects by
                    // throwing.
                    try {
                        Toast.makeText(
                            this@AcceptBookingActivity,
                            JSONObject(response).optString(Params.message),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * A function is for validation
     */
    private fun validation(): Boolean {
        // This is the upper bound for the entered count, and the booking!! here relies on the cast
        // in onCreate having succeeded.
        val totalRequestRoom = booking!!.noOfRoomsRequested.toInt()
        val edtBookingRoomNumber = findViewById<TextInputEditText>(R.id.edtBookingRoomNumber)
        // Empty text maps to 0 so that the parse cannot fail on it. Non-numeric text, or a number
        // beyond the Int range, throws NumberFormatException here.
        val edtBookingRoomNumberInt: Int =
            if (!TextUtils.isEmpty(edtBookingRoomNumber.text)) edtBookingRoomNumber.text.toString()
                .toInt() else 0

        // The empty case is checked first so that its default of 0 is not reported as an invalid
        // number. For example, with 3 rooms requested, an entry of 0 fails the second check, 4
        // fails the third, and 2 passes.
        if (TextUtils.isEmpty(edtBookingRoomNumber.text)) {
            edtBookingRoomNumber.error = "Please enter number of room"
            // Focusing the field brings its error message into view.
            findViewById<TextInputEditText>(R.id.edtBookingRoomNumber).requestFocus()
            return false
        } else if (edtBookingRoomNumberInt == 0) {
            findViewById<TextInputEditText>(R.id.edtBookingRoomNumber).error =
                "Please enter valid number"
            findViewById<TextInputEditText>(R.id.edtBookingRoomNumber).requestFocus()
            return false
        } else if (edtBookingRoomNumberInt > totalRequestRoom) {
            findViewById<TextInputEditText>(R.id.edtBookingRoomNumber).error =
                "Number cannot be greater than requested."
            findViewById<TextInputEditText>(R.id.edtBookingRoomNumber).requestFocus()
            return false
        }
        return true
    }
}
