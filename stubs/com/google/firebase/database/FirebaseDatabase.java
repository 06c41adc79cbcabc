// Stand-in for the Firebase Realtime Database SDK, which no registry here serves. The app reads
// its databases through com.firebase.client; of this class it takes only the instance.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }
}
