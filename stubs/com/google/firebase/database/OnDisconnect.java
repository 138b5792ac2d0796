// Stand-in for Firebase Realtime Database (not the real SDK): writes kept until the connection
// goes, which FirebaseDatabase.goOffline() stands for; then they are carried out in order.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    private final Repo repo;
    private final String path;

    OnDisconnect(Repo repo, String path) {
        this.repo = repo;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        repo.onDisconnect(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
