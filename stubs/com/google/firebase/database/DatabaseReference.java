// Stand-in for Firebase Realtime Database (not the real SDK): a location in the shared tree.
// Writes are carried out at once; their Tasks are already complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(Repo repo, String path) {
        super(repo, path, null, null, null, 0, false);
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(repo, Repo.join(path, childPath));
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(repo.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        repo.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    /** Keys may be paths ("Users/x/SU/y") relative to this location; a null value deletes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet())
            writes.put(Repo.join(path, e.getKey()), e.getValue());
        repo.write(writes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(repo, path);
    }
}
