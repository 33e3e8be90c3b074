/*
 * Drives the signed-in app through Robolectric to check the notifications list, the profile tab
 * and the edit-profile screen against a fake server, plus a few date and number helpers in Utils.
 * Small helpers sign in, open a tab, wait for its data, then advance the main looper so queued
 * layout and callbacks run before assertions read views. Tests change server records before
 * opening a screen and read them back afterwards, so each one checks both what is shown and what
 * the server and PrefManager hold. Dialogs are answered through ShadowDialog, and started
 * activities are read from the starting activity's shadow.
 */
package com.zenrevio.hotel

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zenrevio.hotel.activity.EditProfileActivity
import com.zenrevio.hotel.activity.HomeListActivity
import com.zenrevio.hotel.fragment.HomeFragment
import com.zenrevio.hotel.model.Hotel
import com.zenrevio.hotel.utils.CustomTypefaceSpan
import com.zenrevio.hotel.utils.PrefManager
import com.zenrevio.hotel.utils.Utils
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 10-12 (notifications, profile, edit profile) and the rules they rest on. */
class ProfileTest : AppTest() {

    /**
     * The five notification rows in list order as the seeded data renders them, kept exactly with
     * their double and leading spaces; entry 1 is the id 4 booking request, and one test compares
     * against the list after dropping it.
     */
    private val seedSentences = listOf(
        " The booking request is cancelled by the Bluesky Airlines  for reservation on 15-Apr-2027",
        "New booking request:  Bluesky Airlines  for 5 Rooms on 28-Mar-2027",
        "New booking request:  Northwind Air  for 3 Rooms on 05-Mar-2027",
        "You have confirmed 3 rooms  for Coastal Jet for 12-Feb-2027",
        " You have rejected the booking request from Northwind Air  for reservation on 20-Jan-2027"
    )

    /**
     * Runs main-looper work due within the next second of virtual time, so posted layout passes,
     * animations and delayed callbacks finish before the next read.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Looks a view up by id with the type taken from the call site, and throws a null-pointer
     * error at once if the current layout lacks it instead of returning null.
     */
    private fun <T : View> HomeListActivity.view(id: Int): T = findViewById<T>(id)!!

    /**
     * Clicks the positive button of the newest dialog and then idles the looper so the click's
     * posted work runs; the cast fails unless the latest dialog is an AlertDialog.
     */
    private fun yes() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Signs in, opens the Notifications tab and waits until the server's list is laid out. */
    private fun openNotifications(): Pair<HomeListActivity, RecyclerView> {
        val home = signIn()
        home.view<View>(R.id.notification_action).performClick()
        // Five is the number of seeded notifications, so the wait ends only once the server's list
        // is in the adapter; the settle after it lets the rows be laid out so view holders exist.
        waitFor { home.findViewById<RecyclerView>(R.id.rvNotification)?.adapter?.itemCount == 5 }
        settle()
        return home to home.view(R.id.rvNotification)
    }

    /** Each row's text, scrolling it into view. */
    private fun rows(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map {
        // Only bound rows have view holders, so each position is scrolled into view and settled
        // first; otherwise findViewHolderForAdapterPosition gives null and the !! throws. The raw
        // CharSequence is kept so spans stay readable for the font test.
        rv.scrollToPosition(it)
        settle()
        (rv.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text
    }

    private fun openProfile(): HomeListActivity {
        val home = signIn()
        home.view<View>(R.id.profile_action).performClick()
        // Ten rooms is the seeded available-room count, so this text appearing marks the profile
        // data as loaded.
        waitFor { home.findViewById<TextView>(R.id.tvRoomsNumber)?.text == "10 Rooms" }
        return home
    }

    /** Taps Edit profile and starts the EditProfileActivity it asks for, returning the request too. */
    private fun openEditProfile(home: HomeListActivity): Pair<Intent, EditProfileActivity> {
        home.view<View>(R.id.tvEditProfile).performClick()
        // Peeking leaves the request queued on the shadow; Robolectric does not start the
        // requested activity itself, so its intent is launched here by hand, and returned so a
        // result can be fed back later.
        val request = shadowOf(home).peekNextStartedActivityForResult().intent
        return request to launch(request)
    }

    @Test
    fun notificationsListThenClearAll() {
        val (home, rv) = openNotifications()
        assertEquals(seedSentences, rows(rv).map { it.toString() })

        // Clear all needs confirmation; after yes the server list must be empty and the screen
        // swaps the list for the no-data message and hides Clear all as well.
        home.view<View>(R.id.tvClearAll).performClick()
        yes()
        waitFor { server.notifications.isEmpty() }
        waitFor { home.view<View>(R.id.tvNotificationNodatafound).visibility == View.VISIBLE }
        assertEquals(View.GONE, rv.visibility)
        assertEquals(View.GONE, home.view<View>(R.id.tvClearAll).visibility)
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun swipeLeftThenDeleteRemovesThatNotification() {
        val (home, rv) = openNotifications()
        // A clear-all the server refuses leaves the delete below a single delete
        val user = server.users.first { it.email == "hotel@example.com" }
        val token = user.apiToken
        // An invalid token makes the server answer Unauthorized, which the app shows as a toast.
        user.apiToken = "expired"
        home.view<View>(R.id.tvClearAll).performClick()
        yes()
        waitFor { ShadowToast.getTextOfLatestToast() == "Unauthorized" }
        // The real token is restored before the swipe so the later delete request is authorized.
        user.apiToken = token

        // Child 1 is the second row, the id 4 booking request, and every touch uses its vertical
        // centre.
        val row = rv.getChildAt(1)
        val y = (row.top + row.bottom) / 2f
        val down = SystemClock.uptimeMillis()
        // All events share one down time so the recycler treats them as a single gesture; each
        // event is recycled after dispatch and 16 ms of looper time, about one frame, runs between
        // them.
        fun touch(action: Int, x: Float) {
            val e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            rv.dispatchTouchEvent(e)
            e.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        touch(MotionEvent.ACTION_DOWN, rv.width - 10f)
        // Moves left in 20 px steps from near the right edge to x = 10; for a width of 1000 the
        // moves are 970, 950, down to 10, a swipe across almost the whole row.
        for (x in rv.width - 30 downTo 10 step 20) touch(MotionEvent.ACTION_MOVE, x.toFloat())
        touch(MotionEvent.ACTION_UP, 10f)
        settle()

        // Delete is the 80dp at the open row's right edge
        val deleteX = rv.width - 40 * context.resources.displayMetrics.density
        touch(MotionEvent.ACTION_DOWN, deleteX)
        touch(MotionEvent.ACTION_UP, deleteX)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The tap only opens the confirmation dialog, so all five notifications are still on the
        // server.
        assertEquals(5, server.notifications.size)
        yes()
        waitFor { server.notifications.size == 4 }
        // Ids stay in server order, and only id 4, the second row, is gone.
        assertEquals(listOf("5", "3", "2", "1"), server.notifications.map { it.id })
        settle()
        // Subtracting an element removes that one entry by value, leaving the four other sentences
        // in order.
        assertEquals(seedSentences - seedSentences[1], rows(rv).map { it.toString() })
    }

    @Test
    fun notificationWordingAndFonts() {
        // A room count of 1 checks the singular "room"/"Room" wording, and switching id 5 to
        // accept turns its cancellation sentence into a confirmation.
        server.notifications.first { it.id == "4" }.roomNo = 1
        server.notifications.first { it.id == "5" }.apply { action = "accept"; roomNo = 1 }
        val (_, rv) = openNotifications()
        val texts = rows(rv)
        assertEquals(
            listOf(
                "You have confirmed 1 room  for Bluesky Airlines for 15-Apr-2027",
                "New booking request:  Bluesky Airlines  for 1 Room on 28-Mar-2027",
                "New booking request:  Northwind Air  for 3 Rooms on 05-Mar-2027",
                "You have confirmed 3 rooms  for Coastal Jet for 12-Feb-2027",
                " You have rejected the booking request from Northwind Air  for reservation on 20-Jan-2027"
            ), texts.map { it.toString() })
        // Each sentence opens in the light font and names the airline in the regular one
        val airlines = listOf("Bluesky Airlines", "Bluesky Airlines", "Northwind Air", "Coastal Jet", "Northwind Air")
        texts.zip(airlines).forEach { (text, airline) ->
            fun fontAt(i: Int) = (text as Spanned).getSpans(i, i + 1, CustomTypefaceSpan::class.java).single().family
            assertEquals("firasans_light.ttf", fontAt(0))
            assertEquals("firasans_regular.ttf", fontAt(text.indexOf(airline)))
        }
    }

    @Test
    fun notificationsWithoutNetworkShowNoConnection() {
        val home = signIn()
        // Network goes off only after sign-in, so just the notifications fetch meets the offline
        // path.
        network(false)
        home.view<View>(R.id.notification_action).performClick()
        settle()
        assertEquals(context.getString(R.string.no_internet_connection_error_message), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, home.view<View>(R.id.tvNotificationNodatafound).visibility)
        assertEquals(View.GONE, home.view<View>(R.id.rvNotification).visibility)
        // The pull-to-refresh indicator must not be left spinning after the load is refused.
        assertFalse(pull(home, R.id.notificarionRefresh).isRefreshing)
    }

    @Test
    fun profileShowsServerHotelAndUpdatesRooms() {
        val home = signIn()
        // Changed before the tab opens, so the label must come from this fetch: 2026-03-05
        // 09:15:00 is shown as 05-Mar-2026 09:15 AM.
        server.hotels[0].updatedAt = "2026-03-05 09:15:00"
        home.view<View>(R.id.profile_action).performClick()
        waitFor { home.view<TextView>(R.id.tvHotelLastUpdated).text == "Last updated: 05-Mar-2026 09:15 AM" }
        val shown = texts(home.view(R.id.content))
        listOf(
            "Harbour View Hotel", "$ 120/night", "12 Quay Street, Port Example",
            "A quiet hotel by the harbour with a shuttle to the airport every half hour.",
            "https://harbourview.example.com", "stay@harbourview.example.com", "+1 555 0100",
            "5 Km from Airport", "10 Rooms"
        ).forEach { assertTrue(it, it in shown) }

        home.view<View>(R.id.ivAddRoomNumber).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val rooms = dialog.findViewById<EditText>(R.id.edtAlertRoomAvailable)!!
        assertEquals("10", rooms.text.toString())
        // An empty count keeps the dialog open with an error on the field, and the server still
        // holds 10.
        rooms.setText("")
        dialog.findViewById<View>(R.id.tvUpdate)!!.performClick()
        settle()
        assertEquals("Please Enter Room Number", rooms.error)
        assertTrue(dialog.isShowing)
        assertEquals("10", server.hotels[0].hotelAvailableRoom)

        rooms.setText("7")
        dialog.findViewById<View>(R.id.tvUpdate)!!.performClick()
        // A valid number closes the dialog at once, before the reply; the label, the server record
        // and the hotel JSON cached in PrefManager must then all read 7.
        assertFalse(dialog.isShowing)
        waitFor { home.view<TextView>(R.id.tvRoomsNumber).text == "7 Rooms" }
        assertEquals("7", server.hotels[0].hotelAvailableRoom)
        assertEquals("7", Gson().fromJson(PrefManager(context).hotelData, Hotel::class.java).hotelAvailableRoom)
    }

    @Test
    fun leavingProfileBeforeItLoads() {
        val home = signIn()
        // The tab is left right after it is opened, and the test waits for the renamed hotel to
        // reach PrefManager, so the response is expected to be stored even with the profile gone
        // while the home fragment stays in place.
        server.hotels[0].hotelName = "Harbour View Inn"
        home.view<View>(R.id.profile_action).performClick()
        home.view<View>(R.id.home_action).performClick()
        waitFor { PrefManager(context).hotelData.contains("Harbour View Inn") }
        settle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.content) is HomeFragment)
    }

    @Test
    fun editProfileWithPhotoUpdatesServerAndProfile() {
        val home = openProfile()
        val (request, edit) = openEditProfile(home)
        fun field(id: Int) = edit.findViewById<EditText>(id)!!
        // The form is prefilled from the hotel record: proximity shows only the number 5, without
        // "Km from Airport", and the rate keeps its "$ " prefix but drops "/night".
        assertEquals(
            listOf("Harbour View Hotel", "stay@harbourview.example.com", "+1 555 0100", "https://harbourview.example.com",
                "5", "10", "$ 120", "A quiet hotel by the harbour with a shuttle to the airport every half hour."),
            listOf(R.id.edtEditProfileHotelName, R.id.edtEditProfileEmailID, R.id.edtEditProfilePhoneNumber,
                R.id.edtEditProfileWebSite, R.id.edtEditProfileProximaty, R.id.edtEditProfileAvailableRoom,
                R.id.edtEditProfileRoomRate, R.id.edtEditProfileDescription).map { field(it).text.toString() })

        // A 30 x 20 PNG is written to the cache dir and handed back as the picker's result through
        // a file Uri.
        val png = File(context.cacheDir, "photo.png")
        png.outputStream().use { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        edit.findViewById<View>(R.id.selectImage)!!.performClick()
        val picker = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))

        field(R.id.edtEditProfileHotelName).setText("Harbour View Suites")
        field(R.id.edtEditProfileAvailableRoom).setText("12")
        field(R.id.edtEditProfileRoomRate).setText("150")
        edit.findViewById<View>(R.id.btnEditProfileUpdate)!!.performClick()
        // The edit screen finishing marks the end of the update round trip.
        waitFor { edit.isFinishing }

        val hotel = server.hotels[0]
        assertEquals(listOf("Harbour View Suites", "12", "150"), listOf(hotel.hotelName, hotel.hotelAvailableRoom, hotel.hotelRoomRate))
        assertTrue(hotel.imagePath.endsWith("uploads/hotel-1.png"))
        val upload = URL(hotel.imagePath).readBytes()
        val image = BitmapFactory.decodeByteArray(upload, 0, upload.size)
        // The stored upload is 600 x 400, twenty times the 30 x 20 source with the same 3:2 ratio,
        // so the photo is expected to be scaled before upload.
        assertEquals(600 to 400, image.width to image.height)
        assertEquals("Harbour View Suites", Gson().fromJson(PrefManager(context).hotelData, Hotel::class.java).hotelName)

        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // Robolectric does not pass results between activities, so the edit screen's result code
        // and intent are delivered to the home screen by hand; the profile must then show 12 rooms
        // and the new name.
        shadowOf(home).receiveResult(request, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        waitFor { home.findViewById<TextView>(R.id.tvRoomsNumber)?.text == "12 Rooms" }
        assertEquals("Harbour View Suites", home.view<TextView>(R.id.tvHoltelName).text)
    }

    @Test
    fun editProfileChecksFieldsTopToBottom() {
        val home = openProfile()
        val (_, edit) = openEditProfile(home)
        // Each pair is the field the check stops at and the error it shows; email appears twice,
        // first for being empty and then for being invalid.
        val steps = listOf(
            R.id.edtEditProfileHotelName to "Please enter company name",
            R.id.edtEditProfileEmailID to "Please enter email address",
            R.id.edtEditProfileEmailID to "Please enter valid email address.",
            R.id.edtEditProfilePhoneNumber to "Please enter mobile number.",
            R.id.edtEditProfileWebSite to "Please enter website.",
            R.id.edtEditProfileProximaty to "the hotel distance field is required.",
            R.id.edtEditProfileAvailableRoom to "Please enter available Rooms."
        )
        // All checked fields are emptied first, so each press of Update stops at the topmost field
        // still wrong.
        steps.forEach { (id, _) -> edit.findViewById<EditText>(id)!!.setText("") }
        val fills = listOf("Inn", "not-an-email", "inn@example.com", "+1 555 0199", "https://inn.example.com", "3", "4")
        steps.forEachIndexed { i, (id, message) ->
            val field = edit.findViewById<EditText>(id)!!
            edit.findViewById<View>(R.id.btnEditProfileUpdate)!!.performClick()
            settle()
            assertEquals(message, field.error?.toString())
            // The failing field must also take focus.
            assertTrue(field.hasFocus())
            field.setText(fills[i])
        }
        // The loop ends with the last fill and no further press, so the screen stays open and the
        // server's name and updatedAt keep their seeded values.
        assertFalse(edit.isFinishing)
        assertEquals("Harbour View Hotel", server.hotels[0].hotelName)
        assertEquals("2026-02-01 14:30:00", server.hotels[0].updatedAt)
    }

    @Test
    fun utilsDateAndNumberFormatting() {
        // 14:30 becomes 02:30 PM and 12:30 stays 12:30 PM; a slash date that does not match the
        // expected input pattern gives an empty string.
        assertEquals("01-Feb-2026 02:30 PM", Utils.changeDateFormat("2026-02-01 14:30:00"))
        assertEquals("01-Feb-2026 12:30 PM", Utils.changeDateFormat("2026-02-01 12:30:00"))
        assertEquals("", Utils.changeDateFormat("01/02/2026"))
        // fmt drops a zero fraction (120.0 to 120), trims trailing zeros (2.50 to 2.5) and rounds
        // to three places (1.23456 to 1.235).
        assertEquals(listOf("120", "2.5", "1.235"), listOf(120.0, 2.50, 1.23456).map { Utils.fmt(it) })
        // Both take day/month/year input, so 05/03/2027 is 5 March 2027.
        assertEquals("05-Mar-2027", Utils.GetStringDate("05/03/2027"))
        assertEquals("05,Mar,2027", Utils.GetMonthName("05/03/2027"))
    }
}
