/*
 * Lets a hotel user reject a booking request with a comment. It reads the booking and the hotel id
 * from the launching intent. The submit button validates the comment and checks connectivity. It
 * then shows CustomDialog and posts the user, booking and hotel ids, the action "reject" and the
 * comment to the booking request URL. On success the server message is toasted and
 * HomeListActivity is brought forward with Page "Booking" and status "Reject"; on failure only the
 * message is toasted.
 */
package com.zenrevio.hotel.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.zenrevio.api_service.APIListener
import com.zenrevio.hotel.R
import com.zenrevio.hotel.api_service.APIRequest
import com.zenrevio.hotel.api_service.CustomDialog
import com.zenrevio.hotel.api_service.ServiceUrls
import com.zenrevio.hotel.model.BookingList
import com.zenrevio.hotel.utils.Utils
import com.android.volley.Request
import kotlinx.android.synthetic.main.activity_reject_booking.*
import org.json.JSONObject
import java.util.HashMap

class RejectBookingActivity : BaseActivity() {
    var booking: BookingList? = null
    var hotelId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reject_booking)

        tvTitle.text = getString(R.string.title_reject_request)
        ivBackButton.visibility = View.VISIBLE

        id_rejectBooking_screen.setOnClickListener {
            Utils.hideKeyboard(this)
        }

        // The launching intent must carry a BookingList under "booking_id"; the non-null cast
        // throws if the extra is missing or of another type.
        booking =
            intent.getSerializableExtra("booking_id") as BookingList

        // May be null; it is later sent through toString(), so a missing extra is sent as the text
        // "null".
        hotelId = intent.extras?.getString("hotel_id")

        ivBackButton.setOnClickListener {
            Utils.disableClickEvent(it)
            finish()
        }
        btnBookingSubmit.setOnClickListener {
            Utils.disableClickEvent(it)
            // The comment is the only required input, and connectivity is checked only after it
            // passes.
            if (validate()) {
            if (Utils.isInternetAvailable(this))
                callBookingRejectedAPI()
            else
                Toast.makeText(this, R.string.no_internet_connection_error_message, Toast.LENGTH_LONG)
                    .show()
            }

        }
    }

    private fun validate(): Boolean {
        if (edtBookingComment.text.isNullOrEmpty()) {
            edtBookingComment.error = "Please enter comment"
            edtBookingComment.requestFocus()
            return false
        }
        return true
    }

    private fun callBookingRejectedAPI() {
        CustomDialog.showDialog(this)
        val hashMap = HashMap<String, String>()
        hashMap["user_id"] = userData.id
        // The !! relies on onCreate having set booking from the intent before the button can be
        // tapped.
        hashMap["booking_id"] = booking!!.id.toString()
        hashMap["hotel_id"] = hotelId.toString()
        hashMap["action"] = "reject"
        hashMap["comment"] = edtBookingComment.text.toString()


        APIRequest.callPostRequest(
            this,
            ServiceUrls.bookingRequestUrl,
            Request.Method.POST,
            hashMap,
            object : APIListener {
                override fun onSuccess(response: String) {
                    val responseJson = JSONObject(response)
                    // getString throws if the success reply lacks "message", which would also skip
                    // the navigation below.
                    val message = responseJson.getString("message")
                    Toast.makeText(
                        this@RejectBookingActivity,
                        message,
                        Toast.LENGTH_LONG
                    )
                        .show()
                    val intent = Intent(this@RejectBookingActivity, HomeListActivity::class.java)
                    intent.putExtra("Page", "Booking")
                    intent.putExtra("status", "Reject")
                    // With CLEAR_TOP, if HomeListActivity is already in the task, the activities
                    // above it, including this one, are removed instead of a new screen being
                    // stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }

                override fun onFail(response: String) {
                    // Covers a failure body that is not JSON; the exception is only printed and no
                    // toast appears.
                    try {
                        val responseJson = JSONObject(response)
                        val message = responseJson.optString("message")
                        Toast.makeText(
                            this@RejectBookingActivity,
                            message,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        )
    }
}
