// Stand-in for Realm's io.realm.RealmQuery: narrows the objects of one class condition by
// condition. Field names may be dotted paths through links; a null link gives a null value.
package io.realm;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean test(Object value);
    }

    private final List<E> objects;
    private boolean negate;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        return filter(fieldName, v -> Arrays.asList(values).contains(v));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return filter(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return filter(fieldName, v -> v != null);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return filter(fieldName, v -> v != null && ((String) v).contains(value));
    }

    /** Negates the next condition. */
    public RealmQuery<E> not() {
        negate = !negate;
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return filter(fieldName, v -> v != null && ((Date) v).getTime() < value.getTime());
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return filter(fieldName, v -> v != null && ((Date) v).getTime() > value.getTime());
    }

    /** The largest value of a numeric field, null when no object has one. */
    public Number max(String fieldName) {
        Number max = null;
        for (E object : objects) {
            Number v = (Number) value(object, fieldName);
            if (v != null && (max == null || v.doubleValue() > max.doubleValue())) {
                max = v;
            }
        }
        return max;
    }

    /**
     * Returns a copy of the remaining objects taken now, unlike Realm, whose RealmResults are live
     * and follow later writes.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(objects);
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    /**
     * Each condition removes non-matching objects from the query's list right away, unlike Realm,
     * which records conditions and runs the query when findAll is called.
     */
    private RealmQuery<E> filter(String fieldName, Condition condition) {
        boolean negated = negate;
        negate = false;
        for (Iterator<E> it = objects.iterator(); it.hasNext(); ) {
            if (condition.test(value(it.next(), fieldName)) == negated) {
                it.remove();
            }
        }
        return this;
    }

    /** The value at a dotted path of fields. */
    static Object value(Object object, String path) {
        for (String name : path.split("\\.")) {
            if (object == null) {
                return null;
            }
            try {
                Field field = object.getClass().getDeclaredField(name);
                field.setAccessible(true);
                object = field.get(object);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Invalid field: " + path, e);
            }
        }
        return object;
    }
}
