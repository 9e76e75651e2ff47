/*
 * Supplies the intro pages of a ViewPager from three parallel arrays, with the image, title and
 * description for a page at the same index. The page count comes from the title array, so all
 * three arrays must keep the same length or instantiateItem will index past the end of a shorter
 * one. Each page is inflated from slide_item and added to the container, and destroyItem removes
 * that same view.
 */
package com.lorvadex.ai.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.lorvadex.ai.R

class SliderAdapter(private val context: Context) : PagerAdapter() {

    /**
     * Index i here goes with index i of textJudul and describe.
     */
    private var slideImage: Array<Int> = arrayOf(
            R.drawable.ic_undraw_book_reading_kx9s,
            R.drawable.ic_undraw_celebrating_bol5,
            R.drawable.ic_undraw_welcoming_xvuq)

    private var textJudul: Array<String> = arrayOf("Teman bicara",
            "Mudah digunakan",
            "Siap mulai ?")

    private var describe: Array<String> = arrayOf(
            "Lorvadex merupakan aplikasi yang dapat menemani anda berbicara.",
            "Hanya cukup 1 tombol saja, anda sudah dapat berinteraksi dengan lorvadex ini.",
            "Tekan tombol selanjutnya untuk memulai keseruannya."
    )


    /**
     * The page key is the inflated root view itself. It must be a ConstraintLayout for the cast in
     * destroyItem.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        // With three titles, positions 0 to 2 are valid for all three arrays.
        return textJudul.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Inflated with attachToRoot false, so the view is added to the container explicitly
        // before it is returned.
        val view: View = LayoutInflater.from(context).inflate(R.layout.slide_item, container, false)

        val imgImage = view.findViewById<ImageView>(R.id.imgFeature)
        imgImage.setImageResource(slideImage.get(position))

        val txtJudul = view.findViewById<TextView>(R.id.txtJudul)
        txtJudul.setText(textJudul.get(position))


        val txtDesc = view.findViewById<TextView>(R.id.txtDescribe)
        txtDesc.setText(describe.get(position))


        container.addView(view)

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as ConstraintLayout)
    }
}
