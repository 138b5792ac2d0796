// Stand-in for Firebase Realtime Database (not the real SDK): a location with an order, a range
// (startAt / endAt / equalTo, compared in that order) and a limit on the first or last N.
// Listeners added here get the query's filtered, sorted view (see Repo).
package com.google.firebase.database;

public class Query {
    final Repo repo;
    final String path;
    final String orderBy; // null: by key (default), Repo.KEY: orderByKey, else a child path
    final String start, end;
    final int limit; // 0: none
    final boolean last;

    Query(Repo repo, String path, String orderBy, String start, String end, int limit, boolean last) {
        this.repo = repo;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limit = limit;
        this.last = last;
    }

    public Query orderByKey() {
        return new Query(repo, path, Repo.KEY, start, end, limit, last);
    }

    public Query orderByChild(String childPath) {
        return new Query(repo, path, childPath, start, end, limit, last);
    }

    public Query startAt(String value) {
        return new Query(repo, path, orderBy, value, end, limit, last);
    }

    public Query endAt(String value) {
        return new Query(repo, path, orderBy, start, value, limit, last);
    }

    public Query equalTo(String value) {
        return new Query(repo, path, orderBy, value, value, limit, last);
    }

    public Query limitToFirst(int n) {
        return limit(n, false);
    }

    public Query limitToLast(int n) {
        return limit(n, true);
    }

    private Query limit(int n, boolean fromLast) {
        if (n <= 0)
            throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(repo, path, orderBy, start, end, n, fromLast);
    }

    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.once(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.unlisten(this, listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.unlisten(this, listener, true);
    }

    boolean isDefault() {
        return orderBy == null && start == null && end == null && limit == 0;
    }

    String spec() {
        return path + "|" + orderBy + "|" + start + "|" + end + "|" + limit + last;
    }
}
