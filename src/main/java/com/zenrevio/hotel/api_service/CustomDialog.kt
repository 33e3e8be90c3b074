/*
 * Tracks a single app-wide KProgressHUD spinner. showDialog dismisses any tracked spinner before
 * creating a new non-cancellable one for the given context, and hideDialog dismisses it and clears
 * the reference.
 */
package com.zenrevio.hotel.api_service

import android.content.Context
import com.kaopiz.kprogresshud.KProgressHUD

object CustomDialog {
    private var hud: KProgressHUD? = null
    fun showDialog(mContext: Context) {
        // A failed dismiss is printed and ignored, so the new spinner below is still created.
        try {
            if (hud != null)
                hud!!.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        hud = KProgressHUD.create(mContext)
            .setCancellable(false)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .show()
    }

    fun hideDialog() {
        try {
            if (hud != null)
                hud!!.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The reference is cleared even if dismiss threw, so a later hideDialog does nothing.
        hud = null
    }
}
