/*
 * Groups one cast entry's identifier, character, actor name and image as strings.
 */
package com.jalvoria.watchout.models

class ModelCast(
    var IMDb: String,
    var character: String,
    var name: String,
    var image: String
)
