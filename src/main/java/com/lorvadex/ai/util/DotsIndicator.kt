package com.lorvadex.ai.util

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * Dots under the walkthrough slides, one a slide with the current one marked, and the Back and
 * Next buttons kept in step with the page.
 */
class DotsIndicator(
    private val count: Int,
    private val layout: LinearLayout,
    private val context: Context,
    private val backButton: Button,
    private val nextButton: Button,
    private val viewPager: ViewPager
) {
    private var current = 0

    val viewListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            current = position
            addDotsIndicator()
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    fun addDotsIndicator() {
        layout.removeAllViews()
        for (i in 0 until count) {
            val dot = TextView(context)
            dot.text = "\u2022"
            dot.textSize = 35f
            dot.setTextColor(if (i == current) Color.parseColor("#1565C0") else Color.parseColor("#B0BEC5"))
            layout.addView(dot)
        }
        backButton.visibility = if (current == 0) View.INVISIBLE else View.VISIBLE
        nextButton.text = if (current == count - 1) "Mulai" else "Selanjutnya"
    }

    /**
     * Moves to the next slide and returns false, or returns true on the last slide.
     */
    fun nextAction(): Boolean {
        if (current == count - 1) return true
        viewPager.currentItem = current + 1
        return false
    }

    fun backAction() {
        viewPager.currentItem = current - 1
    }
}
