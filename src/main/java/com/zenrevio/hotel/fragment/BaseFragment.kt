/*
 * Gives fragments a shared context, Gson instance and PrefManager, plus two objects rebuilt in
 * onAttach from JSON strings that PrefManager holds. Subclasses read userData and hotelData after
 * attachment; until then both hold default-constructed values.
 */
package com.zenrevio.hotel.fragment

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.zenrevio.hotel.model.Data
import com.zenrevio.hotel.model.Hotel
import com.zenrevio.hotel.utils.PrefManager
import com.google.gson.Gson

open class BaseFragment : Fragment() {
    lateinit var mContext: Context
    val gson = Gson()
    lateinit var prefManager: PrefManager
    var userData: Data = Data()
    var hotelData: Hotel = Hotel()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context

        prefManager = PrefManager(mContext)

        // An empty or null stored string leaves the default object in place instead of being
        // parsed.
        if (!TextUtils.isEmpty(prefManager.userData)) {
            userData =
                gson.fromJson(prefManager.userData, Data::class.java)
        }

        if (!TextUtils.isEmpty(prefManager.hotelData)) {
            hotelData =
                gson.fromJson(prefManager.hotelData, Hotel::class.java)
        }

    }

}
