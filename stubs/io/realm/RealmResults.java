// Stand-in for Realm's Java API, in-memory, because the native core doesn't load on the JVM.
package io.realm;

import java.util.*;

public class RealmResults<E> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) { this.items = items; }

    @Override public E get(int index) { return items.get(index); }

    @Override public int size() { return items.size(); }

    public E first() { return items.get(0); }

    public E last() { return items.get(items.size() - 1); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String field, Sort sortOrder) {
        Comparator<E> c = Comparator.comparing(o -> (Comparable) Realm.value(o, field), Comparator.nullsFirst(Comparator.naturalOrder()));
        List<E> sorted = new ArrayList<>(items);
        sorted.sort(sortOrder == Sort.DESCENDING ? c.reversed() : c);
        return new RealmResults<>(sorted);
    }

    /**
     * No write transaction is needed here; Realm throws IllegalStateException outside one.
     */
    public boolean deleteAllFromRealm() {
        boolean removed = false;
        synchronized (Realm.STORE) {
            for (E e : items) {
                List<Object> table = Realm.STORE.get(e.getClass());
                if (table != null) removed |= table.removeIf(x -> x == e);
            }
        }
        return removed;
    }
}
