// Stand-in for com.kaopiz:kprogresshud, which no registry here serves: a plain spinning
// progress dialog with only the members CustomDialog uses.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

class KProgressHUD private constructor(context: Context) {

    enum class Style { SPIN_INDETERMINATE }

    private val dialog = Dialog(context)

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(context).apply { isIndeterminate = true })
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setCancellable(cancellable: Boolean): KProgressHUD {
        dialog.setCancelable(cancellable)
        return this
    }

    /**
     * This stub ignores the style and always shows one indeterminate ProgressBar, unlike the
     * library, whose setStyle picks the indicator shown.
     */
    fun setStyle(style: Style): KProgressHUD {
        return this
    }

    fun show(): KProgressHUD {
        dialog.show()
        return this
    }

    fun dismiss() {
        if (dialog.isShowing)
            dialog.dismiss()
    }

    companion object {
        fun create(context: Context): KProgressHUD {
            return KProgressHUD(context)
        }
    }
}
