/*
 * Binds booking notifications to a RecyclerView and turns each entry into one styled sentence in a
 * TextView. onCreateViewHolder inflates the notification_list row. onBindViewHolder chooses a
 * sentence template from the entry's action, which is request, accept, reject or cancel. It builds
 * the text in a SpannableStringBuilder and marks ranges with CustomTypefaceSpan, so fixed wording
 * mostly shows in the light face and entry data in the regular face. Span offsets are running sums
 * of string lengths and hard-coded widths, taken in the same order as the template, so the
 * template and its offsets must change together.
 */
package com.zenrevio.hotel.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.zenrevio.hotel.R
import com.zenrevio.hotel.model.NotificationData
import com.zenrevio.hotel.utils.CustomTypefaceSpan
import com.zenrevio.hotel.utils.Utils

/**
 * notificationList is the caller's own ArrayList, not a copy, so removeItem also changes it for
 * the caller, and any outside change needs a matching notify call.
 */
class NotificationAdapter (context: Context, private val notificationList : ArrayList<NotificationData>) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    /**
     * Kept for inflating rows and loading the two fonts on every bind.
     */
    val mContext:Context =context

    inner class ViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {
         /**
          * The !! makes holder creation throw at once if the notification_list layout has no
          * tvNotification view.
          */
         val tvNotification: TextView = itemView.findViewById<TextView>(R.id.tvNotification)!!

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating against parent with attachToRoot false gives the row the RecyclerView's layout
        // params but leaves attaching it to the RecyclerView.
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.notification_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return notificationList.size
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
       // getFont can return null, and in that case the span object passed to setSpan for that face
       // is null.
       val typeFaceLight = ResourcesCompat.getFont(mContext, R.font.firasans_light)
       val typeFaceRegular = ResourcesCompat.getFont(mContext, R.font.firasans_regular)

         // The offsets below depend on these lengths: newBookingString is 21, forString 5,
         // onString 4 and confirmed 19, and some branches count them by hand.
         val newBookingString = "New booking request: "
         val forString        = " for "
         val onString         = " on "
         val confirmed        = "You have confirmed "
         var companyName      :String
         var roomNo           :String
         val spannableString  :SpannableStringBuilder

        // Branches match action exactly, so any other value assigns no text here.
        if(notificationList[position].action == "request"){
            companyName = notificationList[position].companyName
            // Counts 0 and 1 take the singular, so roomNo 1 gives "1 Room" and 3 gives "3 Rooms";
            // this branch capitalises Room, and the accept branch does not.
            roomNo =
                if(notificationList[position].roomNo==0 || notificationList[position].roomNo==1){
                    "${notificationList[position].roomNo} Room"
                }else{
                    "${notificationList[position].roomNo} Rooms"
                }

            val stringDate = Utils.GetStringDate(notificationList[position].bookingDate)

            // The template adds a space after the 21-character newBookingString, so the company
            // name starts at index 22.
            spannableString = SpannableStringBuilder("$newBookingString $companyName $forString$roomNo$onString$stringDate")

            // Worked example with companyName "Acme" and roomNo 2: the text is "New booking
            // request:  Acme  for 2 Rooms on " followed by the date text. The spans run light
            // 0–22, regular 22–26, light 26–32, regular 32–39, regular 39–43 and regular from 43
            // over the date.
            spannableString.setSpan(
                if (typeFaceLight != null) CustomTypefaceSpan("firasans_light.ttf", typeFaceLight) else null, 0,
                22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            spannableString.setSpan(
                if (typeFaceRegular != null) CustomTypefaceSpan("firasans_regular.ttf", typeFaceRegular) else null, 22,
                companyName.length + 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            // The 6 here and the 4 below are fixed widths for the joining text after the name (its
            // space and forString) and the room count, not lengths taken from forString or onString.
            spannableString.setSpan(
                if (typeFaceLight != null) CustomTypefaceSpan("firasans_light.ttf", typeFaceLight) else null,
                companyName.length + 22, companyName.length + 22 + 6,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            spannableString.setSpan(
                if (typeFaceRegular != null) CustomTypefaceSpan("firasans_regular.ttf", typeFaceRegular) else null,
                companyName.length + 22 + 6,
                companyName.length + 22 + 6 + roomNo.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            // The " on " text gets the regular face here, unlike the light joining text before the
            // room count.
            spannableString.setSpan(
                if (typeFaceRegular != null) CustomTypefaceSpan("firasans_regular.ttf", typeFaceRegular) else null,
                companyName.length + 22 + 6 + roomNo.length,
                companyName.length + 22 + 6 + roomNo.length + 4,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            // Each span starts where the previous one ended, so this end equals the full text
            // length when the hard-coded widths match the template.
            spannableString.setSpan(
                if (typeFaceRegular != null) CustomTypefaceSpan("firasans_regular.ttf", typeFaceRegular) else null,
                companyName.length + 22 + 6 + roomNo.length + 4,
                companyName.length +
                        22 +
                        6 +
                        roomNo.length +
                        4 +
                        stringDate.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            holder.tvNotification.text = spannableString
        }
        else if(notificationList[position].action == "accept"){

                // Same singular rule as the request branch, but in lower case, so roomNo 0 gives
                // "0 room".
                roomNo =
                    if(notificationList[position].roomNo==0 || notificationList[position].roomNo==1){
                        "${notificationList[position].roomNo} room"
                    }else{
                        "${notificationList[position].roomNo} rooms"
                    }

                companyName = notificationList[position].companyName

                val stringDate = Utils.GetStringDate(notificationList[position].bookingDate)

            // Template order is confirmed, room count, a space plus forString, company, forString,
            // then the date text, for example "You have confirmed 2 rooms  for Acme for " followed
            // by the date.
            spannableString = SpannableStringBuilder("$confirmed$roomNo $forString$companyName$forString$stringDate")

                // With "2 rooms" and "Acme" the spans run light 0–19, regular 19–26, light 26–32,
                // regular 32–36, light 36–41 and regular from 41.
                spannableString.setSpan(
                    if (typeFaceLight != null) CustomTypefaceSpan("firasans_light.ttf", typeFaceLight) else null, 0,
                    confirmed.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                spannableString.setSpan(
                    if (typeFaceRegular != null) CustomTypefaceSpan("firasans_regular.ttf", typeFaceRegular) else null, confirmed.length,
                    confirmed.length + roomNo.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                // The hard-coded 6 marks the text between the room count and the company name (a
                // space and forString), and it does not change when forString changes.
                spannableString.setSpan(
                    if (typeFaceLight != null) CustomTypefaceSpan("firasans_light.ttf", typeFaceLight) else null,
                    confirmed.length + roomNo.length, confirmed.length + roomNo.length + 6,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                spannableString.setSpan(
                    if (typeFaceRegular != null) CustomTypefaceSpan("firasans_regular.ttf", typeFaceRegular) else null,
                    confirmed.length + roomNo.length + 6,
                    confirmed.length + roomNo.length + 6  + companyName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                // The 5 is the width of the second forString, between the company name and the
                // date.
                spannableString.setSpan(
                    if (typeFaceLight != null) CustomTypefaceSpan("firasans_light.ttf", typeFaceLight) else null,
                    confirmed.length + roomNo.length + 6 +companyName.length,
                    confirmed.length + roomNo.length + 6 +companyName.length +5,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                spannableString.setSpan(
                    if (typeFaceRegular != null) CustomTypefaceSpan("firasans_regular.ttf", typeFaceRegular) else null,
                    confirmed.length + roomNo.length + 6 +companyName.length+5,
                    confirmed.length +
                            roomNo.length +
                            6 +
                            companyName.length +
                            5 +
                            stringDate.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                holder.tvNotification.text = spannableString
        }
        else if(notificationList[position].action == "reject"){

                companyName = notificationList[position].companyName

                val stringDate = Utils.GetStringDate(notificationList[position].bookingDate)

                // The leading space is part of rejectedString.length, so it falls inside the first
                // light span; the string is 44 characters long.
                val rejectedString = " You have rejected the booking request from "
                val rejectForString = "  for reservation on "

            // With "Acme" the spans run light 0–44, regular 44–48, light 48–69 and regular from 69
            // over the date text.
            spannableString = SpannableStringBuilder("$rejectedString$companyName$rejectForString$stringDate")

                spannableString.setSpan(
                    if (typeFaceLight != null) CustomTypefaceSpan("firasans_light.ttf", typeFaceLight) else null, 0,
                    rejectedString.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                spannableString.setSpan(
                    if (typeFaceRegular != null) CustomTypefaceSpan("firasans_regular.ttf", typeFaceRegular) else null, rejectedString.length,
                    rejectedString.length  + companyName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                // The 21 is a fixed width for the text between the name and the date; it is not
                // derived from rejectForString, so a change to that literal needs it updated by
                // hand.
                spannableString.setSpan(
                    if (typeFaceLight != null) CustomTypefaceSpan("firasans_light.ttf", typeFaceLight) else null,
                    rejectedString.length + companyName.length,
                    rejectedString.length+ companyName.length+21,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                spannableString.setSpan(
                    if (typeFaceRegular != null) CustomTypefaceSpan("firasans_regular.ttf", typeFaceRegular) else null,
                    rejectedString.length+ companyName.length+21,
                    rejectedString.length+companyName.length+21+stringDate.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                holder.tvNotification.text = spannableString
        }
        else if(notificationList[position].action == "cancel"){

            companyName = notificationList[position].companyName

            val stringDate = Utils.GetStringDate(notificationList[position].bookingDate)

            // Like rejectedString, the leading space counts toward the 41-character prefix length.
            val cancelledString = " The booking request is cancelled by the "
            val cancelledForString = "  for reservation on "

            // With "Acme" the spans run light 0–41, regular 41–45, light 45–66 and regular from 66
            // over the date text.
            spannableString = SpannableStringBuilder("$cancelledString$companyName$cancelledForString$stringDate")

            spannableString.setSpan(
                if (typeFaceLight != null) CustomTypefaceSpan("firasans_light.ttf", typeFaceLight) else null, 0,
                cancelledString.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            spannableString.setSpan(
                if (typeFaceRegular != null) CustomTypefaceSpan("firasans_regular.ttf", typeFaceRegular) else null, cancelledString.length,
                cancelledString.length  + companyName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            // As in the reject branch, 21 is a fixed count and is not read from
            // cancelledForString.
            spannableString.setSpan(
                if (typeFaceLight != null) CustomTypefaceSpan("firasans_light.ttf", typeFaceLight) else null,
                cancelledString.length + companyName.length,
                cancelledString.length+ companyName.length+21,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            spannableString.setSpan(
                if (typeFaceRegular != null) CustomTypefaceSpan("firasans_regular.ttf", typeFaceRegular) else null,
                cancelledString.length+ companyName.length+21,
                cancelledString.length+companyName.length+21+stringDate.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            holder.tvNotification.text = spannableString
        }

    }

    /**
     * position must be a valid index, or ArrayList.removeAt throws.
     */
    fun removeItem(position: Int) {
        notificationList.removeAt(position)
        // The list shrinks first, so getItemCount already matches when the RecyclerView handles
        // the removal and shifts the rows after it.
        notifyItemRemoved(position)
    }



}
