// Stand-in for Realm's Java API, in-memory, because the native core doesn't load on the JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.*;

public class Realm {
    static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    private static final Realm INSTANCE = new Realm();

    public interface Transaction { void execute(Realm realm); }

    public static Realm getDefaultInstance() { return INSTANCE; }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) { return new RealmQuery<>(clazz); }

    /**
     * Stores and returns the very object passed, unlike Realm, which returns a new managed copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (STORE) { STORE.computeIfAbsent(object.getClass(), k -> new ArrayList<>()).add(object); }
        return object;
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (STORE) { transaction.execute(this); }
    }

    public void deleteAll() {
        synchronized (STORE) { STORE.clear(); }
    }

    static Object value(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + o.getClass());
    }
}
