package com.zenrevio.hotel.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.zenrevio.hotel.R
import com.bumptech.glide.Glide
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {
    var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_activty)
        Glide.with(this).load(R.drawable.hotel).into(findViewById<ImageView>(R.id.spalshGIF))
        // After a 2100 ms pause, sends the user to login when no stored user data exists,
        // otherwise to the home list; finish() keeps the splash out of the back stack. Leaving the
        // splash before then cancels it.
        job = GlobalScope.launch {
            delay(2100)
            if (prefManager.userData.isNullOrEmpty()){
                val intent=Intent(this@SplashActivity,LoginActivity::class.java)
                startActivity(intent)
                finish()
            }else{
                val intent=Intent(this@SplashActivity,HomeListActivity::class.java)
                intent.putExtra("Page","Login")
                startActivity(intent)

                finish()
            }
        }
    }

    override fun onDestroy() {
        job?.cancel()
        super.onDestroy()
    }
}
