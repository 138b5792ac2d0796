// Stand-in for Firebase Realtime Database (not the real SDK). The stand-in has no access rules,
// so no listener is ever cancelled with one; the type is here for the listeners' signatures.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
