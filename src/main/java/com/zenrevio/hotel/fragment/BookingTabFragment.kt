/*
 * Shows booking details as three pages in a ViewPager2 (accept, reject, cancel) that are switched
 * only by tapping three text tabs. onCreateView reads an optional "status" argument to choose the
 * starting tab, builds the adapter and wires each tab's click to selectPage. selectPage grays
 * every tab, whitens the chosen one and scrolls the pager to the matching page. The current
 * selection lives only in the tab colors and the pager's current item, so the two must be changed
 * together.
 */
package com.zenrevio.hotel.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager2.widget.ViewPager2

import com.zenrevio.hotel.R
import com.zenrevio.hotel.adapters.ViewPagerFragmentAdapter

class BookingTabFragment : BaseFragment() {
    lateinit var accept: TextView
    lateinit var reject: TextView
    lateinit var tvCancelBooking: TextView
    lateinit var bookingContent: ViewPager2
    var myAdapter: ViewPagerFragmentAdapter? = null
    var fragmentTransaction: FragmentTransaction? = null
    var fragment: Fragment? = null
    var argument: Bundle? = null
    /**
     * Holds the "status" argument; it stays empty when the bundle is empty, so no initial switch
     * happens and the pager stays on page 0.
     */
    var status = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_booking_tab, container, false)
        val title = view.findViewById<TextView>(R.id.tvTitle)
        title.text = getString(R.string.title_booking_details)
        try {
            argument = arguments!!
        } catch (e: Exception) {
        }
        // A non-empty bundle is expected to carry "status", because the !! on getString requires
        // that key to be present.
        if (!argument!!.isEmpty) {
            status = arguments!!.getString("status")!!
        }
        accept = view.findViewById(R.id.accept)
        reject = view.findViewById(R.id.reject)
        tvCancelBooking = view.findViewById(R.id.tvCancelBooking)
        bookingContent = view.findViewById(R.id.bookingContent)
        myAdapter = ViewPagerFragmentAdapter(childFragmentManager, lifecycle)

        // Adding order fixes the page indices: 0 accept, 1 reject, 2 cancel. The positions passed
        // to selectPage rely on this order.
        myAdapter!!.addFragment(BookingFragment("accept"))
        myAdapter!!.addFragment(BookingFragment("reject"))
        myAdapter!!.addFragment(BookingFragment("cancel"))

        // Swiping is turned off so pages change only through the tab clicks, which keeps the tab
        // colors in step with the pager.
        bookingContent.isUserInputEnabled = false;
        bookingContent.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        bookingContent.adapter = myAdapter
        // Both tabs are grayed and then accept is whitened, which matches the pager's initial page
        // 0; the cancel tab keeps its layout color at this point.
        titleTextColor()
        accept.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        // Only the exact, case-sensitive values "Reject" and "Accept" change the selection; for
        // example, "reject" leaves accept highlighted on page 0.
        if (status == "Reject") {
            selectPage(reject, 1)
        } else if (status == "Accept") {
            selectPage(accept, 0)
        }

        accept.setOnClickListener {
            selectPage(accept, 0)
        }

        reject.setOnClickListener {
            selectPage(reject, 1)
        }

        tvCancelBooking.setOnClickListener {
            selectPage(tvCancelBooking, 2)
        }
        return view
    }

    private fun clearSelection() {
        accept.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
        reject.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
        tvCancelBooking.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
    }

    private fun titleTextColor() {
        accept.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
        reject.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
    }

    /**
     * All three tabs are cleared first so exactly one stays white; position must match the
     * adapter's add order, and setCurrentItem with true scrolls smoothly.
     */
    private fun selectPage(textView: TextView, position: Int) {
        clearSelection()
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        bookingContent.setCurrentItem(position, true)

    }

    /**
     * Has the same effect as selectPage(reject, 1), except that it grays only the accept and
     * reject tabs before highlighting reject.
     */
    private fun setRejectClick() {
        titleTextColor()
        reject.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        bookingContent.setCurrentItem(1, true)
    }

}
