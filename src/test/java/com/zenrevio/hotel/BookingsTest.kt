/*
 * Drives the signed-in app through Robolectric against the server replacement that AppTest starts,
 * checking what the Home, Accept, Reject, Bookings and bottom-bar screens show and what each
 * answer changes on the server. Most tests begin with signIn, which returns the HomeListActivity,
 * then move between screens with answer and next, which build the activity the previous one
 * started. Server answers come back asynchronously, so checks of loaded content go through waitFor
 * or homeRows, while idle moves the main looper's clock past delayed UI work. Tests set up their
 * cases by editing server.bookings directly, and AppTest resets the server before each test.
 */
package com.zenrevio.hotel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenrevio.hotel.activity.AcceptBookingActivity
import com.zenrevio.hotel.activity.HomeListActivity
import com.zenrevio.hotel.activity.RejectBookingActivity
import com.zenrevio.hotel.fragment.BookingTabFragment
import com.zenrevio.hotel.fragment.HomeFragment
import com.zenrevio.hotel.fragment.NotificationFragment
import com.zenrevio.hotel.fragment.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 6-9 and 15: the Home requests, answering them, the Bookings tab and the bottom bar. */
@Config(qualifiers = "h1000dp")
class BookingsTest : AppTest() {

    /**
     * idleFor advances the looper's fake clock by ms and runs whatever falls due, so posted delays
     * pass without real waiting; the 2100 default clears the 2 s click lock with 100 ms to spare.
     */
    private fun idle(ms: Long = 2100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The Home tab's request rows once the server has answered. */
    private fun homeRows(act: Activity): RecyclerView {
        val rv = act.findViewById<RecyclerView>(R.id.rvAirlineList)!!
        // Rows exist only after the request returns, so this waits for at least one child; an
        // empty list would time out here, which is why tests expecting no rows check
        // tvHomeNodatafound instead.
        waitFor { rv.childCount > 0 }
        return rv
    }

    /** Taps Accept or Reject on a Home row and opens the screen it starts. */
    private fun <T : Activity> answer(home: HomeListActivity, row: Int, button: Int): T {
        // row is a child index, not an adapter position; the two match only while the list is
        // unscrolled, as it is right after homeRows.
        homeRows(home).getChildAt(row).findViewById<View>(button)!!.performClick()
        // T is taken on trust from the caller through an unchecked cast, so a wrong T surfaces
        // only when the result is used as that type.
        return next(home)
    }

    /** Taps a view once the 2 s click lock of the previous tap is over. */
    private fun tap(view: View) {
        idle()
        // Asserting enabled first makes a tap swallowed by a still-running lock fail here, instead
        // of later as a screen that never opened.
        assertTrue(view.isEnabled)
        view.performClick()
    }

    private fun tab(act: HomeListActivity): BookingTabFragment {
        // Fragment transactions commit on the looper; a second of idle lets the tab switch finish
        // before findFragmentById reads it, and the cast throws if another fragment holds the
        // content.
        idle(1000)
        return act.supportFragmentManager.findFragmentById(R.id.content) as BookingTabFragment
    }

    /**
     * The rows the page the Bookings pager shows holds once loaded, each bound in a fresh row view:
     * the page's own list may stay unlaid-out when its answer came while ViewPager2 held it offscreen.
     */
    private fun pageRows(tab: BookingTabFragment): List<List<String>> {
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, which is where the
        // holder for currentItem is looked up.
        val pages = tab.bookingContent.getChildAt(0) as RecyclerView
        lateinit var rv: RecyclerView
        waitFor {
            // Each round moves the clock 100 ms so the page scroll can settle; page.left == 0
            // means the current page is at rest in view, and a set adapter means its data has
            // arrived. rv is assigned only on the round that passes, and waitFor returns only
            // then.
            idle(100)
            val page = pages.findViewHolderForAdapterPosition(tab.bookingContent.currentItem)?.itemView
            page?.findViewById<RecyclerView>(R.id.rvMyBooking)?.takeIf { page.left == 0 && it.adapter != null }
                ?.also { rv = it } != null
        }
        @Suppress("UNCHECKED_CAST")
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binding each position into a new holder reads every item, including ones the list never
        // laid out; view type 0 assumes the adapter has a single row type.
        return (0 until adapter.itemCount).map { i ->
            texts(adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, i) }.itemView)
        }
    }

    /**
     * Checks only the view's own visibility; a hidden parent would still count as shown.
     */
    private fun shown(act: Activity, id: Int) = act.findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun homeListsPendingRequestsAndPullReloads() {
        val home = signIn()
        val rv = homeRows(home)
        assertEquals(2, rv.childCount)
        // The expected texts keep the two leading spaces the row puts before its field values and
        // follow texts' layout order, so a reordered row layout breaks this check.
        assertEquals(
            listOf("  Northwind Air", "  crew@northwind-air.example.com", "  +1 555 0141", "  05-09 Mar",
                "  Rooms for a crew of three on layover.", "Requested", "3 Rooms", "Accept", "Reject"),
            texts(rv.getChildAt(0))
        )
        assertEquals("  Bluesky Airlines", texts(rv.getChildAt(1))[0])
        assertFalse(shown(home, R.id.tvHomeNodatafound))

        // Cancelling every pending booking leaves Home nothing to list, so the pull must swap the
        // list for the empty message and stop refreshing.
        server.bookings.filter { it.status == "pending" }.forEach { it.status = "cancel" }
        pull(home, R.id.homeRefresh)
        waitFor { shown(home, R.id.tvHomeNodatafound) }
        assertEquals("No data found", home.findViewById<TextView>(R.id.tvHomeNodatafound)!!.text.toString())
        assertFalse(shown(home, R.id.rvAirlineList))
        assertFalse(home.findViewById<SwipeRefreshLayout>(R.id.homeRefresh)!!.isRefreshing)
    }

    @Test
    fun acceptOpensBookingsOnAcceptedPage() {
        val accept = answer<AcceptBookingActivity>(signIn(), 0, R.id.btnAccept)
        // Row 0 carries booking "1" into AcceptBookingActivity; the server's record keeps
        // totalBooking as a number, while the app's model holds counts as strings.
        assertEquals("1", accept.booking!!.id)
        accept.findViewById<EditText>(R.id.edtBookingRoomNumber)!!.setText("2")
        accept.findViewById<EditText>(R.id.edtBookingComment)!!.setText("Two rooms on floor 3.")
        tap(accept.findViewById(R.id.btnBookingSubmit)!!)
        // The next screen starts only once the server has answered, so waiting for it also waits
        // for the request.
        waitFor { shadowOf(accept).peekNextStartedActivity() != null }

        val booking = server.bookings.first { it.id == "1" }
        assertEquals("accept", booking.status)
        assertEquals(2, booking.totalBooking)
        assertEquals("Two rooms on floor 3.", booking.comment)
        assertEquals("Booking accepted.", ShadowToast.getTextOfLatestToast())
        val intent = shadowOf(accept).peekNextStartedActivity()
        // These extras tell HomeListActivity to open the Bookings tab on a given page; "Accept" is
        // expected to land on page 0, checked below.
        assertEquals("Booking", intent.getStringExtra("Page"))
        assertEquals("Accept", intent.getStringExtra("status"))

        val tab = tab(next(accept))
        assertEquals(0, tab.bookingContent.currentItem)
        val rows = pageRows(tab)
        // Booking 1, just accepted, is expected first, ahead of Coastal Jet, which the server
        // already held as accepted.
        assertEquals(listOf("Northwind Air", "Coastal Jet"), rows.map { it[0] })
        assertTrue(rows[0].containsAll(listOf("  05-09 Mar", "Two rooms on floor 3.", "Booked", "2 Rooms")))
    }

    @Test
    fun rejectOpensBookingsOnRejectedPage() {
        val reject = answer<RejectBookingActivity>(signIn(), 1, R.id.btnReject)
        assertEquals("2", reject.booking!!.id)
        reject.findViewById<EditText>(R.id.edtBookingComment)!!.setText("No rooms left.")
        tap(reject.findViewById(R.id.btnBookingSubmit)!!)
        waitFor { shadowOf(reject).peekNextStartedActivity() != null }

        val booking = server.bookings.first { it.id == "2" }
        assertEquals("reject", booking.status)
        assertEquals("No rooms left.", booking.comment)
        assertEquals("Booking rejected.", ShadowToast.getTextOfLatestToast())

        val tab = tab(next(reject))
        // "Reject" in the status extra is expected to land on page 1, the Rejected page.
        assertEquals(1, tab.bookingContent.currentItem)
        val rows = pageRows(tab)
        assertEquals(listOf("Bluesky Airlines", "Northwind Air"), rows.map { it[0] })
        assertTrue(rows[0].containsAll(listOf("  28 Mar-02 Apr", "No rooms left.")))
    }

    @Test
    fun bookingsTabLabelsSwitchPages() {
        val home = signIn()
        homeRows(home)
        tap(home.findViewById(R.id.booking_action)!!)
        val tab = tab(home)
        val white = context.getColor(R.color.white)
        val pages = listOf(
            Triple(tab.accept, 0, listOf("Coastal Jet", "  12-14 Feb", "Booked", "3 Rooms")),
            Triple(tab.reject, 1, listOf("Northwind Air", "  20-22 Jan", "Fully booked on those dates.")),
            Triple(tab.tvCancelBooking, 2, listOf("Bluesky Airlines", "  15-18 Apr", "Cancelled"))
        )
        // Accepted first (the tab opens there), then each label in turn.
        for ((label, index, row) in pages) {
            // The tab opens on page 0, so only the later labels need a tap; each is then expected
            // in white while its page is shown.
            if (index > 0) tap(label)
            assertEquals(index, tab.bookingContent.currentItem)
            assertEquals(white, label.currentTextColor)
            val rows = pageRows(tab)
            assertEquals(1, rows.size)
            // Passing the row as the message shows the whole row text when the check fails.
            assertTrue(rows[0].toString(), rows[0].containsAll(row))
        }
    }

    @Test
    fun bookingsPagesSurviveRecreation() {
        signIn()
        // The extras open the Rejected page directly, without going through RejectBookingActivity;
        // signIn runs first so the app starts with a signed-in user.
        val intent = Intent(context, HomeListActivity::class.java).putExtra("Page", "Booking").putExtra("status", "Reject")
        val controller = Robolectric.buildActivity(HomeListActivity::class.java, intent).setup()
        pageRows(tab(controller.get()))
        // recreate destroys and rebuilds the activity as a configuration change would; the tab
        // must come back on the same page with its list loaded again.
        controller.recreate()
        val tab = tab(controller.get())
        assertEquals(1, tab.bookingContent.currentItem)
        assertEquals(listOf("Northwind Air"), pageRows(tab).map { it[0] })
    }

    @Test
    fun bottomBarShowsEachTabAndPageExtraOpensIt() {
        val home = signIn()
        val labels = listOf(R.id.home_icon_text, R.id.booking_icon_text, R.id.notification_icon_text, R.id.profile_icon_text)
        // Besides the fragment type, check asserts that exactly one bottom label is visible, the
        // selected tab's.
        fun check(act: HomeListActivity, type: Class<*>, label: Int) {
            assertTrue(type.isInstance(act.supportFragmentManager.findFragmentById(R.id.content)))
            labels.forEach { assertEquals(it == label, shown(act, it)) }
        }
        check(home, HomeFragment::class.java, R.id.home_icon_text)
        homeRows(home)

        // loaded is a text that appears only after that tab's server answer, so waiting on it
        // proves the data arrived and not just the fragment.
        class Tab(val item: Int, val type: Class<*>, val label: Int, val title: String, val loaded: String)
        val tabs = listOf(
            Tab(R.id.booking_action, BookingTabFragment::class.java, R.id.booking_icon_text, "My Bookings", "Coastal Jet"),
            Tab(R.id.notification_action, NotificationFragment::class.java, R.id.notification_icon_text, "Notifications", "Bluesky Airlines"),
            Tab(R.id.profile_action, ProfileFragment::class.java, R.id.profile_icon_text, "My Profile", "Harbour View Hotel"),
            Tab(R.id.home_action, HomeFragment::class.java, R.id.home_icon_text, "Airline Requests", "Northwind Air")
        )
        val content = home.findViewById<View>(R.id.content)!!
        for (tab in tabs) {
            tap(home.findViewById(tab.item)!!)
            idle(1000)
            check(home, tab.type, tab.label)
            assertEquals(tab.title, home.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
            waitFor { texts(content).any { it.contains(tab.loaded) } }
        }

        // The lowercase "notification" Page value is expected to open the Notifications tab in a
        // fresh activity.
        val intent = Intent(context, HomeListActivity::class.java).putExtra("Page", "notification")
        val notifications = launch<HomeListActivity>(intent)
        idle(1000)
        check(notifications, NotificationFragment::class.java, R.id.notification_icon_text)
        waitFor { texts(notifications.findViewById(R.id.content)!!).any { it.contains("Northwind Air") } }
    }

    @Test
    fun acceptRefusesBadRoomCountsThenShowsServerRefusal() {
        val home = signIn()
        val accept = answer<AcceptBookingActivity>(home, 0, R.id.btnAccept)
        val rooms = accept.findViewById<EditText>(R.id.edtBookingRoomNumber)!!
        val submit = accept.findViewById<View>(R.id.btnBookingSubmit)!!
        // Booking 1 asks for 3 rooms.
        for ((value, error) in listOf("" to "Please enter number of room", "0" to "Please enter valid number",
                "4" to "Number cannot be greater than requested.")) {
            // Each bad count must be refused locally: the field gets the error and the focus, and
            // no request goes out, which the checks after the loop confirm by the missing next
            // screen, the still pending booking and the unchanged count of 5 notifications.
            rooms.setText(value)
            tap(submit)
            idle(500)
            assertEquals(error, rooms.error?.toString())
            assertTrue(rooms.hasFocus())
        }
        assertNull(shadowOf(accept).peekNextStartedActivity())
        assertEquals("pending", server.bookings.first { it.id == "1" }.status)
        assertEquals(5, server.notifications.size)

        // Answered meanwhile (e.g. on another device): the server refuses and its message shows.
        server.bookings.first { it.id == "1" }.status = "reject"
        // 2 now passes the local checks, but the server already holds the booking as rejected, so
        // its refusal message is toasted and totalBooking stays 0.
        rooms.setText("2")
        tap(submit)
        waitFor { ShadowToast.getTextOfLatestToast() == "This booking has already been answered." }
        assertNull(shadowOf(accept).peekNextStartedActivity())
        assertEquals(0, server.bookings.first { it.id == "1" }.totalBooking)
    }

    @Test
    fun rejectRefusesEmptyComment() {
        val reject = answer<RejectBookingActivity>(signIn(), 0, R.id.btnReject)
        val comment = reject.findViewById<EditText>(R.id.edtBookingComment)!!
        tap(reject.findViewById(R.id.btnBookingSubmit)!!)
        // Half a second of idle lets validation posted to the looper run before the error is read.
        idle(500)
        assertEquals("Please enter comment", comment.error?.toString())
        assertNull(shadowOf(reject).peekNextStartedActivity())
        assertEquals("pending", server.bookings.first { it.id == "1" }.status)
    }

    @Test
    fun homeRowsShowDateRangeInOneOrTwoMonths() {
        val rv = homeRows(signIn())
        val dates = (0 until rv.childCount).map {
            rv.getChildAt(it).findViewById<TextView>(R.id.tvAirlineDate)!!.text.toString()
        }
        assertEquals(listOf("  05-09 Mar", "  28 Mar-02 Apr"), dates)
    }

    @Test
    @Config(qualifiers = "h360dp")
    fun homeRowWithoutCommentShowsNoneInReusedView() {
        // With every booking pending and the short h360dp screen, not all rows fit; scrolling one
        // position at a time recycles row views, and the last booking's empty comment must replace
        // the text its reused view held.
        server.bookings.forEach { it.status = "pending" }
        server.bookings.last().comment = ""
        val rv = homeRows(signIn())
        for (i in 1..4) {
            rv.scrollToPosition(i)
            idle(100)
        }
        val last = rv.findViewHolderForAdapterPosition(4)!!.itemView
        assertEquals("", last.findViewById<TextView>(R.id.tvHotelDetailText)!!.text.toString())
    }

    @Test
    fun homeWithoutNetworkShowsNoConnection() {
        val home = signIn()
        homeRows(home)
        // With no active network, reopening Home must toast the no-connection message and show the
        // empty state without calling the server.
        network(false)
        val noNetwork = context.getString(R.string.no_internet_connection_error_message)
        tap(home.findViewById(R.id.home_action)!!)
        idle(1000)
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast())
        assertTrue(shown(home, R.id.tvHomeNodatafound))
        assertFalse(shown(home, R.id.rvAirlineList))

        // Clearing toasts first makes the pull's own toast distinguishable from the tap's.
        ShadowToast.reset()
        val swipe = pull(home, R.id.homeRefresh)
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast())
        assertTrue(shown(home, R.id.tvHomeNodatafound))
        // Even though no request went out, the pull must end its refresh.
        assertFalse(swipe.isRefreshing)
    }
}
