/*
 * Callback pair that receives a request's raw response text on success or on failure.
 */
package com.zenrevio.api_service

interface APIListener {

    fun onSuccess(response: String)
    fun onFail(response: String)
}
