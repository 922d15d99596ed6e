package com.jalvoria.watchout.callbacks;

import com.google.gson.JsonObject;
import com.jalvoria.watchout.models.ModelSeason;

import java.util.ArrayList;

public interface OnSeasonsEpisodeListener {
    /**
     * Passes parsed seasons together with the raw next_episode JsonObject.
     */
    void onSeasonsList(ArrayList<ModelSeason> seasons, JsonObject nextEpisode);

    void onError(String message);
}
