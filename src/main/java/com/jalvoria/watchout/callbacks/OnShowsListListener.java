/*
 * Callback like the movie listener but for shows: search and trending lists arrive separately,
 * errors as text.
 */
package com.jalvoria.watchout.callbacks;

import com.jalvoria.watchout.models.ListItemCommon;

import java.util.ArrayList;

public interface OnShowsListListener {
    void onShowsSearchList(ArrayList<ListItemCommon> shows);
    void onTrendingShowsList(ArrayList<ListItemCommon> trendingShows);
    void onError(String message);
}
