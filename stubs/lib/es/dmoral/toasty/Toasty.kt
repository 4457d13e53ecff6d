// Stand-in for Toasty (es.dmoral.toasty), which no registry serves: each call makes a plain Toast
// with the message; the caller shows it.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    fun success(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, message, duration)

    fun warning(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, message, duration)

    fun error(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, message, duration)
}
