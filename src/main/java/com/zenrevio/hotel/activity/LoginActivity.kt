/*
 * Signs a hotel user in. On creation it asks Firebase for the instance token in the background.
 * The login button runs validation, checks connectivity, then posts the email, password, that
 * token and the platform to the login URL. The token field is written only by the Firebase
 * callback, so a tap before that callback arrives sends the field's initial value. A successful
 * reply stores user data, hotel data and the token in PrefManager, finishes this activity and
 * those below it with the same affinity, and opens HomeListActivity; a "false" status or a failure
 * only shows the server message.
 */
package com.zenrevio.hotel.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.zenrevio.api_service.APIListener
import com.zenrevio.hotel.R
import com.zenrevio.hotel.api_service.APIRequest
import com.zenrevio.hotel.api_service.ServiceUrls
import com.zenrevio.hotel.utils.PrefManager
import com.zenrevio.hotel.utils.Utils
import com.android.volley.Request
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject
import java.util.HashMap

class LoginActivity : AppCompatActivity() {

    val prefManager = PrefManager(this)
    val gson = Gson()
    /**
     * Holds the Firebase instance token; it is sent as notification_token and saved to PrefManager
     * after a successful login.
     */
    var token: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        getFireBaseToken()

        id_Login_screen.setOnClickListener {
            Utils.hideKeyboard(this)
        }

        //forgot password
        tvForgotPassword.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }

        // Validation runs first and connectivity second, so the no-internet toast appears only for
        // input that has already passed validation.
        btnLogin.setOnClickListener {
            if (validation()) {
                if (Utils.isInternetAvailable(this))
                    callLoginApi()
                else
                    Toast.makeText(
                        this,
                        R.string.no_internet_connection_error_message,
                        Toast.LENGTH_LONG
                    ).show()
            }
        }
    }

    //fetch the Firebase instance token
    private fun getFireBaseToken() {
        // Asynchronous: the listener runs when the task completes, so onCreate goes on at once and
        // the token may not be set yet when login is tapped.
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // On failure the token keeps its current value and login still proceeds with
                    // it.
                    return@OnCompleteListener
                }
                val firebaseToken = task.result
                // If result is null the safe call yields null, and toString() turns that into the
                // text "null".
                token = firebaseToken?.token.toString()
            })
    }

    /**
     * Stops at the first failing rule, sets that field's error and focuses it; e.g. a valid email
     * with password "abcd" (4 chars) fails the minimum-length check, while "abcde" passes.
     */
    private fun validation(): Boolean {
        if (edtEmailID.text.isNullOrEmpty()) {
            edtEmailID.error = "Please Enter Email address."
            edtEmailID.requestFocus()
            return false
        } else if (!Utils.isValidEmail(edtEmailID.text.toString())) {
            edtEmailID.error = "Please enter valid Email address."
            edtEmailID.requestFocus()
            return false
        } else if (edtPAssword.text.isNullOrEmpty()) {
            edtPAssword.error = "Please enter password"
            edtPAssword.requestFocus()
            return false
        } else if (edtPAssword.text!!.length < 5) {
            edtPAssword.error = "Please enter minimum 5 character"
            edtPAssword.requestFocus()
            return false
        }
        return true
    }

    private fun callLoginApi() {
        val hashMap = HashMap<String, String>()
        hashMap.put("email", edtEmailID.text.toString())
        hashMap.put("password", edtPAssword.text.toString())
        hashMap.put("notification_token", token)
        hashMap.put("device_platform", ServiceUrls.platform)

        APIRequest.callPostRequest(
            this,
            ServiceUrls.LoginUrl,
            Request.Method.POST,
            hashMap,
            object : APIListener {
                override fun onSuccess(response: String) {
                    // The reply must carry data.hotel whatever its status, since getJSONObject
                    // throws on a missing key and both are read before the status check.
                    val result = JSONObject(response)
                    val responseData = result.getJSONObject("data")
                    val hotelData = responseData.getJSONObject("hotel")
                    val status = result.optString("status")
                    val message = result.optString("message")

                    // Status is compared as text, so only the string "false" counts as failure;
                    // anything else, including a missing status (optString gives ""), takes the
                    // success path.
                    if (status == "false") {
                        Toast.makeText(this@LoginActivity, message, Toast.LENGTH_LONG)
                            .show()
                    } else {
                        prefManager.setUserData(responseData.toString())
                        prefManager.setHotelData(hotelData.toString())
                        prefManager.setFirebaseToken(token)
                        // Finishes this activity and those below it in the task with the same
                        // affinity, so Back from the home screen does not return to login or
                        // earlier screens.
                        ActivityCompat.finishAffinity(this@LoginActivity)
                        val intent =
                            Intent(this@LoginActivity, HomeListActivity::class.java)
                        intent.putExtra("Page", "Login")
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onFail(response: String) {
                    // The error body may not be JSON; a parse exception is caught and only
                    // printed, so no message is shown in that case.
                    try {
                        Toast.makeText(this@LoginActivity, JSONObject(response).optString("message"), Toast.LENGTH_LONG)
                            .show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        )
    }
}
