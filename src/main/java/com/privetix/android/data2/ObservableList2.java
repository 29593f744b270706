/*
 * Wraps an ArrayList as a List that is also a DataSetObservable. It calls notifyChanged after each
 * mutating List method, so registered observers hear about every change, while reads go straight
 * to the backing list. Observers are notified even when a call changes nothing, and changes made
 * through iterators or subList views are not announced.
 */
package com.privetix.android.data2;

import android.database.DataSetObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ObservableList2<E> extends DataSetObservable implements List<E> {

    /**
     * Backing store for every List call, created in the constructor.
     */
    private List<E> items = null;

    public ObservableList2() {
        items = new ArrayList<E>();
    }

    @Override
    public void add(int arg0, E arg1) {
        // If add throws, for example on a bad index, notifyChanged is never reached, so observers
        // only hear about calls that returned normally.
        items.add(arg0, arg1);
        notifyChanged();
    }

    @Override
    public boolean add(E arg0) {
        boolean added = items.add(arg0);
        notifyChanged();
        return added;
    }

    @Override
    public boolean addAll(int arg0, Collection<? extends E> arg1) {
        boolean all = items.addAll(arg0, arg1);
        notifyChanged();
        return all;
    }

    @Override
    public void clear() {
        items.clear();
        notifyChanged();
    }

    @Override
    public boolean equals(Object o) {
        // Compares the backing list with o, so this equals any list holding the same elements in
        // the same order.
        return items.equals(o);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    @Override
    public Iterator<E> iterator() {
        // Removals or sets made through the returned iterator change the list without notifying
        // observers.
        return items.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return items.lastIndexOf(object);
    }

    @Override
    public ListIterator<E> listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int arg0) {
        return items.listIterator(arg0);
    }

    @Override
    public E remove(int arg0) {
        E object = items.remove(arg0);
        notifyChanged();
        return object;
    }

    @Override
    public E set(int arg0, E arg1) {
        E object = items.set(arg0, arg1);
        notifyChanged();
        return object;
    }

    @Override
    public List<E> subList(int arg0, int arg1) {
        // The returned view is backed by the same list, and writes through it are not announced.
        return items.subList(arg0, arg1);
    }

    @Override
    public boolean addAll(Collection<? extends E> arg0) {
        boolean all = items.addAll(arg0);
        notifyChanged();
        return all;
    }

    @Override
    public boolean contains(Object object) {
        return items.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> arg0) {
        return items.containsAll(arg0);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean remove(Object object) {
        // Notifies even when the object was absent and nothing was removed.
        boolean removed = items.remove(object);
        notifyChanged();
        return removed;
    }

    @Override
    public boolean removeAll(Collection<?> arg0) {
        boolean removed = items.removeAll(arg0);
        notifyChanged();
        return removed;
    }

    @Override
    public boolean retainAll(Collection<?> arg0) {
        // Returns whether any element was removed, but notifies in either case.
        boolean removed = items.retainAll(arg0);
        notifyChanged();
        return removed;
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return items.toArray(array);
    }

    @Override
    public String toString() {
        return items.toString();
    }

    @Override
    public E get(int arg0) {
        return items.get(arg0);
    }

    @Override
    public int size() {
        return items.size();
    }
}
