/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase, which can't be had here: one tree
 * kept in memory for the process, with no server behind it. A node is a TreeMap, so children come
 * in key order as Firebase gives them; listeners are called at once on the writing thread.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final Map<String, List<ChildEventListener>> listeners = new HashMap<>();
    private long lastPushTime;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** A key that sorts after every key pushed before it. */
    synchronized String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return String.format("-%013d", lastPushTime);
    }

    synchronized void addListener(String path, ChildEventListener listener) {
        listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
        tellAdded(path, listener, new ArrayList<>());
    }

    synchronized void removeListener(String path, ChildEventListener listener) {
        listeners.getOrDefault(path, new ArrayList<>()).remove(listener);
    }

    synchronized void write(String path, Object value) {
        Map<String, List<String>> before = new HashMap<>();
        for (String listened : listeners.keySet()) {
            TreeMap<String, Object> node = node(listened);
            before.put(listened, node == null ? new ArrayList<>() : new ArrayList<>(node.keySet()));
        }
        TreeMap<String, Object> parent = root;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = parent.get(keys[i]);
            if (!(child instanceof TreeMap)) {
                child = new TreeMap<String, Object>();
                parent.put(keys[i], child);
            }
            parent = cast(child);
        }
        parent.put(keys[keys.length - 1], copy(value));
        for (Map.Entry<String, List<String>> entry : before.entrySet()) {
            for (ChildEventListener listener : new ArrayList<>(listeners.get(entry.getKey()))) {
                tellAdded(entry.getKey(), listener, entry.getValue());
            }
        }
    }

    /** Calls onChildAdded for each child of path that is not in known. */
    private void tellAdded(String path, ChildEventListener listener, List<String> known) {
        TreeMap<String, Object> node = node(path);
        if (node == null) {
            return;
        }
        String previous = null;
        for (Map.Entry<String, Object> child : new TreeMap<>(node).entrySet()) {
            if (!known.contains(child.getKey())) {
                listener.onChildAdded(new DataSnapshot(child.getKey(), copy(child.getValue())), previous);
            }
            previous = child.getKey();
        }
    }

    private TreeMap<String, Object> node(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = ((TreeMap<?, ?>) node).get(key);
        }
        return node instanceof TreeMap ? cast(node) : null;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> cast(Object node) {
        return (TreeMap<String, Object>) node;
    }

    /** Maps become TreeMaps, copied all the way down, so no caller shares a node with the tree. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            node.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return node;
    }
}
