/*
 * Describes one season's rating, episode count, title and overview plus its list of episodes.
 */
package com.jalvoria.watchout.models

import java.util.ArrayList

class ModelSeason(
    var Ids:String,
    var rating:String,
    var episode_count:String,
    var title:String,
    var overview:String,
    var modelEpisodes:ArrayList<ModelEpisode>

)
