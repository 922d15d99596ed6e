/*
 * Shows a list of ListItemCommon entries in a RecyclerView, one item_movie row each, filling in
 * rating, year and title and loading the cover image with Glide. onCreateViewHolder inflates a row
 * and MyViewHolder looks up its views once; onBindViewHolder hands each position to bindViews.
 * Tapping a row calls back into the owning ShowsListFragment with the bound position. getItemCount
 * reads the size of listItems, so changes to that list only show after the usual adapter
 * notifications.
 */
package com.jalvoria.watchout.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jalvoria.watchout.R
import com.jalvoria.watchout.fragments.shows.ShowsListFragment
import com.jalvoria.watchout.models.ListItemCommon

class ShowsListAdapter (val ctx: Context, internal var listItems: ArrayList<ListItemCommon>, var showsListFragment: ShowsListFragment)
    : RecyclerView.Adapter<ShowsListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Passing parent with attachToRoot false gives the row layout params sized for the
        // RecyclerView, while leaving it to the RecyclerView to attach the row.
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_movie, parent, false)

        return MyViewHolder(itemView)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        bindViews(holder, position)
    }

    private fun bindViews(holder: MyViewHolder, position: Int) {

        holder.txtRating.text = listItems[position].rating
        holder.txtYear.text = listItems[position].year
        holder.txtTitle.text = listItems[position].title

        // An item with image text hides its title and shows the cover; an item with no image text
        // keeps the title visible over an empty cover.
        if (listItems[position].image != "") {

            holder.txtTitle.visibility = View.GONE
            // dontTransform stops Glide from cropping or scaling the bitmap, and the placeholder
            // stays until the load finishes.
            Glide.with(ctx).load(listItems[position].image)
                    .dontTransform().placeholder(R.drawable.bg_placeholder)
                    .into(holder.imgCover)
        }
        else {
            // Holders are recycled, so a row may still carry GONE and the cover from an earlier
            // item. Visibility is reset explicitly and the cover cleared.
            holder.txtTitle.visibility = View.VISIBLE
            Glide.clear(holder.imgCover)
        }

        // Each bind sets a new listener that replaces the old one, so a recycled row opens the
        // item it shows now.
        holder.rlMain.setOnClickListener {
            showsListFragment.openDetailsPage(position)
        }
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    /**
     * Views are looked up once per inflated row, so binding does not repeat findViewById.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var rlMain: RelativeLayout = itemView.findViewById(R.id.rlMain)
        var imgCover: ImageView = itemView.findViewById(R.id.imgCover)
        var txtRating: TextView = itemView.findViewById(R.id.txtRating)
        var txtYear: TextView = itemView.findViewById(R.id.txtYear)
        var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
    }

}
