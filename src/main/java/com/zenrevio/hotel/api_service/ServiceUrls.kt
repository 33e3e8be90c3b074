/*
 * Builds each API endpoint URL once, on first access to the object, by appending a fixed path to
 * baseUrl. Setters are private, so these values cannot be changed from outside the object after
 * init. baseUrl comes from the JVM system property hotel.api.baseUrl, with a built-in default.
 * Because every URL is derived inside init, changing that property after first access has no
 * effect.
 */
package com.zenrevio.hotel.api_service

object ServiceUrls {
    var ForgotPasswordUrl: String
        private set
    var HomeListUrl: String
        private set
    var LogOutUrl: String
        private set
    var LoginUrl: String
        private set
    var ResetPasswordUrl: String
        private set
    var UpdateProfileUrl: String
        private set
    var UpdateRoomNo: String
        private set
    var UserProfileUrl: String
        private set
    var baseUrl: String
        private set
    var bookingRequestUrl: String
        private set
    var changePasswordUrl: String
        private set
    var clearAllNotificationUrl: String
        private set
    var notificationListUrl: String
        private set
    var otpVerifyUrl: String
        private set
    var platform: String
        private set


    init {
        // platform is a fixed tag; none of the URLs below use it.
        platform = "android"
        // Paths are appended with no separator, so baseUrl must end in "/": base "x/api/" gives
        // LoginUrl "x/api/user/login". This assignment must stay before every line that
        // concatenates baseUrl.
        baseUrl = System.getProperty("hotel.api.baseUrl", "https://203.0.113.10/api/")
        LoginUrl = baseUrl + "user/login"
        ForgotPasswordUrl = baseUrl + "user/forgot-password"
        otpVerifyUrl = baseUrl + "user/verify-otp"
        ResetPasswordUrl = baseUrl + "user/reset-password"
        UpdateProfileUrl = baseUrl + "user/update-profile"
        UserProfileUrl = baseUrl + "user/profile"
        UpdateRoomNo = baseUrl + "user/update-hotel-room-availability"
        changePasswordUrl = baseUrl + "user/change-password"
        // Home and booking-reply endpoints sit under "hotel-user/"; the account and notification
        // endpoints sit under "user/".
        HomeListUrl = baseUrl + "hotel-user/home"
        LogOutUrl = baseUrl + "user/logout"
        bookingRequestUrl = baseUrl + "hotel-user/booking-reply"
        notificationListUrl = baseUrl + "user/notification_list"
        clearAllNotificationUrl = baseUrl + "user/clear_notification"
    }
}
