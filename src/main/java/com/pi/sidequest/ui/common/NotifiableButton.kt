/*
 * A button view whose icon comes from the buttonIcon XML attribute and which carries a count
 * badge; the badge starts hidden and is then driven only by the notification property. The
 * constructor needs a non-null AttributeSet, so it is built from layout XML.
 */
package com.pi.sidequest.ui.common

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.pi.general.hide
import com.pi.general.show
import com.pi.sidequest.R

class NotifiableButton(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * A positive count shows the badge with the number, e.g. 3 shows "3"; zero or a negative value
     * hides it, though the value is still stored.
     */
    var notification: Int = 0
        set(value) {
            if (value > 0) {
                findViewById<AppCompatTextView>(R.id.tvBadge).show()
                findViewById<AppCompatTextView>(R.id.tvBadge).text = value.toString()
            } else {
                findViewById<AppCompatTextView>(R.id.tvBadge).hide()
            }

            field = value
        }

    init {
        inflate(context, R.layout.view_notifiable_button, this)
        val arr = context.obtainStyledAttributes(attrs, R.styleable.NotifiableButton)
        // The array is recycled right after reading.
        findViewById<AppCompatImageView>(R.id.ivButton).setImageDrawable(arr.getDrawable(R.styleable.NotifiableButton_buttonIcon))
        arr.recycle()

        findViewById<AppCompatTextView>(R.id.tvBadge).hide()
    }

    /**
     * color is a color resource id resolved through ContextCompat.getColor, not a packed ARGB
     * value.
     */
    fun setColor(color: Int) {
        ViewCompat.setBackgroundTintList(findViewById<AppCompatImageView>(R.id.ivButton), ColorStateList.valueOf(ContextCompat.getColor(context, color)))
    }
}
