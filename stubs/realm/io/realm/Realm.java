// Stand-in for Realm's io.realm.Realm (Realm's native core does not run on a JVM): all objects are
// kept in one file, default.realm in the app's files folder, by Java serialization. An instance
// reads the file when opened and again at beginTransaction; commitTransaction writes it back.
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    // One write transaction at a time across threads, as in Realm.
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static File file;

    private ArrayList<RealmObject> objects = read();

    public static void init(Context context) {
        file = new File(context.getFilesDir(), "default.realm");
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> found = new ArrayList<>();
        for (RealmObject object : objects) {
            if (object.getClass() == clazz) {
                found.add(clazz.cast(object));
            }
        }
        return new RealmQuery<>(found);
    }

    public void beginTransaction() {
        WRITE_LOCK.lock();
        objects = read();
    }

    public void commitTransaction() {
        try {
            // Written beside, then renamed over: readers never see a half-written file.
            File temp = new File(file.getPath() + ".tmp");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
                out.writeObject(objects);
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot replace " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            WRITE_LOCK.unlock();
        }
    }

    /** Replaces the stored object of the same class and id, else adds it. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Object id = RealmQuery.value(object, "id");
        for (int i = 0; i < objects.size(); i++) {
            RealmObject stored = objects.get(i);
            if (stored.getClass() == object.getClass() && Objects.equals(id, RealmQuery.value(stored, "id"))) {
                objects.set(i, object);
                return object;
            }
        }
        objects.add(object);
        return object;
    }

    public void close() {
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<RealmObject> read() {
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (ArrayList<RealmObject>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
