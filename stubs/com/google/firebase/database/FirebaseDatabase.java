// Stand-in for Firebase Realtime Database (not the real SDK): one tree of values per process,
// kept in memory. The first getInstance() loads the starting content from the JSON file (the
// shape of a Firebase JSON export) named by the system property "firebase.database.json", or
// starts empty. reset() drops the instance (tree, listeners, onDisconnect writes) so that the
// next getInstance() starts anew: tests call it to get a clean database.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Repo repo = new Repo(System.getProperty("firebase.database.json"));

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public static synchronized void reset() {
        if (instance != null)
            instance.repo.close();
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    public void setPersistenceEnabled(boolean enabled) {
    }

    /** Stands for the device losing its connection: carries out the onDisconnect() writes. */
    public void goOffline() {
        repo.disconnect();
    }
}
