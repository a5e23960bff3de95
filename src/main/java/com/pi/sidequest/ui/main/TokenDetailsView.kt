/*
 * A ConstraintLayout that inflates the token info-window layout into itself, gets and sets the
 * token name as its title, and keeps a latLng that callers can set.
 */
package com.pi.sidequest.ui.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.mapbox.mapboxsdk.geometry.LatLng
import com.pi.sidequest.R

class TokenDetailsView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attr, defStyleAttr) {
    private lateinit var mView: View
    var latLng : LatLng? = null

    init {
        // With attachToRoot set to true, inflate returns this view, so mView is the view itself
        // and not the inflated child.
        mView = LayoutInflater.from(context).inflate(R.layout.info_window_token, this, true)
    }

    fun setTitle(title: String) {
        mView.findViewById<AppCompatTextView>(R.id.tvTokenName).text = title
    }

    fun getTitle(): String = mView.findViewById<AppCompatTextView>(R.id.tvTokenName).text.toString()
}
