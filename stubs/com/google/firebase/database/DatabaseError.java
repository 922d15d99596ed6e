/*
 * Stand-in for Firebase Realtime Database's DatabaseError, which can't be had here. The in-memory
 * stand-in never cancels a listener, so none is made.
 */
package com.google.firebase.database;

public class DatabaseError {
}
