/*
 * Reads a list of FlickrItem objects and a start index from its intent and shows them in a
 * ViewPager. The inline adapter makes one ImageView per page and has Picasso load that item's
 * thumbnail URL into it. The adapter keeps no views of its own: the container owns them, and each
 * view serves as its page's key object.
 */
package com.lorrizo.hurdlex.providers.tumblr.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorrizo.hurdlex.R
import com.lorrizo.hurdlex.providers.flickr.FlickrItem
import com.squareup.picasso.Picasso

/**
 * Pages through the images ImageAdapter hands over, starting at the tapped one.
 */
class TumblrPagerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tumblr_pager)

        // A missing extra gives an empty pager instead of a null list.
        val images = intent.getParcelableArrayListExtra<FlickrItem>(IMAGES) ?: arrayListOf()
        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            // instantiateItem returns the ImageView itself, so identity tells which view belongs
            // to which page.
            override fun isViewFromObject(view: View, `object`: Any) = view === `object`

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                // fit() waits until the new view has been measured, and centerInside() keeps the
                // whole image visible at its aspect ratio.
                Picasso.get().load(images[position].thumbUrl).fit().centerInside().into(imageView)
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Removes the same ImageView that instantiateItem returned for this page.
                container.removeView(`object` as View)
            }
        }
        // Set after the adapter so the index falls within a known count; ViewPager clamps an
        // out-of-range index, and a missing extra starts at 0.
        pager.currentItem = intent.getIntExtra(POSITION, 0)
    }

    companion object {
        const val IMAGES = "com.nostra13.example.universalimageloader.IMAGES"
        const val POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION"
    }
}
