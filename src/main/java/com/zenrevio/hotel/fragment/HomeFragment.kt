/*
 * Loads the user's pending bookings and lists them in a RecyclerView, with a no-data label shown
 * in place of the list when there is nothing to show. onCreateView checks connectivity before the
 * first load. The swipe-refresh listener repeats that check and sets pullToRefresh so
 * callHomeListApi skips its blocking dialog once. callHomeListApi posts a multipart request
 * carrying the user id, the status "pending" and a token header through the shared Volley queue.
 * The success listener maps the JSON body into BookingData, and addData then attaches a fresh
 * adapter. Both listeners stop the refresh spinner and hide the dialog first.
 */
package com.zenrevio.hotel.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenrevio.hotel.R
import com.zenrevio.hotel.adapters.HomeListAdapter
import com.zenrevio.hotel.api_service.APIRequest
import com.zenrevio.hotel.api_service.CustomDialog
import com.zenrevio.hotel.api_service.MySingleton
import com.zenrevio.hotel.api_service.ServiceUrls
import com.zenrevio.hotel.api_service.VolleyMultipartRequest
import com.zenrevio.hotel.model.BookingData
import com.zenrevio.hotel.utils.Utils
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.json.JSONObject

class HomeFragment : BaseFragment() {

    lateinit var tvTitle: TextView
    lateinit var tvHomeNoDataFound: TextView
    lateinit var rvAirlineList: RecyclerView
    lateinit var bookingList: BookingData
    lateinit var homeListAdapter: HomeListAdapter
    lateinit var homeRefresh: SwipeRefreshLayout
    /**
     * Set just before a refresh-triggered call and reset inside callHomeListApi, so it only
     * affects the next call.
     */
    var pullToRefresh = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvHomeNoDataFound = view.findViewById(R.id.tvHomeNodatafound)
        rvAirlineList = view.findViewById(R.id.rvAirlineList)
        homeRefresh = view.findViewById(R.id.homeRefresh)
        tvTitle.text = getString(R.string.title_airline_request)
        // A LinearLayoutManager with no orientation given lays the rows out vertically.
        rvAirlineList.layoutManager = LinearLayoutManager(activity)
        if (Utils.isInternetAvailable(requireContext())) {
            callHomeListApi()
        } else {
            Toast.makeText(
                context,
                R.string.no_internet_connection_error_message,
                Toast.LENGTH_LONG
            ).show()
            // Without a connection no request is sent, so the label replaces the list right away.
            tvHomeNoDataFound.visibility = View.VISIBLE
            rvAirlineList.visibility = View.GONE
        }

        homeRefresh.setOnRefreshListener {
            if (Utils.isInternetAvailable(requireContext())) {
                pullToRefresh = true
                callHomeListApi()
            } else {
                // The swipe gesture has already started the spinner, and no response listener will
                // run to stop it, so it is stopped here.
                homeRefresh.isRefreshing = false
                Toast.makeText(
                    context,
                    R.string.no_internet_connection_error_message,
                    Toast.LENGTH_LONG
                ).show()
                tvHomeNoDataFound.visibility = View.VISIBLE
                rvAirlineList.visibility = View.GONE
            }
        }
        return view
    }

    private fun callHomeListApi() {

        // a pull-to-refresh already shows its own spinner, so skip the dialog once
        if (pullToRefresh)
            pullToRefresh = false
        else
            CustomDialog.showDialog(requireContext())

        // Volley delivers this callback on the main thread, so views can be touched directly.
        val responseListener = Response.Listener<NetworkResponse> {
            homeRefresh.isRefreshing = false
            CustomDialog.hideDialog()
            // Kotlin's String(ByteArray) decodes the body as UTF-8.
            val output = String(it.data)
            val jsonObject = JSONObject(output)
            // isNull is true both when "data" is missing and when it is JSON null; for example,
            // {"data":null} shows the no-data label.
            if (!jsonObject.isNull("data")) {
                tvHomeNoDataFound.visibility = View.GONE
                rvAirlineList.visibility = View.VISIBLE
                val gson: Gson = GsonBuilder().create()
                // The whole top-level object is mapped, not just "data", so BookingData's fields
                // line up with the response's top-level keys.
                bookingList = gson.fromJson(jsonObject.toString(), BookingData::class.java)
                addData()
            } else {
                tvHomeNoDataFound.visibility = View.VISIBLE
                rvAirlineList.visibility = View.GONE
            }
        }

        val errorListener = Response.ErrorListener {
            CustomDialog.hideDialog()
            homeRefresh.isRefreshing = false
            try {
                // Volley leaves networkResponse null on timeouts and connection failures, so this
                // throws. The catch also covers a body that isn't JSON, and shows the general
                // error then.
                val output = String(it.networkResponse.data)
                val jsonObject = JSONObject(output)
                // optString returns an empty string instead of throwing when "message" is missing.
                val msg = jsonObject.optString("message")
                Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                e.printStackTrace()
                APIRequest.showErrorDialog(mContext)
            }
        }
        val multipartRequest =
            object : VolleyMultipartRequest(
                Request.Method.POST,
                ServiceUrls.HomeListUrl,
                responseListener,
                errorListener
            ) {
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    // userData must be set before Volley builds the request body, because that is
                    // when its id is read here and its apiToken is read in getHeaders.
                    params["user_id"] = userData.id
                    params["status"] = "pending"
                    return params
                }

                override fun getHeaders(): MutableMap<String, String> {
                    val header = HashMap<String, String>()
                    // The API token travels in a header named "token", not as a form field.
                    header["token"] = userData.apiToken
                    return header
                }

            }
        // The request is queued asynchronously; the listeners above run later, possibly after the
        // user has left this screen.
        MySingleton.getInstance(requireContext()).addToRequestQueue(multipartRequest)
    }

    private fun addData() {
        // A new adapter is built on every load, so each refresh replaces the whole list instead of
        // updating it in place.
        homeListAdapter = HomeListAdapter(mContext, bookingList)
        rvAirlineList.adapter = homeListAdapter
    }
}
