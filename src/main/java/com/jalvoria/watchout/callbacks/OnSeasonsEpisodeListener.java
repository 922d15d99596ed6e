package com.jalvoria.watchout.callbacks;

import com.google.gson.JsonObject;
import com.jalvoria.watchout.models.ModelSeason;

import java.util.ArrayList;

public interface OnSeasonsEpisodeListener {
    /**
     * Passes parsed seasons together with the raw Gson JsonObject response.
     */
    void onTrendingMoviesList(ArrayList<ModelSeason> modelSeas, JsonObject resp);

    void onError(String message);
}
