/*
 * Lets a signed-in user change their password. Tapping update first checks the three fields
 * locally, then checks connectivity, then posts the user id, old password and new password with
 * the user's token header through the shared request queue. A progress dialog stays up until
 * either listener runs. On success the server's message is shown and the screen closes. On failure
 * the server's message is shown if one can be read, otherwise a general error dialog appears.
 */
package com.zenrevio.hotel.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.zenrevio.hotel.R
import com.zenrevio.hotel.api_service.APIRequest
import com.zenrevio.hotel.api_service.CustomDialog
import com.zenrevio.hotel.api_service.MySingleton
import com.zenrevio.hotel.api_service.ServiceUrls
import com.zenrevio.hotel.api_service.VolleyMultipartRequest
import com.zenrevio.hotel.utils.Utils
import com.android.volley.Response

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_change_password.*

import org.json.JSONObject

class ChangePasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.title_change_password)

        // Tapping any empty part of the screen hides the soft keyboard, since the fields give no
        // other way to dismiss it.
        findViewById<ConstraintLayout>(R.id.id_changePassword_screen).setOnClickListener {
            Utils.hideKeyboard(this)
        }

        findViewById<ImageView>(R.id.ivBackButton).visibility = View.VISIBLE;
        findViewById<ImageView>(R.id.ivBackButton).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.btnChangePasswordUpdate).setOnClickListener {
            // Validation runs before the connectivity check, so field errors appear even while
            // offline and no request is built from bad input.
            if (validation()) {
                if (Utils.isInternetAvailable(this)) {
                    callChangePasswordApi()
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

    /**
     * Runs the checks in a fixed order and stops at the first failure. That field gets an error
     * message and focus, so only one problem shows at a time. For example, old "abcde", new
     * "abcde" and confirm "abcde" pass the empty and length checks, then fail on the same-as-old
     * check against the new field.
     */
    private fun validation(): Boolean {
        if (edtOldChangePassword.text == null || edtOldChangePassword.text?.length == 0) {
            edtOldChangePassword.error = "Please Enter old password."
            edtOldChangePassword.requestFocus()
            return false
        } else if (edtNewChangePassword.text == null || edtNewChangePassword.text?.length == 0) {
            edtNewChangePassword.error = "Please Enter new password."
            edtNewChangePassword.requestFocus()
            return false
        } else if (edtConfirmChangePassword.text == null || edtConfirmChangePassword.text?.length == 0) {
            edtConfirmChangePassword.error = "Please Enter confirm password."
            edtConfirmChangePassword.requestFocus()
            return false
        } else if (edtNewChangePassword.text!!.length < 5) {
            edtNewChangePassword.error = "Please enter minimum 5 character"
            edtNewChangePassword!!.requestFocus()
            return false
        } else if (edtOldChangePassword.text.toString() == edtNewChangePassword.text.toString()) {
            edtNewChangePassword.error = "new password not allow same as  old password."
            edtNewChangePassword.requestFocus()
            return false
        } else if (edtConfirmChangePassword.text.toString() != edtNewChangePassword.text.toString()) {
            edtConfirmChangePassword.error = "new password and confirm new password not match."
            edtConfirmChangePassword.requestFocus()
            return false
        }
        return true
    }

    private fun callChangePasswordApi() {
        // The dialog goes up before the request is queued, and each listener hides it first.
        CustomDialog.showDialog(this)
        val volleyMultipartRequest = object : VolleyMultipartRequest(
            Method.POST, ServiceUrls.changePasswordUrl,
            Response.Listener { response ->
                CustomDialog.hideDialog()
                // The success body must be JSON holding a "message" string, which is used as the
                // toast text.
                val serverResponse = JSONObject(String(response.data))
                val message = serverResponse.getString("message")
                Toast.makeText(this@ChangePasswordActivity, message, Toast.LENGTH_LONG)
                    .show()
                // Closing the screen after success returns the user to the previous screen.
                finish()
            },
            Response.ErrorListener { error ->
                CustomDialog.hideDialog()
                // networkResponse may be null, for example on a timeout. That case and a body that
                // isn't JSON both land in the catch, which shows the general error.
                try {
                    val resBody =
                        JSONObject(String(error.networkResponse.data)).optString("message")
                    Toast.makeText(this@ChangePasswordActivity, resBody, Toast.LENGTH_LONG)
                        .show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    APIRequest.showErrorDialog(this@ChangePasswordActivity)
                }
            }) {

            // Only the new password is sent. The confirm field exists for the local match check
            // alone.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["user_id"] = userData.id
                params["old_password"] = edtOldChangePassword.text.toString()
                params["password"] = edtNewChangePassword.text.toString()
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                // The token header carries the signed-in user's API token for the server to
                // authenticate the change.
                headers["token"] = userData.apiToken
                return headers
            }
        }
        // The request goes through the app-wide singleton queue and not a queue owned by this
        // activity.
        MySingleton.getInstance(this).addToRequestQueue(volleyMultipartRequest)
    }
}
