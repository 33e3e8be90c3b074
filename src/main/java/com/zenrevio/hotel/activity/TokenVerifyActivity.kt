/*
 * Runs a four-digit one-time code entry screen for an emailed account. The on-screen digit keys
 * fill the four boxes from left to right, the close key empties them from right to left, and the
 * ok key posts the email plus the joined code to the verify endpoint. The email comes from the
 * launching intent and is used by both requests, so the resend key posts it again to the
 * forgot-password endpoint. A verified code opens the reset-password screen with the same email,
 * and server messages appear as toasts.
 */
package com.zenrevio.hotel.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zenrevio.api_service.APIListener
import com.zenrevio.hotel.R
import com.zenrevio.hotel.api_service.APIRequest
import com.zenrevio.hotel.api_service.CustomDialog
import com.zenrevio.hotel.api_service.ServiceUrls
import com.zenrevio.hotel.utils.Utils
import com.android.volley.Request
import kotlinx.android.synthetic.main.activity_token_verify.*
import org.json.JSONObject

class TokenVerifyActivity : AppCompatActivity() {
    /**
     * Email read from the launching intent; it stays empty if the extra is absent and is then sent
     * as-is in both requests.
     */
    var email = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_token_verify)
        // The !! throws on a missing "email" extra; the catch logs it so the screen still opens
        // with an empty email.
        try {
            email = intent.getStringExtra("email")!!

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Initialization...
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.title_enter_otp)
        findViewById<ImageView>(R.id.ivBackButton).visibility = View.VISIBLE


        // Back Button Click...
        findViewById<ImageView>(R.id.ivBackButton).setOnClickListener {
            finish()

        }
        // Resend OTP...
        findViewById<TextView>(R.id.tvResendOTP).setOnClickListener {
            // Resend reuses the forgot-password request with the same email and, unlike verify,
            // makes no connectivity check before calling.
            callForgotPasswordApi()
        }

        // Verify OTP...
        findViewById<EditText>(R.id.fabOk).setOnClickListener {
            // All four boxes must be filled before verifying; a partial code only shows a toast.
            if (edtOne.text.isNotEmpty() && edtTwo.text.isNotEmpty()
                && edtThree.text.isNotEmpty() && edtFour.text.isNotEmpty()
            ) {
                // Check Internet Connection...
                if (Utils.isInternetAvailable(this)) {
                    callVerifyTokenApi()
                } else {
                    Toast.makeText(
                        this,
                        R.string.no_internet_connection_error_message,
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(this, "Please Enter valid OTP", Toast.LENGTH_LONG).show()
            }
        }

        // Each digit key passes itself to writeOTP, which types the key's tag text into the first
        // empty box.
        findViewById<EditText>(R.id.btnOne).setOnClickListener { writeOTP(it) }
        findViewById<EditText>(R.id.btnTwo).setOnClickListener { writeOTP(it) }
        findViewById<EditText>(R.id.btnThree).setOnClickListener { writeOTP(it) }
        findViewById<EditText>(R.id.btnFour).setOnClickListener { writeOTP(it) }
        findViewById<EditText>(R.id.btnFive).setOnClickListener { writeOTP(it) }
        findViewById<EditText>(R.id.btnSix).setOnClickListener { writeOTP(it) }
        findViewById<EditText>(R.id.btnSeven).setOnClickListener { writeOTP(it) }
        findViewById<EditText>(R.id.btnEight).setOnClickListener { writeOTP(it) }
        findViewById<EditText>(R.id.btnNine).setOnClickListener { writeOTP(it) }
        findViewById<EditText>(R.id.btnZero).setOnClickListener { writeOTP(it) }
        findViewById<ImageView>(R.id.fabClose).setOnClickListener { clearOTP() }
        
    }

    /**
     * The when acts only on the first empty box, so one tap fills one box, and once all four are
     * full, further taps are ignored. For example, boxes "3","7","","" and a tap on a key tagged 5
     * give "3","7","5","".
     */
    private fun writeOTP(view: View) {
        when {
            edtOne.text.isEmpty() -> edtOne.setText(view.tag.toString())
            edtTwo.text.isEmpty() -> edtTwo.setText(view.tag.toString())
            edtThree.text.isEmpty() -> edtThree.setText(view.tag.toString())
            edtFour.text.isEmpty() -> edtFour.setText(view.tag.toString())
        }
    }

    /**
     * Mirrors writeOTP in reverse: it clears only the last filled box, acting as backspace, and
     * does nothing when all boxes are empty.
     */
    private fun clearOTP() {
        when {
            edtFour.text.isNotEmpty() -> edtFour.setText("")
            edtThree.text.isNotEmpty() -> edtThree.setText("")
            edtTwo.text.isNotEmpty() -> edtTwo.setText("")
            edtOne.text.isNotEmpty() -> edtOne.setText("")
        }
    }

    private fun callVerifyTokenApi() {
        CustomDialog.showDialog(this)
        val requestBody = HashMap<String, String>()
        requestBody["email"] = email

        // Concatenates the boxes in order, so boxes holding "4","0","9","2" send otp "4092".
        val otp =
            edtOne.text.toString() + edtTwo.text.toString() + edtThree.text.toString() + edtFour.text.toString()
        requestBody["otp"] = otp

        APIRequest.callPostRequest(
            this,
            ServiceUrls.otpVerifyUrl,
            Request.Method.POST,
            requestBody,
            object : APIListener {
                override fun onSuccess(response: String) {
                    // Shows the server's message, then opens reset-password carrying the same
                    // email.
                    val jsonObject = JSONObject(response)
                    Toast.makeText(this@TokenVerifyActivity,jsonObject.getString("message"),Toast.LENGTH_LONG).show()
                    val intent = Intent(this@TokenVerifyActivity, ResetPasswordActivity::class.java)
                    intent.putExtra("email", email)
                    // This screen is not finished, so going back from reset-password returns here
                    // with the code still entered.
                    startActivity(intent)
                }

                override fun onFail(response: String) {
                    // Failure bodies may not be JSON or may lack "message"; such errors are only
                    // logged, and no toast appears.
                    try {
                        val jsonObject = JSONObject(response)
                        Toast.makeText(this@TokenVerifyActivity,jsonObject.getString("message"),Toast.LENGTH_LONG).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    private fun callForgotPasswordApi() {
        CustomDialog.showDialog(this)
        val requestBody = HashMap<String, String>()
        requestBody["email"] = email

        APIRequest.callPostRequest(
            this,
            ServiceUrls.ForgotPasswordUrl,
            Request.Method.POST,
            requestBody,
            object : APIListener {
                override fun onSuccess(response: String) {
                    val jsonObject = JSONObject(response)
                    val message = jsonObject.getString("message")
                    Toast.makeText(this@TokenVerifyActivity, message, Toast.LENGTH_LONG).show()
                }

                override fun onFail(response: String) {
                    try {
                        val jsonObject = JSONObject(response)
                        val message = jsonObject.getString("message")
                        Toast.makeText(this@TokenVerifyActivity, message, Toast.LENGTH_LONG).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }
}
