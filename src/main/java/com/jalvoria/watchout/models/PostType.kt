/*
 * Pairs a type string with a page string, both mutable.
 */
package com.jalvoria.watchout.models

class PostType(
    var type: String,
    var page: String
)
