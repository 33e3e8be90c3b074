/*
 * Shows the signed-in hotel's profile, lets the user change its available room count, and handles
 * logout. onCreateView binds the views and posts a profile request. The reply's "data" object is
 * saved as a string through prefManager. setData parses that saved string into hotelData and fills
 * the views. The room-count update writes the same stored value and re-renders, so prefManager's
 * hotel data is the one source both requests write and setData reads. Returning OK from the edit
 * screen rebuilds the view. Logout, after a yes/no confirmation, clears the stored session and
 * opens LoginActivity.
 */
package com.zenrevio.hotel.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.zenrevio.hotel.R
import com.zenrevio.hotel.activity.ChangePasswordActivity
import com.zenrevio.hotel.activity.EditProfileActivity
import com.zenrevio.hotel.activity.LoginActivity
import com.zenrevio.hotel.api_service.APIRequest
import com.zenrevio.hotel.api_service.CustomDialog
import com.zenrevio.hotel.api_service.MySingleton
import com.zenrevio.hotel.api_service.ServiceUrls
import com.zenrevio.hotel.api_service.VolleyMultipartRequest
import com.zenrevio.hotel.model.Hotel
import com.zenrevio.hotel.utils.Utils
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.bumptech.glide.Glide

import java.util.HashMap

import kotlin.text.Charsets

import org.json.JSONObject

class ProfileFragment : BaseFragment() {

    /**
     * Every lateinit view below is assigned in onCreateView, and setData reads all of them, so
     * setData must not run before onCreateView has bound them.
     */
    lateinit var tvHotelLastUpdated: TextView
    lateinit var tvTitle: TextView
    lateinit var tvEditProfile: TextView
    lateinit var imgProfile: ImageView
    lateinit var tvHotelName: TextView
    lateinit var tvHotelPrice: TextView
    lateinit var tvHotelCity: TextView
    lateinit var tvRoomsNumber: TextView
    lateinit var tvHotelDescriptionTitle: TextView
    lateinit var tvHotelDescription: TextView
    lateinit var tvHotelWebsite: TextView
    lateinit var tvProfileEmail: TextView
    lateinit var tvHotelNumber: TextView
    lateinit var tvHotelAirportDistance: TextView
    lateinit var tvProfileLogOut: TextView
    lateinit var tvProfileChangePassword: TextView
    lateinit var tvBookingRooms: LinearLayout
    lateinit var hotelCity: LinearLayout
    lateinit var ivAddRoomNumber: ImageView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // All findViewById bindings come before UserProfileAPI, so they exist by the time its
        // success callback calls setData.
        val root = inflater.inflate(R.layout.fragment_profile, container, false)
        tvHotelLastUpdated = root.findViewById(R.id.tvHotelLastUpdated)
        tvTitle = root.findViewById(R.id.tvTitle);
        tvEditProfile = root.findViewById(R.id.tvEditProfile);
        tvEditProfile.visibility = View.VISIBLE;
        imgProfile = root.findViewById(R.id.imgProfile);
        tvHotelPrice = root.findViewById(R.id.tvHotelPrice);
        tvHotelName = root.findViewById(R.id.tvHoltelName);
        tvHotelCity = root.findViewById(R.id.tvHoltelCity);
        tvRoomsNumber = root.findViewById(R.id.tvRoomsNumber)
        tvHotelDescriptionTitle = root.findViewById(R.id.tvHotelDiscriptionTitle)
        tvHotelDescription = root.findViewById(R.id.tvHotelDescription)
        tvHotelWebsite = root.findViewById(R.id.tvHotelWebsite)
        tvProfileEmail = root.findViewById(R.id.tvProfileEmail)
        tvHotelNumber = root.findViewById(R.id.tvHotelNumber)
        tvHotelAirportDistance = root.findViewById(R.id.tvHotelAirportDistance)
        tvProfileLogOut = root.findViewById(R.id.tvProfileLogOut)
        tvProfileChangePassword = root.findViewById(R.id.tvProfileChangePassword)
        tvBookingRooms = root.findViewById(R.id.tvBookingRooms)
        hotelCity = root.findViewById(R.id.holtelCity)
        ivAddRoomNumber = root.findViewById(R.id.ivAddRoomNumber)

        // This runs on every view creation, including the rebuild that onActivityResult triggers,
        // so coming back from the edit screen fetches the profile again.
        UserProfileAPI();

        tvEditProfile.setOnClickListener {
            val intent = Intent(activity, EditProfileActivity::class.java)
            // Request code 1001 is the value onActivityResult checks before refreshing; changing
            // one side without the other stops the refresh.
            startActivityForResult(intent, 1001)
        }

        tvProfileChangePassword.setOnClickListener {
            val intent = Intent(activity, ChangePasswordActivity::class.java)
            startActivity(intent)
        }

        tvProfileLogOut.setOnClickListener {
            // This listener is passed only as the positive action. The negative action just
            // dismisses. Connectivity is checked when the user confirms, not when the dialog
            // opens.
            val dialogClickListener = DialogInterface.OnClickListener { _, _ ->
                if (Utils.isInternetAvailable(context!!)) {
                    callLogOutApi()
                } else {
                    Toast.makeText(context, R.string.no_internet_connection_error_message, Toast.LENGTH_LONG).show()
                }
            }
            Utils.showYesNoDialog(
                    requireContext(), getString(R.string.logout_title),
                    getString(R.string.logout_text),
                    dialogClickListener, { dialog, which -> dialog.dismiss() })
        }
        return root;
    }


    /**
     * Posts user_id as a form field and the API token as a header to the profile endpoint. The
     * success and error listeners both hide the CustomDialog shown here, so exactly one of them
     * closes it. The method returns as soon as the request is queued.
     */
    private fun UserProfileAPI() {
        CustomDialog.showDialog(mContext);
        val volleyMultipartRequest: VolleyMultipartRequest = object : VolleyMultipartRequest(
                Request.Method.POST, ServiceUrls.UserProfileUrl,
                Response.Listener<NetworkResponse> { response ->
                    CustomDialog.hideDialog()

                    // The body bytes are always decoded as UTF-8, whatever charset the response
                    // declares.
                    val resultResponse = String(response.data, Charsets.UTF_8)
                    // parse success output
                    val jsonObject = JSONObject(resultResponse)
                    val message = jsonObject.getString("message")
                    // optJSONObject yields null when "data" is missing or not an object, so the
                    // ?.toString() below passes null rather than an empty object.
                    val dataJsonObject = jsonObject.optJSONObject("data")

                    prefManager.setHotelData(dataJsonObject?.toString())
                    // The screen may have been left before the answer came
                    if (isAdded) setData()
                },
                Response.ErrorListener { error ->
                    CustomDialog.hideDialog()
                    try {
                        // Volley leaves networkResponse null when no response arrived (timeout, no
                        // connection), so this line throws and the catch shows the general error
                        // then.
                        val errorObj = JSONObject(String(error.networkResponse.data, Charsets.UTF_8))
                        // optString gives an empty string when the error body has no "message"
                        // key, so the toast can be blank.
                        val errorStr = errorObj.optString("message")
                        Toast.makeText(mContext, errorStr, Toast.LENGTH_LONG).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        APIRequest.showErrorDialog(mContext)
                    }
                }) {


            // These pairs are sent as the request's form fields. userData is read when Volley
            // builds the request, not when this object is created.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("user_id", userData.id)
                return params
            }
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers.put("token", userData.apiToken);
                return headers
            }


        }

        // Volley delivers both listeners on the main thread once the request finishes, which is
        // why they can touch views directly.
        MySingleton.getInstance(mContext).addToRequestQueue(volleyMultipartRequest)

    }


    /**
     * Re-reads stored hotel JSON only when it is non-empty. Otherwise the previous hotelData is
     * kept and rendered. Each optional field follows one pattern: blank hides its view, anything
     * else shows it and sets the text.
     */
    private fun setData() {

        if (!TextUtils.isEmpty(prefManager.getHotelData())) {
            hotelData = gson.fromJson(prefManager.getHotelData(), Hotel::class.java);

        }
        tvTitle.text = getString(R.string.title_my_profile);
        // The emptiness check uses hotelImage, but the image loaded in the other branch comes from
        // imagePath.
        if (hotelData.hotelImage.length == 0) {
            Glide.with(context!!)
                    .load(R.drawable.hotel_no_image)
                    .into(imgProfile);
        } else {
            Glide.with(context!!)
                    .load(hotelData.imagePath)
                    .into(imgProfile);

        }
        // trim { it <= ' ' } strips spaces and control characters, so a rate of "   " counts as
        // empty and hides the price.
        if (hotelData.hotelRoomRate.trim { it <= ' ' }.isEmpty()) {
            tvHotelPrice.visibility = View.GONE;

        } else {
            tvHotelPrice.visibility = View.VISIBLE
            tvHotelPrice.text = "$ " + Utils.fmt(hotelData.hotelRoomRate.toDouble()) + "/night"
        }

        tvHotelName.text = hotelData.hotelName

        if (hotelData.hotelAddress.trim { it <= ' ' }.isEmpty()) {
            // Unlike the other empty fields, the city row uses INVISIBLE, so it keeps its space in
            // the layout.
            hotelCity.visibility = View.INVISIBLE
        } else {
            hotelCity.visibility = View.VISIBLE
            tvHotelCity.text = hotelData.hotelAddress
        }

        if (hotelData.hotelDescription.trim { it <= ' ' }.isEmpty()) {
            tvHotelDescription.visibility = View.GONE
        } else {
            tvHotelDescription.visibility = View.VISIBLE
            tvHotelDescription.text = hotelData.hotelDescription
        }


        if (hotelData.hotelWebsite.trim { it <= ' ' }.isEmpty()) {
            tvHotelWebsite.visibility = View.GONE
        } else {
            tvHotelWebsite.visibility = View.VISIBLE
            tvHotelWebsite.text = hotelData.hotelWebsite
        }
        if (hotelData.hotelEmail.trim { it <= ' ' }.isEmpty()) {
            tvProfileEmail.visibility = View.GONE
        } else {
            tvProfileEmail.visibility = View.VISIBLE
            tvProfileEmail.text = hotelData.hotelEmail
        }


        if (hotelData.hotelMobile.trim { it <= ' ' }.isEmpty()) {
            tvHotelNumber.visibility = View.GONE
        } else {
            tvHotelNumber.visibility = View.VISIBLE
            tvHotelNumber.text = hotelData.hotelMobile
        }

        val hotelDistance = hotelData.hotelDistance;
        // This is the first check that also allows null. For example, a distance of "12" shows "12
        // Km from Airport", while null or "" hides the line.
        if (hotelDistance == null || hotelDistance.isEmpty()) {
            tvHotelAirportDistance.visibility = View.GONE;
        } else {
            tvHotelAirportDistance.visibility = View.VISIBLE
            tvHotelAirportDistance.text = hotelData.hotelDistance + " Km from Airport"
        }

        val lastUpdated = hotelData.updatedAt
        // A non-empty updatedAt goes through Utils.changeDateFormat before it is shown, and null
        // or empty hides the line.
        if (lastUpdated == null || lastUpdated.isEmpty()) {
            tvHotelLastUpdated.visibility = View.GONE;
        } else {
            tvHotelLastUpdated.visibility = View.VISIBLE
            tvHotelLastUpdated.text = "Last updated: " + Utils.changeDateFormat(hotelData.updatedAt)
        }
        // This is always shown, with no emptiness check. For example, "5" renders as "5 Rooms".
        tvRoomsNumber.text = hotelData.hotelAvailableRoom + " Rooms"

        // setOnClickListener replaces any earlier listener, so calling setData repeatedly does not
        // stack dialogs.
        ivAddRoomNumber.setOnClickListener {
            showDialog()
        }
    }

    /**
     * Builds a non-cancelable dialog, so only Cancel or a successful Update closes it. The field
     * is prefilled with the current available-room value.
     */
    private fun showDialog() {
        val dialog = Dialog(mContext)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_alert_dailog_room_available)
        var roomNumber: EditText = dialog.findViewById(R.id.edtAlertRoomAvailable)
        roomNumber.setText(hotelData.hotelAvailableRoom)
        val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
        val tvUpdate = dialog.findViewById<TextView>(R.id.tvUpdate)
        tvCancel.setOnClickListener { dialog.dismiss() }
        tvUpdate.setOnClickListener(View.OnClickListener {
            // Empty input sets an error on the field and keeps the dialog open. Any non-empty text
            // is sent as typed, with no numeric check here.
            if (roomNumber.text == null || roomNumber.text.length == 0) {
                roomNumber.error = ("Please Enter Room Number")
                return@OnClickListener
            }
            callUpdateRoomNumberApi(roomNumber.text.toString())
            dialog.dismiss()

        })

        dialog.show()


    }

    /**
     * Posts hotel_id and the new count under the key hotel_room_avilable, which is kept as
     * spelled. On success it toasts the server message, stores the returned "data", and re-renders
     * through setData, following the same store-then-render path as the profile request.
     */
    private fun callUpdateRoomNumberApi(roomNumber: String): Boolean {
        CustomDialog.showDialog(mContext);
        var success = false
        val volleyMultipartRequest: VolleyMultipartRequest = object : VolleyMultipartRequest(
                Request.Method.POST, ServiceUrls.UpdateRoomNo,
                Response.Listener { response ->
                    CustomDialog.hideDialog()
                    val resultResponse = String(response.data, Charsets.UTF_8)
                    // parse success output
                    val jsonObject = JSONObject(resultResponse)
                    // getString throws JSONException when "message" is absent, while the "data"
                    // lookup on the next line tolerates a missing key.
                    val message = jsonObject.getString("message")
                    val dataJsonObject = jsonObject.optJSONObject("data")
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show()
                    prefManager.setHotelData(dataJsonObject?.toString())
                    // The screen may have been left before the answer came
                    if (isAdded) setData()
                    success = true
                },
                Response.ErrorListener { error ->
                    CustomDialog.hideDialog()
                    try {
                        // As in the profile request, a missing networkResponse lands in the catch,
                        // which shows the general error.
                        val errorObj = JSONObject(String(error.networkResponse.data, Charsets.UTF_8))
                        val errorStr = errorObj.optString("message")
                        Toast.makeText(mContext, errorStr, Toast.LENGTH_LONG).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        APIRequest.showErrorDialog(mContext)
                    }
                    success = false
                }) {

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["hotel_id"] = userData.hotelId
                params["hotel_room_avilable"] = roomNumber
                return params

            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers.put("token", userData.apiToken);
                return headers
            }

            // Returning an empty map means the multipart body carries no file parts, only the text
            // params above.
            protected override fun getByteData(): Map<String, DataPart> {
                val params: MutableMap<String, DataPart> = HashMap()
                return params
            }

        }

        MySingleton.getInstance(mContext).addToRequestQueue(volleyMultipartRequest)
        return success

    }

    /**
     * Acts only on request code 1001 with RESULT_OK. Detach followed by attach destroys and
     * recreates the view, which reruns onCreateView and so refetches the profile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                val fragmentManager = fragmentManager
                val ftr = fragmentManager!!.beginTransaction()
                // commit() schedules the transaction rather than running it at once, so the
                // setData call below renders stored data into the current views before the
                // rebuild.
                ftr.detach(this).attach(this).commit()
                setData()
            }
        }
    }

    /**
     * Sends user_id and the stored notification token, unlike the other two requests, which send
     * no token header. CustomDialog.showDialog and the request queue both use context here, not
     * mContext.
     */
    fun callLogOutApi() {
        CustomDialog.showDialog(context!!);
        val volleyMultipartRequest: VolleyMultipartRequest = object : VolleyMultipartRequest(
                Request.Method.POST, ServiceUrls.LogOutUrl,
                Response.Listener<NetworkResponse> { response ->
                    CustomDialog.hideDialog()

                    val resultResponse = String(response.data, Charsets.UTF_8)
                    // parse success output
                    val jsonObject = JSONObject(resultResponse)
                    // getString throws if "message" is missing, and that happens before any stored
                    // value is cleared.
                    val message = jsonObject.getString("message")
                    // All three stored values are reset before navigating, so LoginActivity starts
                    // with no user, hotel or notification token saved.
                    prefManager.setUserData("")
                    prefManager.setHotelData("")
                    prefManager.setFirebaseToken("")
                    val intent = Intent(context, LoginActivity::class.java)
                    // FLAG_ACTIVITY_CLEAR_TOP, together with finishing the hosting activity below,
                    // keeps the profile screen from staying behind the login screen.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)

                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    activity?.finish()

                },
                Response.ErrorListener { error ->
                    CustomDialog.hideDialog()
                    try {
                        // A missing networkResponse ends in the catch with the general error, and
                        // the stored session is left as it was.
                        val errorObj = JSONObject(String(error.networkResponse.data, Charsets.UTF_8))
                        val errorStr = errorObj.optString("message")
                        Toast.makeText(context, errorStr, Toast.LENGTH_LONG).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The error dialog is given mContext, while the toast above uses context.
                        APIRequest.showErrorDialog(mContext)
                    }
                }) {


            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("user_id", userData.id)
                // Concatenating with "" turns the token value into a String whatever its type, so
                // a null token would be sent as the text null.
                params.put("notification_token", "" + prefManager.getFirebaseToken())

                return params
            }
        }

        MySingleton.getInstance(context!!).addToRequestQueue(volleyMultipartRequest)
    }
}
