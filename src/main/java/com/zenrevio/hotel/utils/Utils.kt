/*
 * Gathers stateless Android helpers that screens call directly: input checks for blank values,
 * emails and passwords, date parsing and reformatting with SimpleDateFormat, network reachability,
 * keyboard hiding, bitmap and byte conversions, and themed alert dialogs. No method keeps state
 * between calls, so they can be called in any order. Dialog helpers build and show a dialog at
 * once and pass button taps back through caller-supplied listeners. The one exception is
 * showAlertDialog, which only creates the dialog. Date helpers either return null or an empty
 * string on bad input or let the parse exception reach the caller, depending on the method.
 */
package com.zenrevio.hotel.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.ParcelFileDescriptor
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.Patterns
import android.view.ContextThemeWrapper
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog

import com.zenrevio.hotel.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

import java.io.ByteArrayOutputStream
import java.io.FileDescriptor
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * A singleton object, so every member is called as Utils.name without an instance.
 */
object Utils {
    private const val tag = "TAG_NAME"

    // Logging is a no-op
    fun printLog(message: String) {
    }

    // Logging is a no-op
    fun printLog(tag: String, message: String) {
    }

    /**
     * Returns true for null, for the exact empty string, or when toString() with leading and
     * trailing characters up to ' ' removed equals "null" in any case. For example, "  NULL "
     * gives true, while "   " trims to an empty sequence that is neither "null" nor the original
     * "" and gives false.
     */
    fun isValueNull(anyObject: Any?): Boolean {
        if (anyObject == null) {
            return true
        } else {
            val charSequence = anyObject.toString()
            var first = 0
            var last = charSequence.length - 1
            var trimNeeded = false
            // The scan first advances first past leading whitespace, then switches to moving last
            // back past trailing whitespace. If the text is all whitespace, first ends at the
            // length and the subsequence is empty.
            while (first <= last) {
                val charVal = if (!trimNeeded) charSequence[first] else charSequence[last]
                val isWhiteSpace = charVal <= ' '
                if (!trimNeeded) {
                    if (!isWhiteSpace) {
                        trimNeeded = true
                    } else {
                        first++
                    }
                } else {
                    if (!isWhiteSpace) {
                        break
                    }
                    last--
                }
            }
            return charSequence.subSequence(first, last + 1)
                .toString().equals("null", ignoreCase = true) || anyObject == ""
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // When nothing has focus, a new View that is not attached to the window stands in, so no
        // null dereference occurs.
        imm.hideSoftInputFromWindow(
            (activity.currentFocus ?: View(activity)).windowToken, 0
        )
    }

    fun isValidEmail(target: String): Boolean {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target)
            .matches()
    }

    /**
     * The output pattern and time zone come from the passed format. The printLog call does nothing
     * because printLog is a no-op.
     */
    fun getCurrentDateAndTime(format: SimpleDateFormat): String {
        val calendar = Calendar.getInstance()
        val currentDate = format.format(calendar.time)
        printLog("currentDate :$currentDate")
        return currentDate
    }

    fun fromHtml(source: String): Spanned {
        // From API 24, FROM_HTML_MODE_LEGACY is passed to keep the same paragraph handling as the
        // older one-argument overload.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            Html.fromHtml(source);
        }
    }

    fun showSnackBar(rootView: View, msg: String) {
        Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Reports true only when the active network uses Wi-Fi, cellular or ethernet transport. Any
     * other transport, no active network, or a missing service gives false. It checks only the
     * transport type, not whether the network actually reaches the internet.
     */
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager == null) return false
            val nw = connectivityManager.activeNetwork
            when (val actNw = connectivityManager.getNetworkCapabilities(nw)) {
                null -> return false
                else -> return when {
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    else -> false
                }
            }
        } else {
            if (connectivityManager == null) return false
            // Below API 23 the same three kinds are matched through the legacy activeNetworkInfo
            // type. A null network info falls through to false.
            return when (connectivityManager.activeNetworkInfo?.type) {
                ConnectivityManager.TYPE_WIFI -> true
                ConnectivityManager.TYPE_MOBILE -> true
                ConnectivityManager.TYPE_ETHERNET -> true
                else -> false
            }
        }
    }


    /**
     * Every Material dialog here wraps the context in AlertDialogTheme and applies the Material
     * overlay style. Cancel only dismisses the dialog, and setCancelable(false) means a back press
     * or an outside tap cannot close it.
     */
    fun showConnectionTimeOutDialog(context: Context, positiveButtonListener: DialogInterface.OnClickListener) {

        MaterialAlertDialogBuilder(ContextThemeWrapper(context, R.style.AlertDialogTheme),R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
            .setTitle(context.getString((R.string.str_alert)))
            .setCancelable(false)
            .setIcon(R.mipmap.ic_launcher_round)
            .setMessage(context.getString(R.string.connection_retry_message))
            .setPositiveButton(context.getString(R.string.retry), positiveButtonListener)
            .setNegativeButton(context.getString(R.string.str_cancel))
            { dialog, which ->
                dialog.dismiss()
            }.show()
    }

    fun showErrorDialog(context: Context, message: String) {

        MaterialAlertDialogBuilder(ContextThemeWrapper(context, R.style.AlertDialogTheme),R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
            .setTitle(context.getString((R.string.str_error)))
            .setCancelable(false)
            .setIcon(R.mipmap.ic_launcher_round)
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.str_ok), null)
            .show()
    }

    /**
     * The title is always the app name. The positive listener lets the caller continue after the
     * user acknowledges.
     */
    fun showSuccessDialog(context: Context, message: String, positiveButtonListener: DialogInterface.OnClickListener) {
        MaterialAlertDialogBuilder(ContextThemeWrapper(context, R.style.AlertDialogTheme),R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
            .setTitle(context.getString(R.string.app_name))
            .setCancelable(false)
            .setIcon(R.mipmap.ic_launcher_round)
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.str_ok), positiveButtonListener)
            .show()
    }


    fun showOkCancelDialog(context: Context, message: String, positiveButtonListener: DialogInterface.OnClickListener, negativeButtonListener: DialogInterface.OnClickListener) {
        MaterialAlertDialogBuilder(ContextThemeWrapper(context, R.style.AlertDialogTheme),R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
            .setTitle(context.getString(R.string.app_name))
            .setCancelable(false)
            .setIcon(R.mipmap.ic_airport_hotel_round)
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.str_ok), positiveButtonListener)
            .setNegativeButton(context.getString(R.string.str_cancel), negativeButtonListener)
            .show()
    }

    /**
     * Same as the overload above, but the caller supplies the title instead of the app name.
     */
    fun showOkCancelDialog(context: Context, title: String,message: String, positiveButtonListener: DialogInterface.OnClickListener, negativeButtonListener: DialogInterface.OnClickListener) {
        MaterialAlertDialogBuilder(ContextThemeWrapper(context, R.style.AlertDialogTheme),R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
            .setTitle(title)
            .setCancelable(false)
            .setIcon(R.mipmap.ic_airport_hotel_round)
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.str_ok), positiveButtonListener)
            .setNegativeButton(context.getString(R.string.str_cancel), negativeButtonListener)
            .show()
    }

    fun showYesNoDialog(context: Context, title: String, message: String, positiveButtonListener: DialogInterface.OnClickListener, negativeButtonListener: DialogInterface.OnClickListener) {
        MaterialAlertDialogBuilder(ContextThemeWrapper(context, R.style.AlertDialogTheme),R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
            .setTitle(title)
            .setCancelable(false)
            .setIcon(R.mipmap.ic_airport_hotel_round)
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.yes), positiveButtonListener)
            .setNegativeButton(context.getString(R.string.no), negativeButtonListener)
            .show()
    }

    /**
     * Requires at least one digit, one lowercase letter, one uppercase letter and one symbol from
     * @!*()_#$%^&+=, no whitespace anywhere, and a total length of 6 to 20. For example, "Abc12@"
     * passes, while "abc12@" fails for lacking an uppercase letter.
     */
    fun isValidPassword(password: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        val PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@!*()_#\$%^&+=])(?=\\S+\$).{6,20}$";
        pattern = Pattern.compile(PASSWORD_PATTERN)
        matcher = pattern.matcher(password)
        return matcher.matches()
    }

    /**
     * Uses the AppCompat builder and only creates the dialog, so the caller must call show() on
     * the result. Unlike the Material helpers, it keeps the default cancelable behaviour.
     */
    fun showAlertDialog(context: Context, title: String, message: String, positiveButtonListener: DialogInterface.OnClickListener): AlertDialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)

        builder.setIcon(R.mipmap.ic_launcher_round)
        builder.setMessage(message)
        builder.setPositiveButton(context.getString(R.string.str_ok), positiveButtonListener)
        // Create the alert dialog
        val alertDialog = builder.create()

        // Return the AlertDialog
        return alertDialog
    }

    fun showInterNetConnectionErrorDialog(mContext: Context) {
       // No setCancelable call, so this dialog stays dismissable by a back press or an outside
       // tap.
       MaterialAlertDialogBuilder(ContextThemeWrapper(mContext, R.style.AlertDialogTheme),R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
            .setTitle(mContext.getString(R.string.str_error))
            .setIcon(R.mipmap.ic_launcher_round)
            .setMessage(mContext.getString(R.string.no_internet_connection_error_message))
            .setPositiveButton(mContext.getString(R.string.str_ok), null)
            .show()
    }

    /**
     * Returns null when the text does not match the format; the failure is printed rather than
     * thrown.
     */
    fun stringToDate(mDate: String, format: SimpleDateFormat): Date? {
        var d: Date?
        try {
            d = format.parse(mDate)
            println(d)
        } catch (e: ParseException) {
            e.printStackTrace()
            d = null
        }

        return d
    }

    /**
     * On success it returns the formatted text, and the log call has no effect.
     */
    fun dateToString(mDate: Date, format: SimpleDateFormat): String {
        var d: String
        try {
            d = format.format(mDate)
            printLog(d)
        } catch (e: ParseException) {
            e.printStackTrace()
            d = ""
        }

        return d
    }

    /**
     * Opens the content URI read-only, decodes the whole image at full size, and closes the
     * descriptor after decoding.
     */
    fun uriToBitmap(selectedFileUri: Uri, context: Context): Bitmap {
        val parcelFileDescriptor: ParcelFileDescriptor? = context.contentResolver.openFileDescriptor(selectedFileUri, "r")
        val fileDescriptor: FileDescriptor? = parcelFileDescriptor?.fileDescriptor
        val bitmap: Bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor!!)
        parcelFileDescriptor.close()
        return bitmap
    }

    fun getFileDataFromDrawable(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 is ignored by the compressor.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Converts day/month/year with slashes into day, abbreviated month name and year separated by
     * commas. The month name follows the default locale. A string that does not match throws
     * ParseException to the caller.
     */
    fun GetMonthName(date: String): String {
        val originalFormat = SimpleDateFormat("dd/MM/yyyy")
        val targetFormat = SimpleDateFormat("dd,MMM,yyyy")
        val date_date = originalFormat.parse(date)
        return targetFormat.format(date_date)
    }



    /**
     * Same conversion as GetMonthName, but with hyphens as separators, and it likewise throws on
     * mismatched input.
     */
    fun GetStringDate(date: String): String {
        val originalFormat = SimpleDateFormat("dd/MM/yyyy")
        val targetFormat = SimpleDateFormat("dd-MMM-yyyy")
        val date_date = originalFormat.parse(date)
        return targetFormat.format(date_date)
    }


    /**
     * Blocks repeated taps by disabling the view for 2000 ms. The no-argument Handler binds to the
     * calling thread's Looper, so this must run on a thread that has one, normally the main
     * thread.
     */
    fun disableClickEvent(view: View) {
        view.isEnabled = false
        Handler().postDelayed({
            view.isEnabled = true
        }, 2000)
    }

    /**
     * Unlike hideKeyboard, this has no fallback view and needs a currently focused view.
     */
    fun hideSoftKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(
            Activity.INPUT_METHOD_SERVICE
        ) as InputMethodManager

        inputMethodManager.hideSoftInputFromWindow(
            activity.currentFocus!!.windowToken, 0
        )
    }


    /**
     * Turns a 24-hour "yyyy-MM-dd HH:mm:ss" timestamp into a 12-hour form with an abbreviated
     * month and an AM/PM marker. Any failure leaves the result as an empty string.
     */
    fun changeDateFormat(inputDate: String): String {

        var output = ""
        try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = inputFormat.parse(inputDate)
            val outputFormat = SimpleDateFormat("dd-MMM-yyy hh:mm a")
            output = outputFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return output

    }



    /**
     * Prints at most three decimals and drops trailing zeros. For example, 4.0 gives "4", 2.5
     * gives "2.5", and 3.14159 rounds to "3.142", using the default locale's decimal separator.
     */
    fun fmt(d: Double): String {
        return DecimalFormat("0.###").format(d)
    }

}
