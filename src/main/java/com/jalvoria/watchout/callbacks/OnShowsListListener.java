package com.jalvoria.watchout.callbacks;

import com.jalvoria.watchout.models.ListItemCommon;

import java.util.ArrayList;

/**
 * Shows also use ListItemCommon, with search and trending in separate callbacks.
 */
public interface OnShowsListListener {
    void onSearchMoviesList(ArrayList<ListItemCommon> movies);
    void onTrendingMoviesList(ArrayList<ListItemCommon> trendingMovies);
    void onError(String message);
}
