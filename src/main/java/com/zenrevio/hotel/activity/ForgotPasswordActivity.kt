/*
 * Collects an email address, checks it locally, and when a connection is available posts it to the
 * forgot-password endpoint while a progress dialog is shown. A successful reply's "message" is
 * toasted and TokenVerifyActivity is opened with the same email as its "email" extra; a failed
 * reply's "message" is toasted if the body parses as JSON.
 */
package com.zenrevio.hotel.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.zenrevio.api_service.APIListener
import com.zenrevio.hotel.R
import com.zenrevio.hotel.api_service.APIRequest
import com.zenrevio.hotel.api_service.CustomDialog
import com.zenrevio.hotel.api_service.ServiceUrls
import com.zenrevio.hotel.utils.Utils
import com.android.volley.Request

import kotlinx.android.synthetic.main.activity_forgot_password.*

import org.json.JSONObject

class ForgotPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        ivBackButton.visibility = View.VISIBLE
        // Tapping the screen's root view hides the soft keyboard.
        id_forgotPassword_screen.setOnClickListener{
            Utils.hideKeyboard(this@ForgotPasswordActivity)
        }

        ivBackButton.setOnClickListener {
            finish()
        }
        tvTitle.text = getString(R.string.title_forgot_password)
        btnForgotSubmit.setOnClickListener {
            // Validation runs before the connectivity check, so an invalid address gets a field
            // error even when offline.
            if (validation()) {
                if (Utils.isInternetAvailable(this@ForgotPasswordActivity)) {
                    callForgotPasswordApi()
                } else {
                    Toast.makeText(
                        this@ForgotPasswordActivity,
                        R.string.no_internet_connection_error_message,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Stops at the first failing check and puts its error on the field. The empty check comes
     * first, so "" gets the enter-address error, while "abc" passes it and gets the
     * invalid-address error.
     */
    private fun validation(): Boolean {
        if (edtForgotEmailID.text == null || edtForgotEmailID.length() == 0) {
            edtForgotEmailID.error = "Please Enter Email address."
            return false
        }
        if (!Utils.isValidEmail(edtForgotEmailID.text.toString())) {
            edtForgotEmailID.error = "Please enter valid Email address."
            return false
        }
        return true
    }
    private fun callForgotPasswordApi() {
        CustomDialog.showDialog(this)
        val map = HashMap<String, String>()
        // The request body has only the single key "email".
        map["email"]=edtForgotEmailID.text.toString()
        APIRequest.callPostRequest(this, ServiceUrls.ForgotPasswordUrl, Request.Method.POST, map,
            object : APIListener {
                override fun onSuccess(response: String) {
                    // Expects a JSON body holding a string under "message".
                    val jsonObject=JSONObject(response)
                    val message =jsonObject.getString("message")
                    Toast.makeText(
                        this@ForgotPasswordActivity,
                        message,
                        Toast.LENGTH_LONG
                    ).show()
                    val intent=Intent(this@ForgotPasswordActivity,TokenVerifyActivity::class.java)
                    // The email is read from the field again when the reply arrives and passed on
                    // as the "email" extra.
                    intent.putExtra("email",edtForgotEmailID.text.toString())
                    startActivity(intent)
                }

                override fun onFail(response: String) {
                    // A failure body that is not JSON, or has no "message", is only logged, so no
                    // toast appears.
                    try {
                        val jsonObject = JSONObject(response)
                        val jsonMessageObject= jsonObject.getString("message")

                        Toast.makeText(
                            this@ForgotPasswordActivity,
                            jsonMessageObject,
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

}
