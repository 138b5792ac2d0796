// Stand-in for Firebase Storage's FirebaseStorage: files kept under <filesDir>/storage/ of the
// default FirebaseApp's context (see StorageReference).
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
