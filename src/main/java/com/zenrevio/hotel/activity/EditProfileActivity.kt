/*
 * Shows the current hotel profile in editable fields, lets the user pick and crop a new photo,
 * validates the fields and posts the changes as a multipart request. At creation, setData fills
 * the fields from hotelData. Tapping selectImage opens the crop screen, and onActivityResult keeps
 * the cropped Uri in profileUri. The update button runs validation, then a connectivity check,
 * then callUpdateProfileApi, whose overrides read the fields and profileUri directly. On success
 * the returned data replaces the stored hotel data in prefManager, and the activity finishes with
 * RESULT_OK.
 */
package com.zenrevio.hotel.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.zenrevio.hotel.R
import com.zenrevio.hotel.api_service.APIRequest
import com.zenrevio.hotel.api_service.CustomDialog
import com.zenrevio.hotel.api_service.MySingleton
import com.zenrevio.hotel.api_service.ServiceUrls
import com.zenrevio.hotel.api_service.VolleyMultipartRequest
import com.zenrevio.hotel.utils.PrefManager
import com.zenrevio.hotel.utils.TextDrawable
import com.zenrevio.hotel.utils.Utils
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_edit_profile.*
import org.json.JSONObject

class EditProfileActivity : BaseActivity() {

    /**
     * Set to 1 once selectImage is tapped and never reset; onActivityResult applies a cropped
     * image only while it is 1.
     */
    var profilePhoto = 0
    /**
     * Assigned only inside getByteData when profileUri is non-null; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBitmap: Bitmap
    /**
     * Stays null until a crop succeeds, and null means the request carries no hotel_image part.
     */
    var profileUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // Assigned before any request can run, since the success listener writes the returned
        // hotel data through it.
        prefManager = PrefManager(this)

        // Tapping the screen's root layout hides the soft keyboard.
        id_editProfile_screen.setOnClickListener {
            Utils.hideKeyboard(this)
        }

        setData()

        tvTitle.text = getString(R.string.edit_profile_title)
        ivBackButton.visibility = View.VISIBLE

        ivBackButton.setOnClickListener { finish() }

        selectImage.setOnClickListener {
            callImagePickRequest()
            // Setting the flag after starting the crop screen still works, because the crop result
            // reaches onActivityResult only after this listener has returned.
            profilePhoto = 1
        }

        // No dialog is shown and no request is queued unless validation passes and a connection is
        // available.
        btnEditProfileUpdate.setOnClickListener {
            if (validation()) {
                if (Utils.isInternetAvailable(this)) {
                    callUpdateProfileApi()
                } else {
                    Toast.makeText(
                        this,
                        R.string.no_internet_connection_error_message,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

    }

    private fun setData() {
        // A null or empty hotelImage shows the placeholder; otherwise the image is loaded from
        // imagePath, which is a different field.
        if (hotelData.hotelImage.isNullOrEmpty()) {
            Glide.with(this).load(R.drawable.hotel_no_image).into(ivprofileIMG)
        } else {
            Glide.with(this).load(hotelData.imagePath).into(ivprofileIMG)
        }
        edtEditProfileHotelName.setText(hotelData.hotelName)
        edtEditProfileEmailID.setText(hotelData.hotelEmail)
        edtEditProfilePhoneNumber.setText(hotelData.hotelMobile)
        edtEditProfileWebSite.setText(hotelData.hotelWebsite)
        // Draws "KM" at the end of the distance field as a unit label, 10 px from the text.
        edtEditProfileProximaty.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            TextDrawable("KM"),
            null
        )
        edtEditProfileProximaty.compoundDrawablePadding = 10

        edtEditProfileProximaty.setText(hotelData.hotelDistance)
        // Puts the cursor after the existing distance, so typing appends to it; the cast relies on
        // the EditText holding Spannable text.
        Selection.setSelection(edtEditProfileProximaty.text as Spannable, edtEditProfileProximaty.length())

        edtEditProfileAvailableRoom.setText(hotelData.hotelAvailableRoom)
        // A rate of 120 is shown as "$ 120"; getParams strips the sign again before sending.
        edtEditProfileRoomRate.setText("$ ${hotelData.hotelRoomRate}")
        edtEditProfileDescription.setText(hotelData.hotelDescription)
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets an error message and
     * focus; with both email and phone empty, only email is flagged. Description and room rate are
     * not checked.
     */
    private fun validation(): Boolean {
        if (edtEditProfileHotelName.text!!.isEmpty()) {
            edtEditProfileHotelName.error = "Please enter company name"
            edtEditProfileHotelName.requestFocus()
            return false
        } else if (edtEditProfileEmailID.text!!.isEmpty()) {
            edtEditProfileEmailID.error = "Please enter email address"
            edtEditProfileEmailID.requestFocus()
            return false
        } else if (!Utils.isValidEmail(edtEditProfileEmailID.text.toString())) {
            edtEditProfileEmailID.error = "Please enter valid email address."
            edtEditProfileEmailID.requestFocus()
            return false
        } else if (edtEditProfilePhoneNumber.text!!.isEmpty()) {
            edtEditProfilePhoneNumber.error = "Please enter mobile number."
            edtEditProfilePhoneNumber.requestFocus()
            return false
        } else if (edtEditProfileWebSite.text!!.isEmpty()) {
            edtEditProfileWebSite.error = "Please enter website."
            edtEditProfileWebSite.requestFocus()
            return false
        } else if (edtEditProfileProximaty.text!!.isEmpty()) {
            edtEditProfileProximaty.error = "the hotel distance field is required."
            edtEditProfileProximaty.requestFocus()
            return false
        } else if (edtEditProfileAvailableRoom.text!!.isEmpty()) {
            edtEditProfileAvailableRoom.error = "Please enter available Rooms."
            edtEditProfileAvailableRoom.requestFocus()
            return false
        }
        return true
    }

    /**
     * The crop screen's result comes back through onActivityResult with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun callImagePickRequest() {
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(this)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored, and a cancelled crop leaves the shown image and
        // profileUri unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result: CropImage.ActivityResult? = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                // The non-null assertion relies on the crop library returning a result whenever
                // the code is RESULT_OK.
                val resultUri = result!!.uri
                if (profilePhoto == 1) {
                    loadImageURI(ivprofileIMG, resultUri)
                    profileUri = resultUri
                }
            }
        }
    }

    private fun loadImageURI(imageView: ImageView, uri: Uri) {
        Glide.with(this).load(uri).into(imageView)
    }

    private fun callUpdateProfileApi() {
        // Both the success and error listeners hide this dialog first, so it closes either way.
        CustomDialog.showDialog(this)
        val volleyMultipartRequest = object : VolleyMultipartRequest(
            Request.Method.POST,
            ServiceUrls.UpdateProfileUrl,
            Response.Listener<NetworkResponse> {
                CustomDialog.hideDialog()
                // The body must carry a "message" string, or getString throws; "data" is optional,
                // and when it is absent the stored hotel data is set to null.
                val responsedata = String(it.data)
                val jsonObject = JSONObject(responsedata)
                val message = jsonObject.getString("message")
                val data = jsonObject.optJSONObject("data")
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                prefManager.hotelData = data?.toString()

                // The empty intent carries no extras; RESULT_OK alone tells the caller that the
                // profile changed.
                val intent = Intent()
                setResult(RESULT_OK, intent)
                finish()

            },
            Response.ErrorListener {
                CustomDialog.hideDialog()
                // Volley leaves networkResponse null on timeouts and lost connections. The
                // resulting exception is caught, and the general error is shown in that case.
                try {
                    val responsedata = String(it.networkResponse.data)
                    val jsonObject = JSONObject(responsedata)
                    val message = jsonObject.optString("message")
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    APIRequest.showErrorDialog(this)
                }
            }) {

            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // The hotel id comes from userData, not hotelData.
                params["hotel_id"] = userData.hotelId
                params["hotel_name"] = edtEditProfileHotelName.text.toString()
                params["hotel_email"] = edtEditProfileEmailID.text.toString()
                params["hotel_webite"] = edtEditProfileWebSite.text.toString()
                params["hotel_mobile"] = edtEditProfilePhoneNumber.text.toString()
                params["hotel_description"] = edtEditProfileDescription.text.toString()
                params["hotel_distance"] = edtEditProfileProximaty.text.toString()
                // Drop the leading currency sign shown in the field; setData writes "$ 120", so
                // "120" is sent, and a plain number typed without the sign is sent as it is.
                params["hotel_room_rate"] =
                    edtEditProfileRoomRate.text.toString().trim().removePrefix("$").trim()
                params["hotel_room_avilable"] = edtEditProfileAvailableRoom.text.toString()
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                // The API token is sent in a header named "token", not as a form parameter.
                headers["token"] = userData.apiToken
                return headers
            }

            // An image part is added only after a new crop, and it is resized to exactly 600 by
            // 400 without keeping the aspect ratio, so a 1200 by 1200 crop is squashed to 600 by
            // 400 before being sent as profile.png.
            override fun getByteData(): MutableMap<String, VolleyMultipartRequest.DataPart> {
                val params = HashMap<String, VolleyMultipartRequest.DataPart>()
                if (profileUri != null) {
                    mBitmap = Utils.uriToBitmap(profileUri!!, this@EditProfileActivity)
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, 600, 400, true)
                    params["hotel_image"] =
                        VolleyMultipartRequest.DataPart("profile.png", Utils.getFileDataFromDrawable(mBitmap))
                }

                return params
            }
        }
        // The shared queue runs the request asynchronously, and results arrive through the
        // listeners above.
        MySingleton.getInstance(this).addToRequestQueue(volleyMultipartRequest)
    }
}
