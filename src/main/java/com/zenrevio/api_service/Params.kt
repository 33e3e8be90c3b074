/*
 * JSON key names for API payloads; the booking screen reads the message key from responses.
 */
package com.zenrevio.api_service

object Params {

    const val status = "status"
    const val data = "data"
    const val message = "message"
    const val token = "token"

}
