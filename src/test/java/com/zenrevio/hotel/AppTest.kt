package com.zenrevio.hotel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apiserver.ApiServer
import com.google.firebase.provider.FirebaseInitProvider
import com.zenrevio.hotel.activity.HomeListActivity
import com.zenrevio.hotel.activity.LoginActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The device as the app meets it: the API server replacement on a localhost port with ServiceUrls'
 * base URL set to it, a connected Wi-Fi network, and Firebase started by its init provider.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: ApiServer by lazy {
            ApiServer.start().also { System.setProperty("hotel.api.baseUrl", it.baseUrl) }
        }
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startDevice() {
        server.reset()
        network(true)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.zenrevio.hotel.firebaseinitprovider")
    }

    fun network(connected: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (!connected) {
            shadowOf(cm).setActiveNetworkInfo(null)
            return
        }
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /** Runs the main looper until [done] holds, as Volley answers there from its own threads. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Starts the activity that [intent] names, as the system would. */
    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun <T : Activity> next(from: Activity): T = launch(shadowOf(from).nextStartedActivity)

    /** Signs in through LoginActivity, as a person would, and opens the screen it leads to. */
    fun signIn(email: String = "hotel@example.com", password: String = "secret1"): HomeListActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edtEmailID)!!.setText(email)
        login.findViewById<EditText>(R.id.edtPAssword)!!.setText(password)
        login.findViewById<View>(R.id.btnLogin)!!.performClick()
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        return next(login)
    }

    /** Pulls a list down: runs the refresh listener the layout calls at the end of a pull. */
    fun pull(act: Activity, id: Int): SwipeRefreshLayout {
        val swipe = act.findViewById<SwipeRefreshLayout>(id)!!
        swipe.isRefreshing = true
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return swipe
    }

    /** Every text the screen shows, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is EditText -> listOf((view.text?.toString().orEmpty()).ifEmpty { view.hint?.toString().orEmpty() })
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotBlank() }
}
