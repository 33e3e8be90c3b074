package com.zenrevio.hotel.api_service

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * Sends getParams() as text parts and getByteData() as file parts of a multipart/form-data body,
 * and hands the raw NetworkResponse to the listener. Callers subclass it to supply those maps and
 * their headers.
 */
open class VolleyMultipartRequest(
    method: Int,
    url: String,
    private val listener: Response.Listener<NetworkResponse>,
    errorListener: Response.ErrorListener
) : Request<NetworkResponse>(method, url, errorListener) {

    private val boundary = "apiclient-" + UUID.randomUUID().toString()

    override fun getBodyContentType(): String {
        return "multipart/form-data;boundary=$boundary"
    }

    override fun getBody(): ByteArray {
        val body = ByteArrayOutputStream()
        val params = getParams()
        if (params != null) {
            for ((key, value) in params) {
                write(body, "--$boundary\r\n")
                write(body, "Content-Disposition: form-data; name=\"$key\"\r\n\r\n")
                write(body, value)
                write(body, "\r\n")
            }
        }
        for ((key, dataPart) in getByteData()) {
            write(body, "--$boundary\r\n")
            write(body, "Content-Disposition: form-data; name=\"$key\"; filename=\"${dataPart.fileName}\"\r\n")
            write(body, "Content-Type: image/png\r\n\r\n")
            body.write(dataPart.content)
            write(body, "\r\n")
        }
        write(body, "--$boundary--\r\n")
        return body.toByteArray()
    }

    /**
     * File parts by form field name; none unless a subclass adds some.
     */
    protected open fun getByteData(): Map<String, DataPart> {
        return HashMap()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response))
    }

    override fun deliverResponse(response: NetworkResponse) {
        listener.onResponse(response)
    }

    private fun write(body: ByteArrayOutputStream, text: String) {
        body.write(text.toByteArray(charset(paramsEncoding)))
    }

    /**
     * One file part: its file name and bytes.
     */
    class DataPart(val fileName: String, val content: ByteArray)
}
