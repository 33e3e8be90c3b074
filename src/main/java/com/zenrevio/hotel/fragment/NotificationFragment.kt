/*
 * Loads the notifications for userData's id and role with a POST request and parses the "data"
 * array with Gson into a list of NotificationData shown in a RecyclerView. A successful non-empty
 * load replaces notificationData and builds a new adapter around it, while clear-all, swipe-delete
 * and addNotificationList change that list in place. Both kinds of delete go through
 * clearNotification, which chooses its request body from clearAll and notificationId, so those
 * fields must be set before it is called. Each result switches the screen between the list with
 * its Clear All link and the no-data label.
 */
package com.zenrevio.hotel.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenrevio.api_service.APIListener
import com.zenrevio.hotel.R
import com.zenrevio.hotel.adapters.NotificationAdapter
import com.zenrevio.hotel.adapters.SwipeHelper
import com.zenrevio.hotel.api_service.APIRequest
import com.zenrevio.hotel.api_service.ServiceUrls
import com.zenrevio.hotel.model.NotificationData
import com.zenrevio.hotel.utils.Utils
import com.android.volley.Request
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class NotificationFragment : BaseFragment() {
    lateinit var tvTitle: TextView
    lateinit var tvClearAll: TextView
    lateinit var rvNotification:RecyclerView
    lateinit var tvNotificationNoDataFound:TextView
    /**
     * Assigned only when a load returns at least one item, so swiping a row, clearing all or
     * calling addNotificationList needs such a load to have happened first.
     */
    lateinit var notificationAdapter: NotificationAdapter
    /**
     * Replaced by a new list on each non-empty load, and the new adapter receives that list, so
     * the fragment and the current adapter hold the same list.
     */
    var notificationData : ArrayList<NotificationData> = arrayListOf()
    lateinit var notificationRefresh: SwipeRefreshLayout
    var pullToRefresh = false
    /**
     * Selects the request body in clearNotification: true sends a clear-all request, false sends a
     * single delete. Both response callbacks set it back to false after a clear-all.
     */
    var clearAll = false
    /**
     * Holds the id of the row being deleted and is sent only when clearAll is false.
     */
    var notificationId = ""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_notification, container, false)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvClearAll = view.findViewById(R.id.tvClearAll)
        tvNotificationNoDataFound = view.findViewById(R.id.tvNotificationNodatafound)
        tvTitle.text = getString(R.string.title_notification)
        rvNotification = view.findViewById(R.id.rvNotification)
        notificationRefresh = view.findViewById(R.id.notificarionRefresh)

        rvNotification.layoutManager = LinearLayoutManager(activity)
        // Stays hidden until a load returns at least one item.
        tvClearAll.visibility = View.GONE
        // When there is no network, no request is sent and the no-data label is shown in place of
        // the list.
        if (Utils.isInternetAvailable(mContext)) {
            callNotificationListApi()
        }else{
            Toast.makeText(context, R.string.no_internet_connection_error_message, Toast.LENGTH_LONG).show()
            rvNotification.visibility = View.GONE
            tvNotificationNoDataFound.visibility = View.VISIBLE
        }
        // Reruns the list request. The spinner is stopped in either response callback, or at once
        // here when offline, because then no callback will run to stop it.
        notificationRefresh.setOnRefreshListener {
            if (Utils.isInternetAvailable(context!!)) {
                pullToRefresh = true
                callNotificationListApi()
            }else{
                notificationRefresh.isRefreshing = false
                Toast.makeText(context, R.string.no_internet_connection_error_message, Toast.LENGTH_LONG).show()
                rvNotification.visibility = View.GONE
                tvNotificationNoDataFound.visibility = View.VISIBLE
            }
        }
        // The confirm action sets clearAll before calling clearNotification, so the request sends
        // clear_all "yes".
        tvClearAll.setOnClickListener {
            Utils.showYesNoDialog(mContext,"Clear All","Are you sure you want to clear all notifications?",
                DialogInterface.OnClickListener { dialog, which ->
                    if (Utils.isInternetAvailable(context!!)) {
                        if (Utils.isInternetAvailable(mContext)) {
                            clearAll =true
                            clearNotification()
                        } else {
                            Utils.showInterNetConnectionErrorDialog(mContext)
                        }
                    }else{
                        Toast.makeText(context,R.string.no_internet_connection_error_message, Toast.LENGTH_LONG).show()
                    }
                },
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
        }

        // Attaches a swipe-to-delete button to each notification row
        val swipeHelper: SwipeHelper =
            object : SwipeHelper(mContext,rvNotification){
                override fun instantiateUnderlayButton(
                    viewHolder: RecyclerView.ViewHolder,
                    underlayButtons: MutableList<SwipeHelper.UnderlayButton>
                ) {
                    // The position and row are captured when this row's button is built, and the
                    // click handler uses them rather than the pos passed to onClick.
                    val position: Int = viewHolder.adapterPosition
                    val deletedNoti: NotificationData = notificationData[position]
                    val deleteButton = UnderlayButton(
                        "Delete",
                        0,
                        Color.parseColor("#FF3C30"),
                        object : UnderlayButtonClickListener {
                            override fun onClick(pos: Int) {
                                // On confirm, the row is removed from the adapter before the
                                // request is sent, so the success handler only refreshes the list
                                // and checks whether it is empty. On cancel, notifyDataSetChanged
                                // redraws the rows.
                                Utils.showYesNoDialog(requireContext(),"Delete",
                                    "Are you sure you want to delete this notification?",
                                    DialogInterface.OnClickListener { dialogInterface, i ->
                                        notificationAdapter.removeItem(position)
                                        // The id must be stored before clearNotification runs,
                                        // because with clearAll false that call sends
                                        // notificationId as "notification_id".
                                        notificationId = deletedNoti.id.toString()
                                        clearNotification()
                                        dialogInterface.dismiss()
                                    },
                                    DialogInterface.OnClickListener { dialogInterface, i ->
                                        notificationAdapter.notifyDataSetChanged()
                                        dialogInterface.dismiss()
                                    }
                                )
                            }

                        })
                    // Each row gets exactly one underlay button.
                    underlayButtons.add(deleteButton)
                }

            }
        return view
    }

    /**
     * Builds the body from the current flag. For example, deleting a row whose id is 42 with
     * clearAll false sends clear_all "no" and notification_id "42", while clear-all sends "yes"
     * with an empty notification_id.
     */
    internal fun clearNotification(){
        val map = HashMap<String,String>()
        map.put("user_id",userData.id)
        map.put("role_id",userData.roleId)
        if(clearAll){
            map["clear_all"] = "yes"
            map["notification_id"] = ""
        }else{
            map["clear_all"] = "no"
            map["notification_id"] = notificationId
        }


        APIRequest.callPostRequest(mContext,ServiceUrls.clearAllNotificationUrl,Request.Method.POST,map,object :APIListener{
            override fun onSuccess(response: String) {
                notificationRefresh.isRefreshing = false
                val jsonObject = JSONObject(response)
                // The server's "message" text is shown to the user for both kinds of delete.
                Toast.makeText(mContext,jsonObject.getString("message"),Toast.LENGTH_LONG).show()
                try {
                    // clearAll is reset to false first, so a later swipe-delete sends clear_all
                    // "no".
                    if(clearAll) {
                        clearAll = false
                        // The list is emptied in place because the adapter holds this same list,
                        // so notifyDataSetChanged then draws no rows.
                        notificationData.clear()
                        notificationAdapter.notifyDataSetChanged()
                        rvNotification.visibility = View.GONE
                        tvNotificationNoDataFound.visibility = View.VISIBLE
                        tvClearAll.visibility = View.GONE
                        Utils.printLog("CLEAR_NOTIFICATION :-->> " + response)
                    }else{
                        // The emptiness check reads notificationData. If the deleted row was the
                        // last one, the screen switches to the no-data label and hides Clear All.
                        notificationAdapter.notifyDataSetChanged()
                        if (notificationData.isEmpty()){
                            rvNotification.visibility = View.GONE
                            tvNotificationNoDataFound.visibility = View.VISIBLE
                            tvClearAll.visibility = View.GONE
                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFail(response: String) {
                notificationRefresh.isRefreshing = false
                // A failed clear-all must not turn a later single-row delete into one
                clearAll = false
            }

        })
    }
    private fun callNotificationListApi() {
        val map = HashMap<String,String>()
        map.put("user_id",userData.id)
        map.put("role_id",userData.roleId)
        // Sends the same user_id and role_id pair that clearNotification sends.
        APIRequest.callPostRequest(context!!,ServiceUrls.notificationListUrl,Request.Method.POST,map,object :APIListener{
            override fun onSuccess(response: String) {
                notificationRefresh.isRefreshing = false
                try {
                    val jsonObject = JSONObject(response)
                    val jsonarray = jsonObject.getJSONArray("data")

                    // An empty array shows the no-data label and hides Clear All, and it leaves
                    // notificationData and the adapter unchanged.
                    if(jsonarray.length() > 0) {
                        rvNotification.visibility = View.VISIBLE
                        tvNotificationNoDataFound.visibility = View.GONE
                        tvClearAll.visibility = View.VISIBLE

                        // Empties the old list, which the previous adapter still holds, before the
                        // reference is replaced by the parsed list.
                        notificationData.clear()
                        // The TypeToken gives Gson the generic element type, so each array entry
                        // becomes a NotificationData.
                        val notificationListType = object : TypeToken<ArrayList<NotificationData>>() {}.type
                        val gson = GsonBuilder().create()
                        // Gson returns a new list, so a new adapter is built around it and set on
                        // the RecyclerView. Without that step the view would keep showing the old,
                        // now empty list.
                        notificationData = gson.fromJson(jsonarray.toString(), notificationListType)
                        notificationAdapter = NotificationAdapter(mContext, notificationData)
                        rvNotification.adapter = notificationAdapter
                    }else{
                        rvNotification.visibility = View.GONE
                        tvNotificationNoDataFound.visibility = View.VISIBLE
                        tvClearAll.visibility = View.GONE
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFail(response: String) {
                notificationRefresh.isRefreshing = false
            }
        })
    }

    /**
     * Inserts the item at index 0, so the newest entry appears at the top, and redraws all rows.
     * The list view and Clear All visibility are not changed here.
     */
    fun addNotificationList(data: NotificationData){
        notificationData.add(0, data)
        notificationAdapter.notifyDataSetChanged()
    }
}
