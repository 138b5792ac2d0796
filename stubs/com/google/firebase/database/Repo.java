// Stand-in for Firebase Realtime Database (not the real SDK): the tree, queries and listeners.
// The tree holds String, Long, Double, Boolean and maps (TreeMap in key order) and is never
// changed in place: a write builds new maps along its path, so snapshots stay as they were.
// After each write, every listener's view is worked out again and the differences are posted
// to the main looper as value or child events.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

final class Repo {
    static final String KEY = "$key";
    /** Keys that are 32-bit integers first, by value; then the others as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static final class Reg {
        final Query query;
        final Object listener;
        final boolean child;
        Object last; // the view last reported
        boolean removed;

        Reg(Query query, Object listener, boolean child) {
            this.query = query;
            this.listener = listener;
            this.child = child;
        }
    }

    private Object root;
    private final List<Reg> regs = new ArrayList<>();
    private final Map<String, Object> onDisconnect = new LinkedHashMap<>();
    private final Random random = new Random();
    private final int[] pushSuffix = new int[12];
    private long pushTime;

    Repo(String jsonFile) {
        if (jsonFile == null)
            return;
        try {
            String text = new String(Files.readAllBytes(Paths.get(jsonFile)), StandardCharsets.UTF_8);
            root = Mapper.toTree(fromJson(new JSONObject(text)), System.currentTimeMillis());
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Can't load " + jsonFile, e);
        }
    }

    private static Object fromJson(Object o) {
        if (o instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) o).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) o).opt(key)));
            }
            return map;
        }
        if (o instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) o).length(); i++)
                list.add(fromJson(((JSONArray) o).opt(i)));
            return list;
        }
        return o == JSONObject.NULL ? null : o;
    }

    // ---- paths and ordering

    static Integer intKey(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/"))
            if (!s.isEmpty()) out.add(s);
        return out;
    }

    /**
     * Segments are joined as given, so a key holding '.', '#', '$', '[' or ']' is accepted here,
     * while the SDK throws on such a path.
     */
    static String join(String base, String rel) {
        List<String> all = segments(base);
        all.addAll(segments(rel));
        return String.join("/", all);
    }

    static Object get(Object node, String path) {
        for (String s : segments(path))
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size())
            return value;
        if (value == null && !(node instanceof Map))
            return node; // nothing below a leaf to remove
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (node instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), e.getValue());
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map; // a parent left empty disappears
    }

    /** orderByChild's order: none, false, true, numbers, strings, objects. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }

    private static int compareValues(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0) return r;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int compareTo(Query q, Map.Entry<String, Object> e, String bound) {
        if (q.orderBy == null || KEY.equals(q.orderBy))
            return KEYS.compare(e.getKey(), bound);
        return compareValues(get(e.getValue(), q.orderBy), bound);
    }

    /** The query's children of node: sorted (ties by key), in range, limited. */
    @SuppressWarnings("unchecked")
    static LinkedHashMap<String, Object> children(Query q, Object node) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        if (!(node instanceof Map))
            return out;
        List<Map.Entry<String, Object>> es = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (q.orderBy != null && !KEY.equals(q.orderBy)) // stable: the tree's key order breaks ties
            es.sort((a, b) -> compareValues(get(a.getValue(), q.orderBy), get(b.getValue(), q.orderBy)));
        es.removeIf(e -> q.start != null && compareTo(q, e, q.start) < 0 || q.end != null && compareTo(q, e, q.end) > 0);
        if (q.limit > 0 && es.size() > q.limit)
            es = q.last ? es.subList(es.size() - q.limit, es.size()) : es.subList(0, q.limit);
        for (Map.Entry<String, Object> e : es)
            out.put(e.getKey(), e.getValue());
        return out;
    }

    private Object view(Query q, boolean child) {
        Object node = get(root, q.path);
        if (!child && q.isDefault())
            return node;
        LinkedHashMap<String, Object> list = children(q, node);
        return child || !list.isEmpty() ? list : null;
    }

    private static boolean same(Object a, Object b) {
        return Objects.equals(a, b) && (!(a instanceof LinkedHashMap)
                || new ArrayList<>(((Map<?, ?>) a).keySet()).equals(new ArrayList<>(((Map<?, ?>) b).keySet())));
    }

    // ---- writes

    synchronized void write(Map<String, Object> writes) {
        long now = System.currentTimeMillis();
        // Each entry is applied in turn, so when one path lies under another the later write
        // replaces part of the earlier one; the SDK's updateChildren instead rejects an update
        // whose paths overlap.
        for (Map.Entry<String, Object> e : writes.entrySet())
            root = put(root, segments(e.getKey()), 0, Mapper.toTree(e.getValue(), now));
        List<Runnable> events = new ArrayList<>();
        for (Reg r : regs) {
            Object v = view(r.query, r.child);
            if (r.child) diff(r, v, events);
            else if (!same(r.last, v)) valueEvent(r, v, events);
            r.last = v;
        }
        post(events);
    }

    synchronized void onDisconnect(String path, Object value) {
        onDisconnect.remove(path);
        onDisconnect.put(path, value);
    }

    synchronized void disconnect() {
        Map<String, Object> writes = new LinkedHashMap<>(onDisconnect);
        onDisconnect.clear();
        write(writes);
    }

    synchronized String pushKey() {
        long t = System.currentTimeMillis();
        if (t == pushTime) { // same millisecond: the suffix counts up
            int i = pushSuffix.length - 1;
            while (pushSuffix[i] == 63) pushSuffix[i--] = 0;
            pushSuffix[i]++;
        } else {
            pushTime = t;
            for (int i = 0; i < pushSuffix.length; i++) pushSuffix[i] = random.nextInt(64);
        }
        char[] key = new char[8 + pushSuffix.length];
        for (int i = 7; i >= 0; i--, t >>>= 6)
            key[i] = PUSH_CHARS.charAt((int) (t & 63));
        for (int i = 0; i < pushSuffix.length; i++)
            key[8 + i] = PUSH_CHARS.charAt(pushSuffix[i]);
        return new String(key);
    }

    // ---- listeners

    synchronized void listen(Query q, Object listener, boolean child) {
        Reg r = new Reg(q, listener, child);
        regs.add(r);
        List<Runnable> events = new ArrayList<>();
        Object v = view(q, child);
        if (child) diff(r, v, events);
        else valueEvent(r, v, events);
        r.last = v;
        post(events);
    }

    synchronized void once(Query q, ValueEventListener listener) {
        DataSnapshot s = new DataSnapshot(q.getRef(), view(q, false));
        post(List.of(() -> listener.onDataChange(s)));
    }

    /** Removes the listener from this query, or from every query at this location for a plain one. */
    synchronized void unlisten(Query q, Object listener, boolean child) {
        regs.removeIf(r -> r.listener == listener && r.child == child && r.query.path.equals(q.path)
                && (q.isDefault() || r.query.spec().equals(q.spec())) && (r.removed = true));
    }

    synchronized void close() {
        for (Reg r : regs) r.removed = true;
        regs.clear();
    }

    private static void valueEvent(Reg r, Object v, List<Runnable> events) {
        DataSnapshot s = new DataSnapshot(r.query.getRef(), v);
        events.add(() -> {
            if (!r.removed) ((ValueEventListener) r.listener).onDataChange(s);
        });
    }

    /** Child events from r.last to now, each with the key before it in the new order. */
    @SuppressWarnings("unchecked")
    private static void diff(Reg r, Object now, List<Runnable> events) {
        Map<String, Object> old = r.last == null ? new LinkedHashMap<>() : (Map<String, Object>) r.last;
        Map<String, Object> cur = (Map<String, Object>) now;
        ChildEventListener l = (ChildEventListener) r.listener;
        DatabaseReference ref = r.query.getRef();
        List<String> order = new ArrayList<>(old.keySet()); // what the listener has seen
        for (Map.Entry<String, Object> e : old.entrySet())
            if (!cur.containsKey(e.getKey())) {
                order.remove(e.getKey());
                DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                events.add(() -> { if (!r.removed) l.onChildRemoved(s); });
            }
        String prev = null;
        for (Map.Entry<String, Object> e : cur.entrySet()) {
            String key = e.getKey(), p = prev;
            prev = key;
            DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue());
            int at = p == null ? 0 : order.indexOf(p) + 1;
            if (!old.containsKey(key)) {
                order.add(at, key);
                events.add(() -> { if (!r.removed) l.onChildAdded(s, p); });
            } else if (!Objects.equals(old.get(key), e.getValue())) {
                events.add(() -> { if (!r.removed) l.onChildChanged(s, p); });
                if (order.indexOf(key) != at) { // only a changed child can change place
                    order.remove(key);
                    order.add(p == null ? 0 : order.indexOf(p) + 1, key);
                    events.add(() -> { if (!r.removed) l.onChildMoved(s, p); });
                }
            }
        }
    }

    private static void post(List<Runnable> events) {
        if (!events.isEmpty())
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Runnable e : events) e.run();
            });
    }
}
