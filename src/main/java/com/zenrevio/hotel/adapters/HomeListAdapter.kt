/*
 * Shows each booking in a BookingData as a home_list row whose accept and reject buttons open
 * AcceptBookingActivity or RejectBookingActivity for that booking. onCreateViewHolder inflates the
 * row, and ViewHolder finds its views once. onBindViewHolder fills the image, airline fields, room
 * count, comment and from/to range, then attaches the click listeners. Each listener builds an
 * Intent that carries the booking under "booking_id" and its hotelId under "hotel_id", then starts
 * the activity through the adapter's context.
 */
package com.zenrevio.hotel.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zenrevio.hotel.R
import com.zenrevio.hotel.activity.AcceptBookingActivity
import com.zenrevio.hotel.activity.RejectBookingActivity
import com.zenrevio.hotel.model.BookingData
import com.zenrevio.hotel.utils.Utils
import com.bumptech.glide.Glide

class HomeListAdapter(context: Context, airlineList: BookingData) : RecyclerView.Adapter<HomeListAdapter.ViewHolder>() {
    /**
     * Declared as a var but only read here; getItemCount and every bind go through its
     * bookingList.
     */
    private var airlineList = airlineList
    val mContext = context
    /**
     * The types come from findViewById's type argument and are inferred as platform types, so a
     * missing id stays null until the view is first used.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAirlineImage = itemView.findViewById<ImageView>(R.id.ivAirlineImage)
        val tvAirlineName = itemView.findViewById<TextView>(R.id.tvAirlineName)
        val tvAirlineEmail = itemView.findViewById<TextView>(R.id.tvAirlineEmail)
        val tvAirlineNumber = itemView.findViewById<TextView>(R.id.tvAirlineNumber)
        val tvDescription = itemView.findViewById<TextView>(R.id.tvHotelDetailText)
        val tvAirlineDate = itemView.findViewById<TextView>(R.id.tvAirlineDate)
        val btnAccept = itemView.findViewById<TextView>(R.id.btnAccept)
        val btnReject = itemView.findViewById<TextView>(R.id.btnReject)
        val noOfRooms = itemView.findViewById<TextView>(R.id.noOfRooms)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.home_list,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return airlineList.bookingList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The image is loaded first, and a null or empty imagePath falls back to the bundled
        // no-image drawable.
        if (airlineList.bookingList[position].airlineUser.imagePath.isNullOrEmpty()) {
            Glide.with(mContext).load(R.drawable.airlines_no_image).into(holder.ivAirlineImage)
        } else {
            Glide.with(mContext).load(airlineList.bookingList[position].airlineUser.imagePath).into(holder.ivAirlineImage)
        }
        // Unlike BookingListAdapter, the name gets the same two-space prefix as the email and
        // number.
        holder.tvAirlineName.text = "  " + airlineList.bookingList[position].airlineUser.companyName
        holder.tvAirlineEmail.text = "  " + airlineList.bookingList[position].airlineUser.email
        holder.tvAirlineNumber.text = "  " + airlineList.bookingList[position].airlineUser.mobile
        // This adapter always shows the requested count and does not consult status, unlike
        // BookingListAdapter.
        holder.noOfRooms.text = airlineList.bookingList[position].noOfRoomsRequested.toString() + " Rooms"
        // An empty or null comment empties the description view, which may hold a recycled row's.
        if (!airlineList.bookingList[position].comment.isNullOrEmpty()) {
            holder.tvDescription.text = "  " + airlineList.bookingList[position].comment
        } else {
            holder.tvDescription.text = ""
        }
        // Any failure while formatting the dates is printed and the date view emptied, rather than
        // crashing the bind. Characters 0-1 are the day and 3-5 the month, as in
        // BookingListAdapter.
        try {
            val fromdate = airlineList.bookingList[position].bookingFromDate
            val todate = airlineList.bookingList[position].bookingToDate
            val fromDate = Utils.GetMonthName(fromdate)
            val toDate = Utils.GetMonthName(todate)

            val fromToDate: String
            // Only the three month characters are compared: days 05 and 09 of AAA give "  05-09
            // AAA", while 28 of AAA and 02 of BBB give "  28 AAA-02 BBB".
            val fromMonthName = fromDate.substring(3, 6)
            val toMonthName = toDate.substring(3, 6)
            if(fromMonthName== toMonthName) {
                fromToDate = "  " + fromDate.substring(0, 2) + "-" + toDate.substring(
                    0,
                    2
                ) + " " + toDate.substring(3, 6)
            }else{
                fromToDate = "  " + fromDate.substring(0, 2) + " " + fromDate.substring(
                    3,
                    6
                ) + "-" + toDate.substring(0, 2) + " " + toDate.substring(3, 6)
            }
            holder.tvAirlineDate.text = fromToDate
        } catch (e: Exception) {
            e.printStackTrace()
            // Clearing the text keeps a recycled row from showing another booking's range.
            holder.tvAirlineDate.text = ""
        }
        // Each bind replaces the previous listener. The new one captures this bind's position, so
        // on click it reads whatever booking sits at that index of bookingList.
        holder.btnAccept.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(mContext, AcceptBookingActivity::class.java)
                // The whole booking object travels under the "booking_id" key, and the receiving
                // activity must read it back as a Serializable extra.
                intent.putExtra("booking_id", airlineList.bookingList[position])
                intent.putExtra("hotel_id", airlineList.bookingList[position].hotelId)
                // An empty Bundle is passed as the start options, so the launch requests no
                // special options.
                ContextCompat.startActivity(mContext, intent, Bundle())
            }
        })

        // The reject button sends the same two extras as the accept button; only the target
        // activity differs.
        holder.btnReject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(mContext, RejectBookingActivity::class.java)
                intent.putExtra("booking_id", airlineList.bookingList[position])
                intent.putExtra("hotel_id", airlineList.bookingList[position].hotelId)
                ContextCompat.startActivity(mContext, intent, Bundle())
            }
        })
    }
}
