// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database),
// written for this project: no real server; one tree of values kept in this process, with value
// listeners called on the main thread as the real client calls them.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // beans <-> maps the way Firebase maps them: public getters, setters and fields; unknown keys ignored
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.PUBLIC_ONLY);

    // Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static long pushCount;

    // the whole tree; nodes are never changed once written (a write copies the maps along its path)
    private Object root;
    private final List<Listen> listens = new ArrayList<Listen>();
    // the app whose listeners these are: listeners live in the app's process, the data on the server
    private Application app;

    private static class Listen {
        final List<String> path;
        final ValueEventListener listener;

        Listen(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, segments(path));
    }

    // a newly started app (a new process; under Robolectric, each test's application) has no listeners yet
    private void forgetEndedApp() {
        Application current = ActivityThread.currentApplication();
        if (current != app) {
            listens.clear();
            app = current;
        }
    }

    void write(List<String> path, Object node) {
        List<Runnable> events = new ArrayList<Runnable>();
        synchronized (this) {
            forgetEndedApp();
            Object before = root;
            root = replace(root, path, 0, node);
            for (Listen listen : listens) {
                Object after = nodeAt(root, listen.path);
                if (!Objects.equals(nodeAt(before, listen.path), after)) {
                    events.add(event(listen, after, true));
                }
            }
        }
        for (Runnable event : events) {
            deliver(event);
        }
    }

    void listen(List<String> path, ValueEventListener listener, boolean keep) {
        Runnable event;
        synchronized (this) {
            forgetEndedApp();
            Listen listen = new Listen(path, listener);
            if (keep) {
                listens.add(listen);
            }
            event = event(listen, nodeAt(root, path), keep);
        }
        deliver(event);
    }

    // the listener stops where it was added at this path
    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        for (int i = listens.size() - 1; i >= 0; i--) {
            Listen listen = listens.get(i);
            if (listen.listener == listener && listen.path.equals(path)) {
                listens.remove(i);
            }
        }
    }

    private Runnable event(final Listen listen, final Object node, final boolean onlyWhileListening) {
        final DataSnapshot snapshot = new DataSnapshot(listen.path.isEmpty() ? null : listen.path.get(listen.path.size() - 1), node);
        return new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (onlyWhileListening && !listens.contains(listen)) {
                        return;
                    }
                }
                listen.listener.onDataChange(snapshot);
            }
        };
    }

    // as the real client does, events are posted to the main thread, never run inside the call
    // that caused them (code may listen before it has found the views its listener fills)
    static void deliver(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    private static Object replace(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof TreeMap
                ? new TreeMap<String, Object>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        String key = path.get(index);
        Object child = replace(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map) node).get(key) : null;
        }
        return node;
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<String>();
        for (String segment : path.split("/")) {
            if (segment.length() > 0) {
                segments.add(segment);
            }
        }
        return segments;
    }

    // what setValue stores: String, Long, Double, Boolean or a sorted map of children; null for nothing
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<?, ?> map;
        if (value instanceof Collection) {
            map = new TreeMap<String, Object>();
            int i = 0;
            for (Object item : (Collection) value) {
                ((Map<String, Object>) map).put(String.valueOf(i++), item);
            }
        } else if (value instanceof Map) {
            map = (Map) value;
        } else {
            map = MAPPER.convertValue(value, Map.class);
        }
        TreeMap<String, Object> node = new TreeMap<String, Object>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object child = toNode(entry.getValue());
            if (child != null) {
                node.put(String.valueOf(entry.getKey()), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    // what getValue answers: maps of children, or lists where the keys are mostly the indexes 0..n
    static Object toOutput(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = (Map<String, Object>) node;
        int max = -1;
        for (String key : children.keySet()) {
            Integer index = asInt(key);
            if (index == null || index < 0) {
                max = -1;
                break;
            }
            max = Math.max(max, index);
        }
        if (max >= 0 && max < 2 * children.size()) {
            List<Object> list = new ArrayList<Object>(Arrays.asList(new Object[max + 1]));
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                list.set(Integer.parseInt(entry.getKey()), toOutput(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new java.util.LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            map.put(entry.getKey(), toOutput(entry.getValue()));
        }
        return map;
    }

    private static Integer asInt(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // as Firebase's push keys, they sort in the order they were made (and are not integer keys)
    static synchronized String nextPushId() {
        return String.format("-K%018d", ++pushCount);
    }
}
