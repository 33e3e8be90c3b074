/*
 * Binds a BookingData's bookingList into rows of the home_list layout, one row per booking, with
 * the accept area hidden. onCreateViewHolder inflates the row, and ViewHolder looks up its child
 * views once. onBindViewHolder then reads the booking at the position, formats its from/to range
 * through Utils.GetMonthName, picks the room text by status and loads the airline image with
 * Glide. The adapter keeps the context and the BookingData it was given and never replaces them.
 */
package com.zenrevio.hotel.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenrevio.hotel.R
import com.zenrevio.hotel.model.BookingData
import com.zenrevio.hotel.utils.Utils
import com.bumptech.glide.Glide

/**
 * Every call reads bookingData.bookingList directly, so changes to that list appear only after the
 * caller notifies the adapter.
 */
class BookingListAdapter(context: Context, bookingList: BookingData) : RecyclerView.Adapter<BookingListAdapter.ViewHolder>() {


    val mContext = context
    val bookingData = bookingList

    /**
     * Each view is found once when the holder is built; the declared non-null types make
     * construction throw if an id is missing from home_list.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val line1: View = itemView.findViewById(R.id.line1)
        val ivAirlineImage: ImageView = itemView.findViewById(R.id.ivAirlineImage)
        val tvAirlineName: TextView = itemView.findViewById(R.id.tvAirlineName)
        val tvAirlineEmail: TextView = itemView.findViewById(R.id.tvAirlineEmail)
        val tvAirlineNumber: TextView = itemView.findViewById(R.id.tvAirlineNumber)
        val tvDescription: TextView = itemView.findViewById(R.id.tvHotelDetailText)
        val tvAirlineDate: TextView = itemView.findViewById(R.id.tvAirlineDate)
        val viewAccept: LinearLayout = itemView.findViewById<LinearLayout>(R.id.viewAccept)
        val tvBookingRooms: LinearLayout = itemView.findViewById<LinearLayout>(R.id.tvBookingRooms)
        val noOfRooms: TextView = itemView.findViewById(R.id.noOfRooms)
        val roomRequest: TextView = itemView.findViewById(R.id.roomRequest)
    }


    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingListAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.home_list,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bookingData.bookingList.size
    }

    override fun onBindViewHolder(holder: BookingListAdapter.ViewHolder, position: Int) {
        // Both branches set visibility because holders are recycled: a holder first bound at
        // position 0 must get line1 back when rebound elsewhere.
        if (position == 0) {
            holder.line1.visibility = View.GONE
        } else {
            holder.line1.visibility = View.VISIBLE
        }
        // Both adapters inflate home_list, and here the accept area is hidden on every row.
        holder.viewAccept.visibility = View.GONE
        val fromdate = bookingData.bookingList[position].bookingFromDate
        val todate = bookingData.bookingList[position].bookingToDate
        val fromDate = Utils.GetMonthName(fromdate)
        val toDate = Utils.GetMonthName(todate)

        val fromToDate: String
        // The formatted strings must have at least six characters, with the day in 0-1 and the
        // month in 3-5; a shorter string makes substring throw.
        val fromMonthName = fromDate.substring(3, 6)
        val toMonthName = toDate.substring(3, 6)
        // With the same month, one month label is shown: days 05 and 09 of AAA give "  05-09 AAA",
        // while 28 of AAA and 02 of BBB give "  28 AAA-02 BBB". Only the month text is compared,
        // so different years with equal month text still merge.
        if (fromMonthName == toMonthName) {
            fromToDate = "  " + fromDate.substring(0, 2) + "-" + toDate.substring(
                0,
                2
            ) + " " + toDate.substring(3, 6)
        } else {
            fromToDate = "  " + fromDate.substring(0, 2) + " " + fromDate.substring(
                3,
                6
            ) + "-" + toDate.substring(0, 2) + " " + toDate.substring(3, 6)
        }
        // Statuses other than these three leave the room texts as the layout or a recycled row
        // left them.
        holder.tvBookingRooms.visibility = View.VISIBLE
        when (bookingData.bookingList[position].status) {
            "accept" -> {
                // Accepted bookings show totalBooking, while cancelled ones show
                // noOfRoomsRequested.
                holder.noOfRooms.text = bookingData.bookingList[position].totalBooking.toString() + " Rooms"
                holder.roomRequest.text = mContext.getString(R.string.booked)
            }
            "reject" -> {
                // The VISIBLE reset above restores this block when the holder is later reused for
                // another status.
                holder.tvBookingRooms.visibility = View.GONE
            }
            "cancel" -> {
                holder.noOfRooms.text =  bookingData.bookingList[position].noOfRoomsRequested.toString() + " Rooms"
                holder.roomRequest.text = mContext.getString(R.string.cancelled)
            }
        }

        holder.tvAirlineDate.text = fromToDate
        holder.tvAirlineName.text = bookingData.bookingList[position].airlineUser.companyName
        holder.tvAirlineEmail.text = "  " + bookingData.bookingList[position].airlineUser.email
        holder.tvAirlineNumber.text = "  " + bookingData.bookingList[position].airlineUser.mobile
        holder.tvDescription.text = bookingData.bookingList[position].comment
        holder.tvAirlineName.text = bookingData.bookingList[position].airlineUser.companyName
        // A null or empty imagePath shows the bundled no-image drawable; otherwise the path is
        // loaded, and Glide replaces any request still pending on this ImageView.
        if (bookingData.bookingList[position].airlineUser.imagePath.isNullOrEmpty()) {
            Glide.with(mContext).load(R.drawable.airlines_no_image).into(holder.ivAirlineImage)
        } else {
            Glide.with(mContext).load(bookingData.bookingList[position].airlineUser.imagePath).into(holder.ivAirlineImage)
        }
    }
}
