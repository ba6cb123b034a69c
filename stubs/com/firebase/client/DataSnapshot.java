/*
 * Stand-in for the chat database client's snapshot: the data at one place of the in-memory tree
 * (see Firebase).
 */
package com.firebase.client;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The data as an object of the class, its fields filled by name.
     */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : Firebase.MAPPER.convertValue(value, valueType);
    }
}
