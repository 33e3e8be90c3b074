/*
 * Sends HTTP requests through the shared Volley queue and reports each result to an APIListener.
 * Every call builds an anonymous StringRequest: its success listener passes the raw response text
 * to onSuccess, and its error listener passes the error body, or "" when none arrived, to onFail.
 * The first two variants show the CustomDialog spinner before queueing and hide it in whichever
 * callback fires. The token-bearing variants read the token from PrefManager when Volley asks for
 * headers. The form-params variant also shows toasts for timeouts, server messages and unreadable
 * errors.
 */
package com.zenrevio.hotel.api_service

import android.content.Context
import android.widget.Toast
import com.zenrevio.api_service.APIListener
import com.zenrevio.hotel.R
import com.zenrevio.hotel.model.Data
import com.zenrevio.hotel.utils.PrefManager
import com.zenrevio.hotel.utils.Utils
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

object APIRequest {

    /**
     * requestMethod is passed through unchanged, so this can send any verb; no body is attached,
     * and the only header is the stored token.
     */
    fun callGetRequest(
        context: Context, apiURL: String,
        requestMethod: Int,
        apiListener: APIListener
    ) {
        // The spinner stays up from here until one of the two callbacks below runs.
        CustomDialog.showDialog(context)
        val stringRequest = object : StringRequest(
            requestMethod,
            apiURL,
            Response.Listener<String> { response ->
                Utils.printLog("API_RESPONSE ", response)
                // onSuccess runs before the spinner is hidden, so any dialog or screen the
                // listener opens appears while the spinner is still showing.
                apiListener.onSuccess(response)
                CustomDialog.hideDialog()
            },
            Response.ErrorListener { error ->
                // Volley leaves networkResponse null on timeouts and lost connections
                val responseBody =
                    error?.networkResponse?.data?.let { String(it, charset("utf-8")) } ?: ""
                // When networkResponse is absent, string concatenation appends "null" in place of
                // the status code.
                Utils.printLog("ERROR_CODE :-> ", "**** $responseBody *****" + error?.networkResponse?.statusCode)
                apiListener.onFail(responseBody)
                CustomDialog.hideDialog()
            }) {
            // Declares a JSON body even though this request never overrides getBody.
            override fun getBodyContentType(): String? {
                return "application/json"
            }

            override fun getHeaders(): Map<String, String> {
                // The `as` cast throws if the stored user data is not a Data, so a user must
                // already be saved before this request is sent.
                val models = PrefManager(context).getUserData() as Data
                val map: MutableMap<String, String> =
                    HashMap()
                map["token"] = models.apiToken
                return map
            }
        }
        stringRequest.setShouldCache(false)
        // The singleton applies its own timeout and retry policy when it queues the request.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest)
    }

    /**
     * Sends jsonObject as the raw request body with a JSON content type, and attaches no token
     * header.
     */
    fun callPostRequest(
        context: Context, apiURL: String,
        requestMethod: Int,
        jsonObject: JSONObject,
        apiListener: APIListener
    ) {
        CustomDialog.showDialog(context)
        val stringRequest = object : StringRequest(
            requestMethod,
            apiURL,
            Response.Listener<String> { response ->
                Utils.printLog("API_RESPONSE ", response)
                apiListener.onSuccess(response)
                CustomDialog.hideDialog()
            },
            Response.ErrorListener { error ->
                // Volley leaves networkResponse null on timeouts and lost connections
                val responseBody =
                    error?.networkResponse?.data?.let { String(it, charset("utf-8")) } ?: ""
                Utils.printLog("ERROR_CODE :-> ", "**** $responseBody *****" + error?.networkResponse?.statusCode)
                apiListener.onFail(responseBody)
                CustomDialog.hideDialog()
            }) {
            override fun getBodyContentType(): String? {
                return "application/json"
            }

            override fun getBody(): ByteArray {
                // Kotlin's toByteArray() encodes as UTF-8, which matches the charset used to
                // decode error bodies.
                return jsonObject.toString().toByteArray()
            }

            override fun getHeaders(): Map<String, String> {
                // An empty map means this variant sends no token header.
                return HashMap()
            }
        }
        stringRequest.setShouldCache(false)
        MySingleton.getInstance(context).addToRequestQueue(stringRequest)
    }


    /**
     * Sends params as a form body through getParams. This variant never calls showDialog itself;
     * it hides whatever spinner CustomDialog holds, and when no spinner is tracked, hideDialog
     * only clears the reference.
     */
    fun callPostRequest(
        context: Context, apiURL: String,
        requestMethod: Int,
        params: HashMap<String, String>,
        apiListener: APIListener
    ) {
        Utils.printLog("API_URL ", apiURL)
        Utils.printLog("API_PARAMS ", params.toString())
        val stringRequest = object : StringRequest(
            requestMethod,
            apiURL,
            Response.Listener<String> { response ->
                CustomDialog.hideDialog()
                Utils.printLog("API_RESPONSE ", response)
                apiListener.onSuccess(response)
            },
            Response.ErrorListener { error ->
                CustomDialog.hideDialog()
                var responseBody = ""
                // On a timeout only a toast is shown; responseBody stays "" and onFail is still
                // called below.
                if (error is TimeoutError) {
                    Toast.makeText(context, "Time Out!!", Toast.LENGTH_LONG)
                        .show()
                } else if (error != null) {
                    val networkResponse = error.networkResponse
                    // Only a non-empty body is parsed; a missing or empty body falls through to
                    // the generic server-error toast.
                    if (networkResponse != null && networkResponse.data != null && networkResponse.data.size != 0) {
                        try {
                            Utils.printLog(
                                "ERROR :-> ",
                                "*** ${networkResponse.data} **** \n ERROR_CODE :-> ${error.networkResponse.statusCode}"
                            )
                            // responseBody is assigned before parsing, so onFail still receives
                            // the raw text even when the JSON parse below throws.
                            responseBody =
                                String(error.networkResponse.data, charset("utf-8"))
                            // For a body {"message":"Invalid OTP"} the toast shows "Invalid OTP".
                            // optString gives "" when the key is missing. A non-JSON body throws
                            // here and ends in the catch block.
                            val msg =
                                JSONObject(responseBody).optString("message")
                            Toast.makeText(context, msg, Toast.LENGTH_LONG)
                                .show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showErrorDialog(context)
                        }
                    } else {
                        showErrorDialog(context)
                    }
                }
                // The caller gets the error body, or "" when none came
                apiListener.onFail(responseBody)
            }) {
            // The caller's map is returned as is, so Volley encodes exactly these entries as the
            // form body.
            override fun getParams(): MutableMap<String, String> {
                return params
            }

            override fun getHeaders(): Map<String, String> {
                // Reads the token through getUser(), not the getUserData() cast used by
                // callGetRequest.
                val model = PrefManager(context).getUser()
                val map = HashMap<String, String>()
                map["token"] = model.apiToken
                return map
            }
        }
        stringRequest.setShouldCache(false)
        MySingleton.getInstance(context).addToRequestQueue(stringRequest)
    }

    /**
     * Shows the server_error_message string resource as a long toast.
     */
    fun showErrorDialog(context: Context) {
        Toast.makeText(
            context,
            context.getString(R.string.server_error_message),
            Toast.LENGTH_LONG
        ).show()
    }

}
