package com.zenrevio.hotel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrevio.hotel.model.Data;

/**
 * Keeps the signed-in user's JSON, the hotel's JSON and the Firebase token in one private
 * preferences file. A value never stored, or stored as null, reads back as null.
 */
public class PrefManager {

    private static final String PREF_NAME = "hotel_pref";
    private static final String USER_DATA = "user_data";
    private static final String HOTEL_DATA = "hotel_data";
    private static final String FIREBASE_TOKEN = "firebase_token";

    private final Context context;
    private SharedPreferences pref;

    /**
     * Only keeps the context: LoginActivity builds this in a field initializer, before the
     * activity has a base context, so the preferences are opened on first use.
     */
    public PrefManager(Context context) {
        this.context = context;
    }

    private SharedPreferences getPref() {
        if (pref == null) {
            pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return pref;
    }

    public String getUserData() {
        return getPref().getString(USER_DATA, null);
    }

    public void setUserData(String userData) {
        getPref().edit().putString(USER_DATA, userData).apply();
    }

    /**
     * The stored user parsed to Data, or a new Data() when nobody has signed in.
     */
    public Data getUser() {
        String userData = getUserData();
        if (TextUtils.isEmpty(userData)) {
            return new Data();
        }
        return new Gson().fromJson(userData, Data.class);
    }

    public String getHotelData() {
        return getPref().getString(HOTEL_DATA, null);
    }

    public void setHotelData(String hotelData) {
        getPref().edit().putString(HOTEL_DATA, hotelData).apply();
    }

    public String getFirebaseToken() {
        return getPref().getString(FIREBASE_TOKEN, null);
    }

    public void setFirebaseToken(String firebaseToken) {
        getPref().edit().putString(FIREBASE_TOKEN, firebaseToken).apply();
    }
}
