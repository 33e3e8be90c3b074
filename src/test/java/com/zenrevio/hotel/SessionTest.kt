/*
 * Tests start-up routing, sign-in, password recovery through an emailed code, password change and
 * log out against the fake server. Before each test a Volley request-event listener is added to
 * the app's request queue and removed afterwards; it records each queued URL relative to the
 * server base, so tests can assert which calls were made or that validation sent none. Validation
 * tests change fields one step at a time and expect each press to report only the first failing
 * field. Flows pass between activities through the intents recorded on the starting activity's
 * shadow, and server records are read back to confirm tokens, codes and passwords.
 */
package com.zenrevio.hotel

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.volley.RequestQueue
import com.zenrevio.hotel.activity.ChangePasswordActivity
import com.zenrevio.hotel.activity.ForgotPasswordActivity
import com.zenrevio.hotel.activity.HomeListActivity
import com.zenrevio.hotel.activity.LoginActivity
import com.zenrevio.hotel.activity.ResetPasswordActivity
import com.zenrevio.hotel.activity.TokenVerifyActivity
import com.zenrevio.hotel.api_service.MySingleton
import com.zenrevio.hotel.fragment.HomeFragment
import com.zenrevio.hotel.utils.PrefManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 1-5, 13 and 14 of JOBS.md: start, sign in, password recovery, change password, log out. */
class SessionTest : AppTest() {
    /**
     * The seeded account every flow uses; user finds its server record by this address.
     */
    private val email = "hotel@example.com"

    /** API endpoints the app queued, in order, named relative to the base URL. */
    private val sent = mutableListOf<String>()
    /**
     * Only REQUEST_QUEUED events are recorded, so each request is counted once whatever events
     * follow it; removePrefix leaves a URL for another host unchanged.
     */
    private val listener = RequestQueue.RequestEventListener { request, event ->
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent += request.url.removePrefix(server.baseUrl)
    }

    @Before
    fun listen() = MySingleton.getInstance(context).requestQueue.addRequestEventListener(listener)

    /**
     * Without removal this test's listener would stay on the queue and keep appending to a list no
     * later test reads.
     */
    @After
    fun unlisten() = MySingleton.getInstance(context).requestQueue.removeRequestEventListener(listener)

    /**
     * Returns the EditText after setting its text, so a call can chain on it.
     */
    private fun Activity.edit(id: Int, text: String) = findViewById<EditText>(id)!!.also { it.setText(text) }
    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()
    private fun Activity.error(id: Int) = findViewById<EditText>(id)!!.error?.toString()
    /**
     * Each read builds a fresh PrefManager instead of holding one.
     */
    private val prefs get() = PrefManager(context)
    /**
     * Looked up on each access, so changes the app causes on the server, such as a new token or
     * password, are seen.
     */
    private val user get() = server.users.first { it.email == email }

    /** Waits for a toast after the [before]-th and returns its text. */
    private fun toastAfter(before: Int): String {
        // Waiting on a count taken before the action keeps an older toast with the same text from
        // ending the wait early.
        waitFor { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Presses the code screen's keypad keys (found by their digit tags). */
    private fun TokenVerifyActivity.press(digits: String) =
        digits.forEach { window.decorView.findViewWithTag<View>(it.toString())!!.performClick() }

    /**
     * Joins the four boxes with "|", so "1|2||" means the first two hold digits and the last two
     * are empty.
     */
    private fun TokenVerifyActivity.boxes() =
        listOf(R.id.edtOne, R.id.edtTwo, R.id.edtThree, R.id.edtFour).joinToString("|") {
            findViewById<EditText>(it)!!.text.toString()
        }

    /** The code screen for [email], as forgot password leaves it, with a code issued by Resend. */
    private fun codeScreen(): TokenVerifyActivity {
        // Launched directly with the email extra that the forgot-password screen passes.
        val screen = launch<TokenVerifyActivity>(
            Intent(context, TokenVerifyActivity::class.java).putExtra("email", email)
        )
        // Counted before Resend so toastAfter waits for the toast this press causes.
        val toasts = ShadowToast.shownToastCount()
        screen.click(R.id.tvResendOTP)
        assertEquals("A verification code has been sent to $email.", toastAfter(toasts))
        return screen
    }

    /** Opens the profile tab of a signed-in home screen and waits for the profile to load. */
    private fun profile(home: HomeListActivity): HomeListActivity {
        home.click(R.id.profile_action)
        waitFor { home.findViewById<TextView>(R.id.tvHoltelName)?.text.toString() == "Harbour View Hotel" }
        return home
    }

    // Job 1
    @Test
    fun startOpensLoginWhenFreshAndHomeWhenSessionStored() {
        // The launcher intent resolves the app's entry activity, so this checks routing from a
        // real cold start with nothing stored.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val fresh = launch<Activity>(launcher)
        waitFor { shadowOf(fresh).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(fresh).nextStartedActivity.component!!.className)
        assertTrue(fresh.isFinishing)

        // A stored user JSON with a token makes the same entry activity route to the home screen
        // with Page set to Login.
        prefs.setUserData("""{"id":"1","email":"$email","role_id":"2","hotel_id":"1","api_token":"t1"}""")
        val again = launch<Activity>(launcher)
        waitFor { shadowOf(again).peekNextStartedActivity() != null }
        val next = shadowOf(again).nextStartedActivity
        assertEquals(HomeListActivity::class.java.name, next.component!!.className)
        assertEquals("Login", next.getStringExtra("Page"))
        assertTrue(again.isFinishing)
    }

    // Job 2
    @Test
    fun signInStoresSessionAndOpensHomeTab() {
        val home = signIn()
        assertEquals("Login", home.intent.getStringExtra("Page"))
        waitFor { home.supportFragmentManager.findFragmentById(R.id.content) is HomeFragment }
        val labels = listOf(R.id.home_icon_text, R.id.booking_icon_text, R.id.notification_icon_text, R.id.profile_icon_text)
        // Right after sign-in only the Home tab shows its label; the other three labels are
        // hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), labels.map { home.findViewById<View>(it)!!.visibility })

        // The stored user and hotel JSON must match the server: ids 1, the server's current token
        // and the seeded hotel name.
        val stored = JSONObject(prefs.userData)
        assertEquals("1", stored.getString("id"))
        assertEquals("1", stored.getString("hotel_id"))
        assertTrue(user.apiToken.isNotEmpty())
        assertEquals(user.apiToken, stored.getString("api_token"))
        assertEquals("Harbour View Hotel", JSONObject(prefs.hotelData).getString("hotel_name"))
        // The push token kept in PrefManager must be the one the server recorded, with the
        // platform reported as android.
        assertEquals(user.notificationToken, prefs.firebaseToken)
        assertEquals("android", user.devicePlatform)
    }

    // Job 3
    @Test
    fun forgotPasswordIssuesCodeAndOpensCodeScreen() {
        // buildActivity(...).setup() runs create, start, resume and post-create, giving a visible
        // login screen.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.tvForgotPassword)
        val forgot = next<ForgotPasswordActivity>(login)
        forgot.edit(R.id.edtForgotEmailID, email)
        forgot.click(R.id.btnForgotSubmit)
        waitFor { shadowOf(forgot).peekNextStartedActivity() != null }

        val started = shadowOf(forgot).nextStartedActivity
        assertEquals(TokenVerifyActivity::class.java.name, started.component!!.className)
        assertEquals(email, started.getStringExtra("email"))
        // A code now exists on the server for this email, to be entered on the next screen.
        assertNotNull(server.codes[email])
        assertEquals("A verification code has been sent to $email.", ShadowToast.getTextOfLatestToast())
    }

    // Job 4
    @Test
    fun codeKeypadFillsClearsAndVerifies() {
        val screen = launch<TokenVerifyActivity>(
            Intent(context, TokenVerifyActivity::class.java).putExtra("email", email)
        )
        // Keys fill boxes left to right; after "12" then "345" the fifth digit is dropped because
        // all four boxes are full.
        screen.press("12")
        assertEquals("1|2||", screen.boxes())
        screen.press("345")
        assertEquals("1|2|3|4", screen.boxes())
        // Close deletes from the last filled box.
        screen.click(R.id.fabClose)
        assertEquals("1|2|3|", screen.boxes())
        // With a box still empty, OK shows a toast and sends no request at all.
        screen.click(R.id.fabOk)
        assertEquals("Please Enter valid OTP", ShadowToast.getTextOfLatestToast())
        assertTrue(sent.isEmpty())

        // Resend asks forgot-password again, which issues the code to enter.
        val toasts = ShadowToast.shownToastCount()
        screen.click(R.id.tvResendOTP)
        assertEquals("A verification code has been sent to $email.", toastAfter(toasts))
        // Resend calls the forgot-password endpoint, the only request so far in this test.
        assertEquals(listOf("user/forgot-password"), sent)
        val code = server.codes[email]!!

        // Three deletes empty the three filled boxes before the issued code is typed.
        repeat(3) { screen.click(R.id.fabClose) }
        assertEquals("|||", screen.boxes())
        // Each character of the code is pressed as a digit key, so the code must be four digits
        // with matching tags.
        screen.press(code)
        screen.click(R.id.fabOk)
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(ResetPasswordActivity::class.java.name, started.component!!.className)
        assertEquals(email, started.getStringExtra("email"))
        assertEquals("OTP verified.", ShadowToast.getTextOfLatestToast())
    }

    // Job 5
    @Test
    fun resetPasswordOpensLoginAndNewPasswordSignsIn() {
        val code = codeScreen()
        code.press(server.codes[email]!!)
        code.click(R.id.fabOk)
        waitFor { shadowOf(code).peekNextStartedActivity() != null }
        val reset = next<ResetPasswordActivity>(code)

        reset.edit(R.id.edtResetNewPassword, "fresh99")
        reset.edit(R.id.edtResetConfirmPassword, "fresh99")
        reset.click(R.id.btnResetSubmit)
        waitFor { shadowOf(reset).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(reset).nextStartedActivity.component!!.className)
        assertTrue(reset.isFinishing)
        assertEquals("Your password has been reset.", ShadowToast.getTextOfLatestToast())
        // The server now holds the new password.
        assertEquals("fresh99", user.password)

        // Signing in with the new password and matching the stored token to the server's shows the
        // new password works end to end.
        signIn(password = "fresh99")
        assertEquals(user.apiToken, JSONObject(prefs.userData).getString("api_token"))
    }

    // Job 13
    @Test
    fun changePasswordFromProfileThenNewPasswordSignsIn() {
        // Change password is reached from the loaded profile tab.
        val home = profile(signIn())
        home.click(R.id.tvProfileChangePassword)
        val change = next<ChangePasswordActivity>(home)
        change.edit(R.id.edtOldChangePassword, "secret1")
        change.edit(R.id.edtNewChangePassword, "better22")
        change.edit(R.id.edtConfirmChangePassword, "better22")
        change.click(R.id.btnChangePasswordUpdate)
        waitFor { change.isFinishing }
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast())
        assertEquals("better22", user.password)

        signIn(password = "better22")
        assertEquals(user.apiToken, JSONObject(prefs.userData).getString("api_token"))
    }

    // Job 14
    @Test
    fun logOutAsksThenClearsSessionAndOpensLogin() {
        val home = profile(signIn())
        // Request count before log out, so the cancel path can be shown to send nothing.
        val requests = sent.size

        home.click(R.id.tvProfileLogOut)
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Cancel only closes the dialog: no request and the server token is still set.
        waitFor { !dialog.isShowing }
        assertEquals(requests, sent.size)
        assertTrue(user.apiToken.isNotEmpty())

        home.click(R.id.tvProfileLogOut)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
        assertEquals("Logged out successfully.", ShadowToast.getTextOfLatestToast())
        // Confirmed log out empties all three stored values and the server-side token.
        assertEquals("", prefs.userData)
        assertEquals("", prefs.hotelData)
        assertEquals("", prefs.firebaseToken)
        assertEquals("", user.apiToken)
    }

    @Test
    fun loginAndForgotValidationInOrderSendNothing() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.btnLogin)
        // Each error appears only once the earlier fields pass; four characters are refused
        // against a minimum of five.
        assertEquals("Please Enter Email address.", login.error(R.id.edtEmailID))
        login.edit(R.id.edtEmailID, "hotel@example")
        login.click(R.id.btnLogin)
        assertEquals("Please enter valid Email address.", login.error(R.id.edtEmailID))
        login.edit(R.id.edtEmailID, email)
        login.click(R.id.btnLogin)
        assertEquals("Please enter password", login.error(R.id.edtPAssword))
        login.edit(R.id.edtPAssword, "abcd")
        login.click(R.id.btnLogin)
        assertEquals("Please enter minimum 5 character", login.error(R.id.edtPAssword))

        // The forgot screen applies the same email checks to its own field.
        val forgot = launch<ForgotPasswordActivity>(Intent(context, ForgotPasswordActivity::class.java))
        forgot.click(R.id.btnForgotSubmit)
        assertEquals("Please Enter Email address.", forgot.error(R.id.edtForgotEmailID))
        forgot.edit(R.id.edtForgotEmailID, "hotel.example.com")
        forgot.click(R.id.btnForgotSubmit)
        assertEquals("Please enter valid Email address.", forgot.error(R.id.edtForgotEmailID))

        // No request and no screen change across all the failed checks above.
        assertTrue(sent.isEmpty())
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertNull(shadowOf(forgot).peekNextStartedActivity())
    }

    @Test
    fun resetValidationInOrderAndSixCharactersPass() {
        val reset = launch<ResetPasswordActivity>(
            Intent(context, ResetPasswordActivity::class.java).putExtra("email", email)
        )
        reset.click(R.id.btnResetSubmit)
        // The new password needs six characters, so four and five are both refused; the confirm
        // field is then checked for presence, length and match in that order.
        assertEquals("Please Enter password", reset.error(R.id.edtResetNewPassword))
        reset.edit(R.id.edtResetNewPassword, "abcd")
        reset.click(R.id.btnResetSubmit)
        assertEquals("Please Enter Minimum 6 Character", reset.error(R.id.edtResetNewPassword))
        reset.edit(R.id.edtResetNewPassword, "abcde")
        reset.click(R.id.btnResetSubmit)
        assertEquals("Please Enter Minimum 6 Character", reset.error(R.id.edtResetNewPassword))
        reset.edit(R.id.edtResetNewPassword, "abcdef")
        reset.click(R.id.btnResetSubmit)
        assertEquals("Please Enter password", reset.error(R.id.edtResetConfirmPassword))
        reset.edit(R.id.edtResetConfirmPassword, "abcde")
        reset.click(R.id.btnResetSubmit)
        assertEquals("Please Enter Minimum 6 Character", reset.error(R.id.edtResetConfirmPassword))
        reset.edit(R.id.edtResetConfirmPassword, "abcdeg")
        reset.click(R.id.btnResetSubmit)
        assertEquals("New password and confirm password not match", reset.error(R.id.edtResetConfirmPassword))
        assertTrue(sent.isEmpty())

        // Six characters pass the check; the server refuses an unverified email and the screen stays.
        reset.edit(R.id.edtResetConfirmPassword, "abcdef")
        val toasts = ShadowToast.shownToastCount()
        reset.click(R.id.btnResetSubmit)
        // This is the only request, and the server refuses it because no code was verified for
        // this email in this test.
        assertEquals(listOf("user/reset-password"), sent)
        assertEquals("Please verify the OTP first.", toastAfter(toasts))
        assertFalse(reset.isFinishing)
        // secret1 is the seeded password, still unchanged.
        assertEquals("secret1", user.password)
    }

    @Test
    fun changePasswordValidationInOrderSendsNothing() {
        val change = launch<ChangePasswordActivity>(Intent(context, ChangePasswordActivity::class.java))
        // Each Triple holds the old, new and confirm texts, the single field expected to show an
        // error, and that error's text.
        val steps = listOf(
            Triple(listOf("", "", ""), R.id.edtOldChangePassword, "Please Enter old password."),
            Triple(listOf("secret1", "", ""), R.id.edtNewChangePassword, "Please Enter new password."),
            Triple(listOf("secret1", "abcd", ""), R.id.edtConfirmChangePassword, "Please Enter confirm password."),
            Triple(listOf("secret1", "abcd", "abcd"), R.id.edtNewChangePassword, "Please enter minimum 5 character"),
            Triple(listOf("secret1", "secret1", "secret1"), R.id.edtNewChangePassword,
                "new password not allow same as  old password."),
            Triple(listOf("secret1", "better22", "better23"), R.id.edtConfirmChangePassword,
                "new password and confirm new password not match.")
        )
        val fields = listOf(R.id.edtOldChangePassword, R.id.edtNewChangePassword, R.id.edtConfirmChangePassword)
        for ((values, field, message) in steps) {
            // Errors are cleared before each step so the check below sees only what this press
            // set.
            fields.forEach { change.findViewById<EditText>(it)!!.error = null }
            fields.zip(values).forEach { (id, value) -> change.edit(id, value) }
            change.click(R.id.btnChangePasswordUpdate)
            // Every other field must have no error; the message doubles as the assertion text,
            // naming the failing step.
            fields.forEach { assertEquals(message, if (it == field) message else null, change.error(it)) }
        }
        assertTrue(sent.isEmpty())
        assertFalse(change.isFinishing)
    }

    @Test
    fun serverRefusalsShowItsMessageAndStay() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.edit(R.id.edtEmailID, email)
        login.edit(R.id.edtPAssword, "wrong-pass")
        var toasts = ShadowToast.shownToastCount()
        login.click(R.id.btnLogin)
        // A wrong password shows the server's message, and the screen neither moves on nor
        // finishes.
        assertEquals("Invalid email or password.", toastAfter(toasts))
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertFalse(login.isFinishing)
        // The test expects no stored user at all, null rather than an empty string.
        assertNull(prefs.userData)

        val code = codeScreen()
        val right = server.codes[email]!!
        // Picks a wrong code: 2222 when the issued code is 1111, otherwise 1111.
        code.press(if (right == "1111") "2222" else "1111")
        toasts = ShadowToast.shownToastCount()
        code.click(R.id.fabOk)
        assertEquals("Invalid OTP.", toastAfter(toasts))
        assertNull(shadowOf(code).peekNextStartedActivity())
        assertFalse(code.isFinishing)
        // A refused attempt leaves the issued code in place on the server.
        assertEquals(right, server.codes[email])
    }

    @Test
    fun signInWithoutNetworkShowsNoConnectionAndSendsNothing() {
        // Network is off before the login screen is built, so the no-connection toast must already
        // be the latest one right after the click, with no wait.
        network(false)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.edit(R.id.edtEmailID, email)
        login.edit(R.id.edtPAssword, "secret1")
        login.click(R.id.btnLogin)
        assertEquals(context.getString(R.string.no_internet_connection_error_message), ShadowToast.getTextOfLatestToast())
        assertTrue(sent.isEmpty())
        assertNull(shadowOf(login).peekNextStartedActivity())
        // The server token is still empty, showing no sign-in took place.
        assertEquals("", user.apiToken)
    }
}
