/*
 * Wraps an ArrayList as a List that is also a DataSetObservable. Each mutating List method first
 * delegates to the backing list, then calls notifyChanged, so every registered DataSetObserver
 * gets onChanged. Read-only methods delegate without notifying. Observers attach through the
 * inherited registerObserver, and their callbacks run synchronously on whichever thread made the
 * change.
 */
package com.privetix.android.data;

import android.database.DataSetObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An Observable wrapper for Lists. You can add observers to this list
 * and will be notified when the data in the List has changed.
 *
 * 用来在某一列表被刷新时通知它的观察者
 */
public class ObservableList<E> extends DataSetObservable implements List<E> {

    /**
     * Backing store for all elements; the wrapper keeps no element state of its own.
     */
    private List<E> mValues = new ArrayList<E>();

    @Override
    public void add(int location, E object) {
        // The notification follows the delegate call, so an IndexOutOfBoundsException from a bad
        // location skips notifyChanged and observers hear nothing.
        mValues.add(location, object);
        notifyChanged();
    }

    @Override
    public boolean add(E object) {
        boolean retval =  mValues.add(object);
        notifyChanged();
        return retval;
    }

    @Override
    public boolean addAll(int location, Collection<? extends E> collection) {
        boolean retval = mValues.addAll(location, collection);
        notifyChanged();
        return retval;
    }

    @Override
    public void clear() {
        mValues.clear();
        notifyChanged();
    }

    @Override
    public boolean equals(Object object) {
        // Compares the backing list with the argument, so this wrapper equals any List holding the
        // same elements in the same order; hashCode agrees for the same reason.
        return mValues.equals(object);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    @Override
    public int indexOf(Object object) {
        return mValues.indexOf(object);
    }

    @Override
    public Iterator<E> iterator() {
        // Iterators and views returned here reach the backing list directly; removing or setting
        // through them, or through subList, changes the data without any notification.
        return mValues.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return mValues.lastIndexOf(object);
    }

    @Override
    public ListIterator<E> listIterator() {
        return mValues.listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int location) {
        return mValues.listIterator(location);
    }

    @Override
    public E remove(int location) {
        E retval = mValues.remove(location);
        notifyChanged();
        return retval;
    }

    @Override
    public E set(int location, E object) {
        E retval = mValues.set(location, object);
        notifyChanged();
        return retval;
    }

    @Override
    public List<E> subList(int start, int end) {
        return mValues.subList(start, end);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        boolean retval = mValues.addAll(collection);
        notifyChanged();
        return retval;
    }

    @Override
    public boolean contains(Object object) {
        return mValues.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return mValues.containsAll(collection);
    }

    @Override
    public boolean isEmpty() {
        return mValues.isEmpty();
    }

    @Override
    public boolean remove(Object object) {
        // Notifies even when nothing matched and the result is false, so observers can get
        // onChanged with unchanged data; removeAll, retainAll and addAll of an empty collection
        // behave the same way.
        boolean retval = mValues.remove(object);
        notifyChanged();
        return retval;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean retval = mValues.removeAll(collection);
        notifyChanged();
        return retval;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean retval = mValues.retainAll(collection);
        notifyChanged();
        return retval;
    }

    @Override
    public Object[] toArray() {
        return mValues.toArray();
    }

    @Override
    public <T> T[] toArray(T[] contents) {
        return mValues.toArray(contents);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }

    @Override
    public E get(int location) {
        return mValues.get(location);
    }

    @Override
    public int size() {
        return mValues.size();
    }
}
