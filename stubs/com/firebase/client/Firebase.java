/*
 * Stand-in for the hosted chat database's client (its server can't be had here): one in-memory
 * tree shared by every Firebase reference in the process. Values are stored as plain maps, lists,
 * strings, numbers and booleans; listeners are called on the main looper, as the client does.
 */
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class Firebase {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final Map<String, Object> ROOT = new TreeMap<>();
    private static final Map<String, List<ChildEventListener>> CHILD_LISTENERS = new TreeMap<>();
    private static final AtomicLong PUSHES = new AtomicLong();

    private final String path;

    /**
     * The root of the tree; there is one tree whatever the address.
     */
    public Firebase(String url) {
        this(url, "");
    }

    private Firebase(String url, String path) {
        this.path = path;
    }

    public static void setAndroidContext(Context context) {
    }

    public Firebase child(String name) {
        return new Firebase(null, path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * A child with a new key; keys sort in the order they were made.
     */
    public Firebase push() {
        return child(String.format("-%013d%06d", System.currentTimeMillis(), PUSHES.incrementAndGet() % 1000000));
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Writes the value (an object's fields, a map, a text, a number, a boolean, or null to remove)
     * and tells the child listeners of every node above it.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        Object tree = value == null ? null : MAPPER.convertValue(value, Object.class);
        List<Runnable> events = new ArrayList<>();
        synchronized (ROOT) {
            String[] names = path.split("/");
            Map<String, Object> node = ROOT;
            String parent = "";
            for (int i = 0; i < names.length; i++) {
                Object before = node.get(names[i]);
                final boolean added = before == null;
                if (i == names.length - 1) {
                    if (tree == null) node.remove(names[i]);
                    else node.put(names[i], tree);
                } else if (!(before instanceof Map)) {
                    if (tree == null) break;
                    node.put(names[i], new TreeMap<String, Object>());
                }
                final Object now = node.get(names[i]);
                final String name = names[i];
                List<ChildEventListener> listeners = CHILD_LISTENERS.get(parent);
                if (listeners != null) {
                    final DataSnapshot snapshot = new DataSnapshot(copy(now));
                    for (final ChildEventListener listener : listeners) {
                        if (now == null) {
                            if (!added) events.add(() -> listener.onChildRemoved(snapshot));
                        } else if (added) {
                            events.add(() -> listener.onChildAdded(snapshot, null));
                        } else {
                            events.add(() -> listener.onChildChanged(snapshot, null));
                        }
                    }
                }
                if (now == null || i == names.length - 1) break;
                node = (Map<String, Object>) now;
                parent = parent.isEmpty() ? name : parent + "/" + name;
            }
        }
        for (Runnable event : events) post(event);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(copy(read()));
        post(() -> listener.onDataChange(snapshot));
    }

    /**
     * Tells the listener of every child there now, then of every child added, changed or removed.
     */
    @SuppressWarnings("unchecked")
    public void addChildEventListener(final ChildEventListener listener) {
        synchronized (ROOT) {
            Object node = read();
            if (node instanceof Map) {
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                    final DataSnapshot snapshot = new DataSnapshot(copy(entry.getValue()));
                    post(() -> listener.onChildAdded(snapshot, null));
                }
            }
            List<ChildEventListener> listeners = CHILD_LISTENERS.get(path);
            if (listeners == null) CHILD_LISTENERS.put(path, listeners = new ArrayList<>());
            listeners.add(listener);
        }
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (ROOT) {
            List<ChildEventListener> listeners = CHILD_LISTENERS.get(path);
            if (listeners != null) listeners.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private Object read() {
        synchronized (ROOT) {
            Object node = ROOT;
            for (String name : path.split("/")) {
                if (!(node instanceof Map)) return null;
                node = ((Map<String, Object>) node).get(name);
            }
            return node;
        }
    }

    private static Object copy(Object tree) {
        return tree == null ? null : MAPPER.convertValue(tree, Object.class);
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
