// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database),
// written for this project: an immutable view of a node of the in-process tree (no real server).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    // a String, Long, Double, Boolean, a sorted Map of the children, or null; never changed after a write
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return FirebaseDatabase.toOutput(node);
    }

    public <T> T getValue(Class<T> valueType) {
        Object value = getValue();
        return value == null ? null : FirebaseDatabase.MAPPER.convertValue(value, valueType);
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.segments(path);
        return new DataSnapshot(segments.get(segments.size() - 1), FirebaseDatabase.nodeAt(node, segments));
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
