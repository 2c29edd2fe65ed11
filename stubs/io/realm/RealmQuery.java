// Stand-in for Realm's Java API, in-memory, because the native core doesn't load on the JVM.
package io.realm;

import java.util.*;
import java.util.function.Predicate;

/**
 * Keeps conditions in AND-groups separated by or() and tests the stored objects against them only
 * when findAll runs. The matches are gathered once into a new list, unlike Realm's RealmResults,
 * which are live and update as the data changes.
 */
public class RealmQuery<E> {
    private final Class<?> clazz;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>(List.of(new ArrayList<>()));

    RealmQuery(Class<?> clazz) { this.clazz = clazz; }

    private RealmQuery<E> add(Predicate<Object> p) {
        groups.get(groups.size() - 1).add(p);
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) { return add(o -> Objects.equals(Realm.value(o, field), value)); }

    public RealmQuery<E> equalTo(String field, Integer value) { return add(o -> Objects.equals(Realm.value(o, field), value)); }

    public RealmQuery<E> contains(String field, String value) {
        return add(o -> { Object v = Realm.value(o, field); return v != null && ((String) v).contains(value); });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    private boolean matches(Object o) {
        if (groups.size() == 1 && groups.get(0).isEmpty()) return true;
        for (List<Predicate<Object>> g : groups) {
            if (!g.isEmpty() && g.stream().allMatch(p -> p.test(o))) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> out = new ArrayList<>();
        synchronized (Realm.STORE) {
            for (Object o : Realm.STORE.getOrDefault(clazz, List.of())) if (matches(o)) out.add((E) o);
        }
        return new RealmResults<>(out);
    }

    public E findFirst() {
        RealmResults<E> r = findAll();
        return r.isEmpty() ? null : r.get(0);
    }
}
