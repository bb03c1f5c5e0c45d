// Stand-in for Firebase Firestore (a server): in-memory document store for this app's tests and runs.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters = new ArrayList<>(); // {field, List of accepted values}
    private final List<Object[]> orders = new ArrayList<>(); // {field, Direction}
    private long limit = -1;
    private boolean fromEnd;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query with(Object[] filter, Object[] order, long limit, boolean fromEnd) {
        Query q = new Query(db, path);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        if (filter != null) q.filters.add(filter);
        if (order != null) q.orders.add(order);
        q.limit = limit;
        q.fromEnd = fromEnd;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return whereIn(field, Collections.singletonList(value));
    }

    /**
     * An empty list is accepted here and matches no document; Firestore rejects an empty whereIn
     * list with IllegalArgumentException.
     */
    public Query whereIn(String field, List<? extends Object> values) {
        List<Object> accepted = new ArrayList<>();
        for (Object v : values) accepted.add(FirebaseFirestore.copy(v));
        return with(new Object[]{field, accepted}, null, limit, fromEnd);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        return with(null, new Object[]{field, direction}, limit, fromEnd);
    }

    /**
     * Zero is accepted here and yields no documents, and a negative value removes the limit;
     * Firestore throws IllegalArgumentException for any limit that is not positive.
     */
    public Query limit(long limit) {
        return with(null, null, limit, false);
    }

    /**
     * Without any orderBy this still runs here, sorted by document id; Firestore refuses a
     * limitToLast query that has no orderBy.
     */
    public Query limitToLast(long limit) {
        return with(null, null, limit, true);
    }

    /** The matching documents in query order, computed from the store as it is now. */
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : db.docs(path).entrySet()) {
            Map<String, Object> data = e.getValue();
            boolean ok = true;
            for (Object[] f : filters) {
                boolean any = false;
                if (data.containsKey(f[0])) {
                    for (Object v : (List<?>) f[1]) any |= FirebaseFirestore.compare(data.get(f[0]), v) == 0;
                }
                ok &= any;
            }
            for (Object[] o : orders) ok &= data.containsKey(o[0]);
            if (ok) out.add(new QueryDocumentSnapshot(e.getKey(), data));
        }
        Collections.sort(out, (a, b) -> {
            int sign = 1;
            for (Object[] o : orders) {
                sign = o[1] == Direction.DESCENDING ? -1 : 1;
                int c = FirebaseFirestore.compare(a.get((String) o[0]), b.get((String) o[0]));
                if (c != 0) return sign * c;
            }
            return sign * a.getId().compareTo(b.getId());
        });
        if (limit >= 0 && out.size() > limit) {
            out = fromEnd ? out.subList(out.size() - (int) limit, out.size()) : out.subList(0, (int) limit);
        }
        return new ArrayList<>(out);
    }

    public Task<QuerySnapshot> get() {
        Exception refused = db.refusal(path);
        return FirebaseFirestore.answer(refused == null ? new QuerySnapshot(run(), new ArrayList<>()) : null, refused);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(MetadataChanges.EXCLUDE, listener);
    }

    /** Sends the current result, then a new one whenever a write changes it, until removed. */
    public ListenerRegistration addSnapshotListener(MetadataChanges changes, EventListener<QuerySnapshot> listener) {
        // The MetadataChanges argument is ignored here, so INCLUDE brings no metadata-only events
        // as it would in Firestore.
        Watch w = new Watch(listener);
        db.watches.add(w);
        w.fire(true);
        return w;
    }

    class Watch implements ListenerRegistration {
        private final EventListener<QuerySnapshot> listener;
        private List<QueryDocumentSnapshot> last = new ArrayList<>();
        private boolean active = true;

        Watch(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        Query query() {
            return Query.this;
        }

        void fire(boolean first) {
            final FirebaseFirestoreException refused = db.refusal(path);
            // The watch stays registered after an error here and reports it again on each later
            // write to the collection; in Firestore a listener gets no further events after an
            // error.
            if (refused != null) {
                FirebaseFirestore.post(() -> {
                    if (active) listener.onEvent(null, refused);
                });
                return;
            }
            List<QueryDocumentSnapshot> now = run();
            final QuerySnapshot snapshot = new QuerySnapshot(now, last);
            if (!first && snapshot.getDocumentChanges(MetadataChanges.EXCLUDE).isEmpty()) return;
            last = now;
            FirebaseFirestore.post(() -> {
                if (active) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            active = false;
            db.watches.remove(this);
        }
    }
}
