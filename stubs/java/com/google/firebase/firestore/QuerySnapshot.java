// Stand-in for Firebase Firestore (a server): in-memory document store for this app's tests and runs.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;
    private final List<DocumentChange> changes = new ArrayList<>();

    /**
     * Changes from the previous result, in the order they apply one after another to a copy of
     * it: removals first, then additions and modifications by their new index.
     */
    QuerySnapshot(List<QueryDocumentSnapshot> documents, List<QueryDocumentSnapshot> previous) {
        this.documents = documents;
        List<QueryDocumentSnapshot> list = new ArrayList<>(previous);
        for (int i = 0; i < list.size(); ) {
            if (indexOf(documents, list.get(i).getId()) < 0) {
                changes.add(new DocumentChange(list.remove(i), DocumentChange.Type.REMOVED, i, -1));
            } else i++;
        }
        for (int i = 0; i < documents.size(); i++) {
            QueryDocumentSnapshot d = documents.get(i);
            int j = indexOf(list, d.getId());
            if (j < 0) {
                changes.add(new DocumentChange(d, DocumentChange.Type.ADDED, -1, i));
            } else if (j != i || !list.get(j).data.equals(d.data)) {
                list.remove(j);
                changes.add(new DocumentChange(d, DocumentChange.Type.MODIFIED, j, i));
            } else continue;
            list.add(i, d);
        }
    }

    private static int indexOf(List<QueryDocumentSnapshot> list, String id) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).getId().equals(id)) return i;
        return -1;
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }




    public List<DocumentChange> getDocumentChanges(MetadataChanges metadataChanges) {
        return changes;
    }
}
