/*
 * Sets a new password for the email passed in by the previous screen. The submit button validates
 * both password fields and checks connectivity. It then shows CustomDialog and posts the email and
 * the new password to the reset URL; the confirm field is used only for validation and is never
 * sent. On success the server message is toasted, LoginActivity is started and this screen is
 * finished; on failure the message is toasted only if the body parses as JSON.
 */
package com.zenrevio.hotel.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zenrevio.api_service.APIListener
import com.zenrevio.hotel.R
import com.zenrevio.hotel.api_service.APIRequest
import com.zenrevio.hotel.api_service.CustomDialog
import com.zenrevio.hotel.api_service.ServiceUrls
import com.zenrevio.hotel.utils.Utils
import com.android.volley.Request
import kotlinx.android.synthetic.main.activity_reset_password.*
import org.json.JSONObject
import java.util.HashMap

class ResetPasswordActivity : AppCompatActivity() {
    /**
     * Set once in onCreate from the intent and sent unchanged as "email" in the reset request.
     */
    var email: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        id_resetPassword_screen.setOnClickListener {
            Utils.hideKeyboard(this)
        }
        tvTitle.text = getString(R.string.title_reset_password)
        // The launching intent must supply "email"; without it !! throws and the activity fails
        // during onCreate.
        email = intent.getStringExtra("email")!!

        btnResetSubmit.setOnClickListener {
            if (validation()) {
                if (Utils.isInternetAvailable(this)) {
                    callResetPasswordApi()
                } else
                    Toast.makeText(
                        this,
                        R.string.no_internet_connection_error_message,
                        Toast.LENGTH_LONG
                    ).show()
            }
        }
    }

    /**
     * Rules run in order and stop at the first failure; e.g. new "secret1" with confirm "secret2"
     * passes both length checks (7 chars) and fails only at the match check, with the error shown
     * on the confirm field.
     */
    private fun validation(): Boolean {
        if (edtResetNewPassword.text.isNullOrEmpty()) {
            edtResetNewPassword.error = "Please Enter password"
            edtResetNewPassword.requestFocus()
            return false
        } else if (edtResetNewPassword.length() < 6) {
            edtResetNewPassword.error = "Please Enter Minimum 6 Character"
            edtResetNewPassword.requestFocus()
            return false
        } else if (edtResetConfirmPassword.text.isNullOrEmpty()) {
            edtResetConfirmPassword.error = "Please Enter password"
            edtResetConfirmPassword.requestFocus()
            return false
        } else if (edtResetConfirmPassword.length() < 6) {
            edtResetConfirmPassword.error = "Please Enter Minimum 6 Character"
            edtResetConfirmPassword.requestFocus()
            return false
        } else if (edtResetConfirmPassword.text.toString() != edtResetNewPassword.text.toString()) {
            edtResetConfirmPassword.error = "New password and confirm password not match"
            edtResetConfirmPassword.requestFocus()
            return false
        }
        return true
    }

    private fun callResetPasswordApi() {
        CustomDialog.showDialog(this)
        val hashMap = HashMap<String, String>()

        hashMap.put("email", email)
        hashMap.put("new_password", edtResetNewPassword.text.toString())

        APIRequest.callPostRequest(
            this,
            ServiceUrls.ResetPasswordUrl,
            Request.Method.POST,
            hashMap,
            object : APIListener {
                // getString throws if "message" is missing, which would skip starting
                // LoginActivity.
                override fun onSuccess(response: String) {
                    val result = JSONObject(response)
                    Toast.makeText(
                        this@ResetPasswordActivity,
                        result.getString("message"),
                        Toast.LENGTH_LONG
                    ).show()
                    // Starts a fresh login screen and finishes this one, so Back does not return
                    // to the reset form.
                    startActivity(Intent(this@ResetPasswordActivity, LoginActivity::class.java))
                    finish()
                }

                override fun onFail(response: String) {
                    // The catch also covers a body that is not JSON or lacks "message", where
                    // getString throws; nothing is shown then.
                    try {
                        val result = JSONObject(response)
                        Toast.makeText(
                            this@ResetPasswordActivity,
                            result.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        )
    }
}
