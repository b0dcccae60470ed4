// Stand-in for Realm's io.realm.RealmResults: the objects a query found, as a plain list.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> objects) {
        super(objects);
    }

    /** A sorted copy, by the fields in turn; nulls come first in ascending order. */
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        RealmResults<E> sorted = new RealmResults<>(this);
        Collections.sort(sorted, (a, b) -> {
            for (int i = 0; i < fieldNames.length; i++) {
                Comparable<Object> x = (Comparable<Object>) RealmQuery.value(a, fieldNames[i]);
                Object y = RealmQuery.value(b, fieldNames[i]);
                int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                if (c != 0) {
                    return sortOrders[i] == Sort.DESCENDING ? -c : c;
                }
            }
            return 0;
        });
        return sorted;
    }
}
