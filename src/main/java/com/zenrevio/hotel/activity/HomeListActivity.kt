/*
 * Hosts a four-item bottom bar (home, booking, notification, profile) and shows the matching
 * fragment in the R.id.content container. The "Page" extra picks the starting tab: "Login" shows
 * home, "Booking" shows bookings with the launching intent's "status" forwarded, and
 * "notification" shows notifications. Any other value shows no fragment at launch. Each tap first
 * calls select to restyle the bar, then sets the title and passes a new fragment to
 * switchFragment, which replaces whatever the container held.
 */
package com.zenrevio.hotel.activity

import android.content.Context
import android.os.Bundle
import android.transition.TransitionManager

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.zenrevio.hotel.R
import com.zenrevio.hotel.fragment.BookingTabFragment
import com.zenrevio.hotel.fragment.HomeFragment
import com.zenrevio.hotel.fragment.NotificationFragment
import com.zenrevio.hotel.fragment.ProfileFragment

import kotlinx.android.synthetic.main.activity_home_list.*

class HomeListActivity : BaseActivity() {
    // Set to this activity in onCreate.
    var mContext: Context? = null
    // The fragment most recently created for the container, reassigned on every tab change.
    var fragment: Fragment? = null
    var fragmentTransaction: FragmentTransaction? = null
    // When the intent has no extras, the safe call yields null and toString turns it into "null",
    // which matches none of the page checks.
    var page: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_list)
        mContext = this
        val bundle = intent.extras
        page = bundle?.getString("Page").toString()
        // The three checks are independent, but page can equal at most one of them.
        if (page == "Login") {
            select(R.id.home_action)
            val fragment = HomeFragment()
            this.fragment = fragment
            switchFragment(fragment)

        }
        if (page == "Booking") {
            select(R.id.booking_action)
            fragment = BookingTabFragment()
            val bundle = Bundle()
            // Forwards the launching intent's "status", which may be null if the extra is absent.
            bundle.putString("status", intent.getStringExtra("status"))
            (fragment as BookingTabFragment).arguments = bundle
            switchFragment(fragment as BookingTabFragment)

        }
        if (page == "notification") {
            select(R.id.notification_action)
            val fragment = NotificationFragment()
            this.fragment = fragment
            switchFragment(fragment)
        }
        home_action.setOnClickListener {
            select(R.id.home_action)
            // Titles are set only by taps, so the starting tab set from "Page" leaves tvTitle as
            // the layout defines it.
            tvTitle.text = getString(R.string.title_Airline_request)
            fragment = HomeFragment()
            switchFragment((fragment as HomeFragment))
        }
        booking_action.setOnClickListener {
            select(R.id.booking_action)
            tvTitle.text = getString(R.string.my_booking_title)
            fragment = BookingTabFragment()
            val bundle = Bundle()
            // A tap on the booking tab always asks for "Accept", whatever status the activity was
            // launched with.
            bundle.putString("status","Accept")
            (fragment as BookingTabFragment).arguments = bundle
            switchFragment((fragment as BookingTabFragment))
        }
        notification_action.setOnClickListener {
            select(R.id.notification_action)
            tvTitle.text = getString(R.string.notification_title)
            fragment = NotificationFragment()
            switchFragment((fragment as NotificationFragment))
        }
        profile_action.setOnClickListener {
            select(R.id.profile_action)
            tvTitle.text =getString(R.string.my_profile_tital)
            fragment = ProfileFragment()
            switchFragment((fragment as ProfileFragment))
        }
    }
    // Each call makes a new transaction, replaces the container's content and commits. Nothing is
    // added to the back stack, so Back does not return to the previous tab.
    private fun switchFragment(fragment: Fragment) {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction?.replace(R.id.content, fragment)
        fragmentTransaction?.commit()
    }
    // Highlights the bottom bar item with the given id and shows only its label
    private fun select(id: Int) {
        // Animates the tint and label visibility changes made below within bottom_bar.
        TransitionManager.beginDelayedTransition(bottom_bar);
        val constraintSet = ConstraintSet()
        // One ConstraintSet is reused for all four items. Cloning each item before editing resets
        // the set to that item's own constraints, so one item's settings never carry into the
        // next.
        constraintSet.clone(home_action)

        if (id == home_action.id) {
            DrawableCompat.setTint(home_action.background, ContextCompat.getColor(this, R.color.pink))
            constraintSet.setVisibility(home_icon_text.id, ConstraintSet.VISIBLE)
        } else {
            DrawableCompat.setTint(home_action.background, ContextCompat.getColor(this, android.R.color.transparent))
            constraintSet.setVisibility(home_icon_text.id, ConstraintSet.GONE)
        }
        // Writes the edited set back into the home item's layout. For example,
        // select(R.id.booking_action) leaves home transparent with its label gone.
        constraintSet.applyTo(home_action)
        constraintSet.clone(booking_action)

        if (id == booking_action.id) {
            DrawableCompat.setTint(booking_action.background, ContextCompat.getColor(this, R.color.pink))
            constraintSet.setVisibility(booking_icon_text.id, ConstraintSet.VISIBLE)
        } else {
            DrawableCompat.setTint(booking_action.background, ContextCompat.getColor(this, android.R.color.transparent))
            constraintSet.setVisibility(booking_icon_text.id, ConstraintSet.GONE)

        }
        // With select(R.id.booking_action), this is the only item tinted pink with its label
        // visible.
        constraintSet.applyTo(booking_action)
        constraintSet.clone(notification_action)

        if (id == notification_action.id) {
            DrawableCompat.setTint(notification_action.background, ContextCompat.getColor(this, R.color.pink))
            constraintSet.setVisibility(notification_icon_text.id, ConstraintSet.VISIBLE)
        } else {
            DrawableCompat.setTint(notification_action.background, ContextCompat.getColor(this, android.R.color.transparent))
            constraintSet.setVisibility(notification_icon_text.id, ConstraintSet.GONE)

        }
        // The notification item gets the same selected-or-cleared treatment as the others.
        constraintSet.applyTo(notification_action)
        constraintSet.clone(profile_action)

        if (id == profile_action.id) {
            DrawableCompat.setTint(profile_action.background, ContextCompat.getColor(this, R.color.pink))
            constraintSet.setVisibility(profile_icon_text.id, ConstraintSet.VISIBLE)

        } else {
            DrawableCompat.setTint(profile_action.background, ContextCompat.getColor(this, android.R.color.transparent))
            constraintSet.setVisibility(profile_icon_text.id, ConstraintSet.GONE)
        }
        // After this, exactly one item is highlighted if id matched an item. Any other id leaves
        // all four transparent with their labels hidden.
        constraintSet.applyTo(profile_action)
    }
}
