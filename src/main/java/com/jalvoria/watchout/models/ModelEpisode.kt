/*
 * Carries one episode's ids, title, overview, rating, air date and runtime as strings.
 */
package com.jalvoria.watchout.models

class ModelEpisode(
    var ids:String,
    var title:String,
    var overview:String,
    var rating:String,
    var first_aired:String,
    var runtime:String
)
