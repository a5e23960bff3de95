package com.pi.general

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

/**
 * A dialog fragment around an AlertDialog. The dialog is described with [getDialogBuilder];
 * the builder's show() hands it to this fragment, which is then shown through DialogController.
 */
class SimpleDialogFragment : AppCompatDialogFragment() {

    private var builtDialog: AlertDialog? = null

    fun getDialogBuilder(context: Context) = DialogBuilder(context)

    inner class DialogBuilder(context: Context) {
        private val builder = AlertDialog.Builder(context)

        fun setMessage(message: CharSequence) = apply { builder.setMessage(message) }

        fun setPositiveButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener?) =
            apply { builder.setPositiveButton(textId, listener) }

        fun show() {
            builtDialog = builder.create()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = requireArguments().getBoolean(ARG_CANCELABLE)
        // A fragment recreated by the system has lost its dialog, so it removes itself.
        if (builtDialog == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = builtDialog!!.apply {
        setCanceledOnTouchOutside(requireArguments().getBoolean(ARG_CANCEL_ON_TOUCH_OUTSIDE))
    }

    companion object {
        private const val ARG_CANCELABLE = "cancelable"
        private const val ARG_CANCEL_ON_TOUCH_OUTSIDE = "cancelOnTouchOutside"

        fun newInstance(cancelable: Boolean, cancelOnTouchOutside: Boolean) =
            SimpleDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_CANCELABLE, cancelable)
                    putBoolean(ARG_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside)
                }
            }
    }
}
