/*
 * Lists bookings of one status in a RecyclerView, loaded by a POST request and reloaded by
 * swipe-to-refresh. onCreateView binds the views and starts the first load if the device is
 * online. callBookingListApi queues a request carrying the user id, status and token from
 * BaseFragment's userData. Its listeners stop the progress UI, then either parse the reply into
 * BookingData and hand it to addData, or show an error. pullToRefresh is the one flag shared
 * between the refresh listener and callBookingListApi, and it decides whether the dialog appears.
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
import com.zenrevio.hotel.adapters.BookingListAdapter
import com.zenrevio.hotel.api_service.APIRequest
import com.zenrevio.hotel.api_service.CustomDialog
import com.zenrevio.hotel.api_service.MySingleton
import com.zenrevio.hotel.api_service.ServiceUrls
import com.zenrevio.hotel.api_service.VolleyMultipartRequest
import com.zenrevio.hotel.model.BookingData
import com.zenrevio.hotel.utils.Utils
import com.android.volley.Response
import com.google.gson.GsonBuilder
import java.util.HashMap
import kotlin.text.Charsets
import org.json.JSONObject

/**
 * type is sent as the "status" parameter, so each instance lists bookings of one status. It is
 * kept in the arguments, which the fragment manager restores with the fragment.
 */
class BookingFragment() : BaseFragment() {
    constructor(type: String) : this() {
        arguments = Bundle().apply { putString("type", type) }
    }

    /**
     * Read from the arguments on each access; requireArguments throws if no bundle was set, and a
     * missing key yields the empty default.
     */
    val type: String get() = requireArguments().getString("type", "")
    lateinit var rvMyBooking: RecyclerView
    lateinit var tvBookingNoDataFound: TextView
    lateinit var bookingListAdapter: BookingListAdapter
    lateinit var bookingRefresh: SwipeRefreshLayout
    lateinit var bookingList: BookingData
    /**
     * Set only by the refresh listener and cleared by the next callBookingListApi call.
     */
    var pullToRefresh: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_booking, container, false)
        rvMyBooking = view.findViewById(R.id.rvMyBooking)
        tvBookingNoDataFound = view.findViewById(R.id.tvBookingNodatafound)
        bookingRefresh = view.findViewById(R.id.BookingRefresh)

        rvMyBooking.layoutManager = LinearLayoutManager(activity)

        // With no connection no request is sent; the list is hidden and the no-data text is shown
        // instead.
        if (Utils.isInternetAvailable(requireContext())) {
            callBookingListApi()
        } else {
            Toast.makeText(
                context,
                R.string.no_internet_connection_error_message,
                Toast.LENGTH_LONG
            ).show()
            rvMyBooking.visibility = View.GONE
            tvBookingNoDataFound.visibility = View.VISIBLE
        }

        bookingRefresh.setOnRefreshListener {
            if (Utils.isInternetAvailable(requireContext())) {
                pullToRefresh = true
                callBookingListApi()
            } else {
                // Stops the spinner that the swipe started, since no response will arrive to stop
                // it.
                bookingRefresh.isRefreshing = false
                Toast.makeText(
                    context,
                    R.string.no_internet_connection_error_message,
                    Toast.LENGTH_LONG
                ).show()
                rvMyBooking.visibility = View.GONE
                tvBookingNoDataFound.visibility = View.VISIBLE
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()

    }

    private fun callBookingListApi() {
        // A pull-to-refresh already shows its own indicator, so skip the dialog once
        if (pullToRefresh) {
            pullToRefresh = false
        } else {
            CustomDialog.showDialog(requireContext())
        }

        val request = object : VolleyMultipartRequest(
            Method.POST,
            ServiceUrls.HomeListUrl,
            Response.Listener { response ->
                CustomDialog.hideDialog()
                try {
                    bookingRefresh.isRefreshing = false
                    val resultResponse = String(response.data, Charsets.UTF_8)
                    val jsonObject = JSONObject(resultResponse)
                    // A missing or JSON-null data field counts as an empty result; otherwise the
                    // whole response object, not only data, is mapped onto BookingData.
                    if (!jsonObject.isNull("data")) {
                        rvMyBooking.visibility = View.VISIBLE
                        tvBookingNoDataFound.visibility = View.GONE
                        bookingList = GsonBuilder().create().fromJson(
                            jsonObject.toString(), BookingData::class.java
                        )
                        addData()
                    } else {
                        rvMyBooking.visibility = View.GONE
                        tvBookingNoDataFound.visibility = View.VISIBLE
                    }

                } catch (e: Exception) {
                    // Parse failures are only logged, leaving the views as they were before the
                    // reply.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                bookingRefresh.isRefreshing = false
                CustomDialog.hideDialog()
                try {
                    // networkResponse is null when no response arrived, such as a timeout; the
                    // exception is caught and the general error is shown.
                    val rs = String(error.networkResponse.data, Charsets.UTF_8)
                    val errorObj = JSONObject(rs)
                    // optString keeps a missing message field from throwing.
                    Toast.makeText(context, errorObj.optString("message"), Toast.LENGTH_LONG)
                        .show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    APIRequest.showErrorDialog(mContext)
                }
            }
        ) {
            // Request parameters; userData.id comes from the JSON loaded in BaseFragment.onAttach,
            // and type selects the booking status.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["user_id"] = userData.id
                params["status"] = type
                return params
            }

            // The API token travels in a header named token rather than among the parameters.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["token"] = userData.apiToken
                return headers
            }
        }

        // Added to the shared request queue; Volley delivers the reply later on the main thread,
        // where the listeners update the views.
        MySingleton.getInstance(requireContext()).addToRequestQueue(request)

    }

    /**
     * Builds a new adapter from the latest bookingList on each successful load, so earlier rows
     * are replaced rather than merged.
     */
    private fun addData() {
        bookingListAdapter = BookingListAdapter(requireActivity(), bookingList)
        rvMyBooking.adapter = bookingListAdapter
    }
}
