// Part of the Cloud Firestore stand-in (not served): stores values as the service returns them.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Values {
    private Values() {
    }

    // A deep copy with the service's types: whole numbers as Long, decimals as Double,
    // lists as ArrayList, maps as HashMap, dates as Timestamp.
    static Object copy(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double
                || v instanceof Timestamp || v instanceof DocumentReference) return v;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof FieldValue) return ((FieldValue) v).applyTo(null);
        if (v instanceof Map) return copyMap((Map<?, ?>) v);
        if (v instanceof Collection) return copyList((Collection<?>) v);
        // A plain Java object ends here and is refused, while the real client maps a bean's
        // properties to fields.
        throw new IllegalArgumentException("Invalid data. Unsupported type: " + v.getClass().getName());
    }

    static HashMap<String, Object> copyMap(Map<?, ?> map) {
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) copy.put(String.valueOf(e.getKey()), copy(e.getValue()));
        return copy;
    }

    static ArrayList<Object> copyList(Collection<?> list) {
        ArrayList<Object> copy = new ArrayList<>();
        for (Object e : list) copy.add(copy(e));
        return copy;
    }

    // The value to store when `value` is written over `old`; a merge goes down into maps.
    static Object write(Object value, Object old, boolean merge) {
        if (value instanceof FieldValue) return ((FieldValue) value).applyTo(old);
        if (merge && value instanceof Map && old instanceof Map) {
            HashMap<String, Object> merged = copyMap((Map<?, ?>) old);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(e.getKey());
                merged.put(key, write(e.getValue(), merged.get(key), true));
            }
            return merged;
        }
        return copy(value);
    }

    static boolean contains(List<?> list, Object value) {
        for (Object e : list) {
            if (compare(e, value) == 0) return true;
        }
        return false;
    }

    // The service's order across types: null, booleans, numbers, timestamps, strings,
    // references, arrays, maps.
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 5;
        if (v instanceof List) return 6;
        return 7;
    }

    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                // Double.compare puts NaN above every number, while the service sorts NaN before
                // all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5:
                return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 6:
                List<?> la = (List<?>) a, lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            default:
                // Maps are ordered by their text here, while the service compares them key by key.
                return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
        }
    }
}
