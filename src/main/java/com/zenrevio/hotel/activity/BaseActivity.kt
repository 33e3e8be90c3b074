/*
 * Base for the app's activities that loads the stored user and hotel records before any lifecycle
 * callback and forwards activity results to fragments. Because attachBaseContext runs before
 * onCreate, subclasses can read userData and hotelData in onCreate. Each record keeps an empty
 * default object when its stored JSON is empty.
 */
package com.zenrevio.hotel.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.zenrevio.hotel.model.Data
import com.zenrevio.hotel.model.Hotel
import com.zenrevio.hotel.utils.PrefManager
import com.google.gson.Gson

open class BaseActivity : AppCompatActivity() {

    lateinit var prefManager: PrefManager
    val gson = Gson()
    var userData = Data()
    var hotelData = Hotel()

    override fun attachBaseContext(newBase: Context) {
        // The activity's own context is not attached yet, so preferences are built from newBase.
        prefManager = PrefManager(newBase)
        if (!TextUtils.isEmpty(prefManager.userData))
            userData = gson.fromJson(prefManager.userData, Data::class.java)

        if (!TextUtils.isEmpty(prefManager.hotelData))
            hotelData = gson.fromJson(prefManager.hotelData, Hotel::class.java)

        super.attachBaseContext(newBase)
    }

    /**
     * Every result the activity receives is passed on to each fragment currently in the support
     * fragment manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (getSupportFragmentManager().getFragments().size > 0) {
            for (i in 0 until supportFragmentManager.fragments.size) {
                getSupportFragmentManager().getFragments()
                    .get(i).onActivityResult(
                    requestCode,
                    resultCode,
                    data
                )
            }
        }
    }
}
