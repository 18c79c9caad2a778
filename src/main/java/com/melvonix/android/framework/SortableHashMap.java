/*
 * Groups items in lists under comparable keys and presents them as one flattened sequence, in
 * which each key, in sorted order, is followed by its own items. keys sorts either by natural
 * order or by a comparator set through overrideKeySort. size, getKey and getItem all rebuild that
 * sequence from the map on each call, so positions follow the current contents and sort order. The
 * map is owned here, but the item lists stored in it are the caller's own objects.
 */
package com.melvonix.android.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortableHashMap<K extends Comparable<K>, T> {

    private final Map<K, List<T>> mStorage;
    private Class mKeyClass;
    private Comparator<K> mCustomKeySort;

    public SortableHashMap() {
        mStorage = new HashMap<>();
    }

    /**
     * Copies the entries into a new HashMap; the lists themselves are shared with the caller's
     * map.
     */
    public SortableHashMap(Map<K, List<T>> storage) {
        mStorage = new HashMap<>();
        mStorage.putAll(storage);
    }

    public void overrideKeySort(Comparator<K> customKeySort) {
        this.mCustomKeySort = customKeySort;
    }

    public void put(K key, List<T> list) {
        // The key class is recorded on every put.
        mKeyClass = key.getClass();
        mStorage.put(key, list);
    }

    /**
     * Appends to the stored list in place when one exists; otherwise it starts a new list and
     * stores it.
     */
    public void put(@NonNull K key, @NonNull T item) {
        List<T> list = mStorage.get(key);
        if (list == null) {
            list = new ArrayList<>();
        }

        list.add(item);
        put(key, list);
    }

    public void remove(K key) {
        mStorage.remove(key);
    }

    public void clear() {
        mStorage.clear();
    }

    /**
     * Returns a new sorted list on each call; when mCustomKeySort is set it replaces the keys'
     * natural order.
     */
    public List<K> keys() {
        List<K> keyList = new ArrayList<>();
        for (K key : mStorage.keySet()) {
            keyList.add(key);
        }

        if (mCustomKeySort != null) {
            Collections.sort(keyList, mCustomKeySort);
        } else {
            Collections.sort(keyList);
        }

        return keyList;
    }

    /**
     * @return the number of items in the hash map, including the keys
     */
    public int size() {
        // For example, key A with items x and y plus key B with item z gives 2 keys plus 3 items,
        // which is 5.
        int size = keys().size();
        for (K key : mStorage.keySet()) {
            size += getItemCount(key);
        }
        return size;
    }

    public int getItemCount(K key) {
        if (mStorage.keySet().contains(key)) {
            return getItems(key).size();
        }

        return 0;
    }

    @Nullable
    public List<T> getItems(K key) {
        return mStorage.get(key);
    }

    @Nullable
    public K getKey(int position) {
        // For A, [x, y], B, [z] this builds A x y B z at positions 0 to 4, with key positions [0,
        // 3].
        List<Object> keysAndItems = new ArrayList<>();
        List<Integer> keyPositions = new ArrayList<>();
        for (K key : keys()) {
            keyPositions.add(keysAndItems.size());
            keysAndItems.add(key);
            keysAndItems.addAll(getItems(key));
        }

        Comparable value;
        try {
            // A position outside 0 to size()-1 throws IndexOutOfBoundsException, which is not
            // caught. An item that is not Comparable returns null.
            value = (Comparable) keysAndItems.get(position);
        } catch (ClassCastException e) {
            return null;
        }

        // An entry is returned as a key only if it stands at a key's position. Otherwise null is
        // returned.
        if (keyPositions.contains(position)) {
            @SuppressWarnings("unchecked") K key = (K) value;
            return key;
        } else {
            return null;
        }
    }

    @Nullable
    public T getItem(int position) {
        List<Object> keysAndItems = new ArrayList<>();
        for (K key : keys()) {
            keysAndItems.add(key);
            keysAndItems.addAll(getItems(key));
        }

        // A key's position holds no item.
        if (getKey(position) != null) return null;
        try {
            return (T) keysAndItems.get(position);
        } catch (ClassCastException e) {
            return null;
        }
    }
}
