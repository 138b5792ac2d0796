// Stand-in for Firebase Realtime Database (not the real SDK): thrown when a value can't be
// converted, or the starting JSON file can't be read.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
