/*
 * A header bar view that inflates its own layout into itself and exposes setters for the quest
 * title text and for click handlers on the left icon, right icon and title; each setter looks up
 * its child view by id at call time.
 */
package com.pi.sidequest.ui.common

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.pi.sidequest.R

class MapHeader @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.view_map_header, this)

        val arr = context.obtainStyledAttributes(attrs, R.styleable.MapHeader, 0, 0)
        arr.recycle()
    }

    /**
     * Calling a setter again replaces the earlier handler, since a view keeps one click listener.
     */
    fun setRightOnClickListener(action: () -> Unit) {
        findViewById<AppCompatImageView>(R.id.ivRight).setOnClickListener { action.invoke() }
    }

    fun setLeftOnClickListener(action: () -> Unit) {
        findViewById<AppCompatImageView>(R.id.ivLeft).setOnClickListener { action.invoke() }
    }

    fun setHeaderOnCLickListener(action: () -> Unit) {
        findViewById<AppCompatTextView>(R.id.tvQuestTitle).setOnClickListener { action.invoke() }
    }

    fun setHeaderInfo(name: String) {
        findViewById<AppCompatTextView>(R.id.tvQuestTitle).text = name
    }
}
