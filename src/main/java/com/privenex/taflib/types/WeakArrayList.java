package com.privenex.taflib.types;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list that holds its items weakly, so a listener list does not keep its listeners alive.
 * Iteration runs over a snapshot of the items still alive, so items may be removed meanwhile.
 */
public class WeakArrayList<T> implements Iterable<T> {
    private final List<WeakReference<T>> mItems = new ArrayList<>();

    public synchronized boolean add(T item) {
        return mItems.add(new WeakReference<>(item));
    }

    /**
     * Adds the item unless it is already there.
     */
    public synchronized boolean addUnique(T item) {
        if( contains(item) ) return false;
        return add(item);
    }

    private boolean contains(T item) {
        for (WeakReference<T> ref : mItems) {
            if( ref.get() == item ) return true;
        }
        return false;
    }

    public synchronized boolean remove(T item) {
        boolean removed = false;
        for (Iterator<WeakReference<T>> it = mItems.iterator(); it.hasNext(); ) {
            T value = it.next().get();
            if( value == null || value == item ){
                it.remove();
                removed |= value != null;
            }
        }
        return removed;
    }

    public synchronized void clear() {
        mItems.clear();
    }

    public synchronized int size() {
        return snapshot().size();
    }

    private List<T> snapshot() {
        List<T> items = new ArrayList<>();
        for (WeakReference<T> ref : mItems) {
            T value = ref.get();
            if( value != null ) items.add(value);
        }
        return items;
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return snapshot().iterator();
    }
}
