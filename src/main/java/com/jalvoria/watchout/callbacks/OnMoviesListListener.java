/*
 * Callback with separate methods for trending and search movie lists, plus an error message.
 */
package com.jalvoria.watchout.callbacks;

import com.jalvoria.watchout.models.ListItemCommon;

import java.util.ArrayList;

public interface OnMoviesListListener {
    void onTrendingMoviesList(ArrayList<ListItemCommon> trendingMovies);
    void onMoviesSearchList(ArrayList<ListItemCommon> movies);
    void onError(String message);
}
