// Stand-in for Cloud Firestore's Query (not served): filters, order and limit over the in-memory store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final String collection;
    private final List<Predicate<Map<String, Object>>> filters;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;
    private final long limit;

    Query(String collection) {
        this(collection, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), -1);
    }

    private Query(String collection, List<Predicate<Map<String, Object>>> filters, List<String> orderFields,
                  List<Direction> orderDirections, long limit) {
        this.collection = collection;
        this.filters = filters;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
        this.limit = limit;
    }

    private Query with(Predicate<Map<String, Object>> filter, String orderField, Direction direction, long newLimit) {
        List<Predicate<Map<String, Object>>> f = new ArrayList<>(filters);
        List<String> of = new ArrayList<>(orderFields);
        List<Direction> od = new ArrayList<>(orderDirections);
        if (filter != null) f.add(filter);
        if (orderField != null) {
            of.add(orderField);
            od.add(direction);
        }
        return new Query(collection, f, of, od, newLimit);
    }

    @NonNull
    public Query whereEqualTo(@NonNull String field, Object value) {
        Object wanted = Values.copy(value);
        // Field names are looked up as plain top-level keys, so a dotted path such as "a.b" never
        // reaches a nested field as it does in the real client.
        return with(doc -> doc.containsKey(field) && Values.compare(doc.get(field), wanted) == 0, null, null, limit);
    }

    @NonNull
    public Query whereArrayContains(@NonNull String field, @NonNull Object value) {
        Object wanted = Values.copy(value);
        // Several array-contains filters can be chained here, while the real client throws on a
        // second one in the same query.
        return with(doc -> doc.get(field) instanceof List && Values.contains((List<?>) doc.get(field), wanted),
                null, null, limit);
    }

    @NonNull
    public Query orderBy(@NonNull String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    // A document without the ordered field is left out, as the service does.
    @NonNull
    public Query orderBy(@NonNull String field, @NonNull Direction direction) {
        return with(doc -> doc.containsKey(field), field, direction, limit);
    }

    @NonNull
    public Query limit(long limit) {
        // A negative limit means no limit here and zero gives an empty result, while the real
        // client throws IllegalArgumentException for any limit that is not positive.
        return with(null, null, null, limit);
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (FirebaseFirestore.STORE) {
            for (Map.Entry<String, Map<String, Object>> e : FirebaseFirestore.documents(collection).entrySet()) {
                boolean match = true;
                for (Predicate<Map<String, Object>> filter : filters) match &= filter.test(e.getValue());
                if (match) {
                    found.add(new QueryDocumentSnapshot(new DocumentReference(collection, e.getKey()),
                            Values.copyMap(e.getValue())));
                }
            }
        }
        // Sorted by each ordered field, then by document id in the last field's direction.
        Comparator<QueryDocumentSnapshot> order = (a, b) -> 0;
        for (int i = 0; i < orderFields.size(); i++) {
            String field = orderFields.get(i);
            Comparator<QueryDocumentSnapshot> byField = (a, b) -> Values.compare(a.get(field), b.get(field));
            order = order.thenComparing(orderDirections.get(i) == Direction.DESCENDING ? byField.reversed() : byField);
        }
        Comparator<QueryDocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
        boolean lastDescending = !orderDirections.isEmpty()
                && orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING;
        found.sort(order.thenComparing(lastDescending ? byId.reversed() : byId));
        if (limit >= 0 && found.size() > limit) found = new ArrayList<>(found.subList(0, (int) limit));
        return FirebaseFirestore.later(new QuerySnapshot(found), FirebaseFirestore.readFailure);
    }
}
