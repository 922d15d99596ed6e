/*
 * Holds a message's sender, text, timestamp and title for Firebase Realtime Database.
 */
package com.jalvoria.watchout.models

import com.google.firebase.database.Exclude
import java.util.HashMap

class ModelMessage(
    var sender_id: String,
    var sender_name: String,
    var text: String,
    var timestamp: String,
    var title: String
){
    /**
     * Empty-string no-argument constructor lets Firebase build the object before filling fields
     * when reading.
     */
    constructor():this("","","","","")

    @Exclude
    fun toMap(): Map<String,String>{
        val map=HashMap<String,String>()
        map["sender_id"]=sender_id
        map["sender_name"]=sender_name
        map["text"]=text
        map["timestamp"]=timestamp
        map["title"]=title
        return map
    }
}
