/*
 * Shows short or long toasts while keeping a single Toast per context. The singleton remembers the
 * last context and its Toast. A call with that same context, compared by identity, rewrites the
 * text and duration of the cached Toast instead of making a new one, while a different context
 * replaces both cached fields. The show methods go through the matching getter. cancelToast
 * cancels the cached Toast without clearing it, so a later call with the same context reuses it.
 */
package com.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {


    private var context: Context? = null
    private var toast: Toast? = null

    fun getToast(context: Context, text: String): Toast? {
        // The cached toast is non-null whenever the context matches, since both fields are set
        // together in the else branch.
        if (this.context === context) {
            toast!!.setText(text)
            toast!!.setDuration(Toast.LENGTH_SHORT)
        } else {
            this.context = context
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        }
        return toast
    }

    fun getToast(context: Context, text: Int): Toast? {
        if (this.context === context) {
            toast!!.setText(text)
            toast!!.setDuration(Toast.LENGTH_SHORT)
        } else {
            this.context = context
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        }
        return toast
    }

    fun getLongToast(context: Context, text: String): Toast? {
        if (this.context === context) {
            toast!!.setText(text)
            toast!!.setDuration(Toast.LENGTH_LONG)
        } else {
            this.context = context
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG)
        }
        return toast
    }

    fun getLongToast(context: Context, text: Int): Toast? {
        if (this.context === context) {
            toast!!.setText(text)
            toast!!.setDuration(Toast.LENGTH_LONG)
        } else {
            this.context = context
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG)
        }
        return toast
    }

    fun showLongToast(context: Context, text: Int) {
        getLongToast(context, text)!!.show()
    }

    fun showLongToast(context: Context, text: String) {
        getLongToast(context, text)!!.show()
    }

    fun showToast(context: Context, text: Int) {
        getToast(context, text)!!.show()
    }

    fun showToast(context: Context, text: String) {
        getToast(context, text)!!.show()
    }

    fun cancelToast() {
        if (toast != null) {
            toast!!.cancel()
        }
    }
}
