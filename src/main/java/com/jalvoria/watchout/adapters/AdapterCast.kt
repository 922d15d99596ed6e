/*
 * Binds each cast member's name, character and photo into an item_cast row, and hands a tap on the
 * row back to the owning details fragment through openIMDbCast(position). The fragment must match
 * type: "movie" needs a MovieDetailsFragment and any other value a ShowDetailsFragment, otherwise
 * the cast in the click handler throws ClassCastException. castList is read by position at bind
 * time and by size in getItemCount, so changes to it must be followed by a notify call.
 */
package com.jalvoria.watchout.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jalvoria.watchout.R
import com.jalvoria.watchout.fragments.movies.MovieDetailsFragment
import com.jalvoria.watchout.fragments.shows.ShowDetailsFragment
import com.jalvoria.watchout.models.ModelCast

/**
 * Cast rows of a details page; type is "movie" or "show", the kind of page that fragment is.
 */
class AdapterCast(val ctx: Context, internal var castList: ArrayList<ModelCast>, val type: String, val fragment: Fragment)
    : RecyclerView.Adapter<AdapterCast.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cast, parent, false)

        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.txtName.text = castList[position].name
        holder.txtCharacter.text = castList[position].character

        // Rows are recycled, so an entry without an image clears the view's pending load and old
        // photo instead of keeping the previous person's picture.
        if (castList[position].image != "") {
            Glide.with(ctx).load(castList[position].image)
                    .dontTransform().placeholder(R.drawable.bg_placeholder)
                    .into(holder.imgCover)
        } else {
            Glide.clear(holder.imgCover)
        }

        // The listener captures the position at bind time, so the index passed to openIMDbCast is
        // the row's place in castList when it was last bound.
        holder.itemView.setOnClickListener {
            if (type == "movie") {
                (fragment as MovieDetailsFragment).openIMDbCast(position)
            } else {
                (fragment as ShowDetailsFragment).openIMDbCast(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return castList.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var imgCover: ImageView = itemView.findViewById(R.id.imgCover)
        var txtName: TextView = itemView.findViewById(R.id.txtName)
        var txtCharacter: TextView = itemView.findViewById(R.id.txtCharacter)
    }

}
