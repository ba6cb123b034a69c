/*
 * Stand-in for the chat database client's value listener (see Firebase).
 */
package com.firebase.client;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(FirebaseError error);
}
