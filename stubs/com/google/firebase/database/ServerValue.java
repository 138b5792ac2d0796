// Stand-in for Firebase Realtime Database (not the real SDK): TIMESTAMP, anywhere in a written
// value, is replaced by System.currentTimeMillis() when the write is carried out.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
