/*
 * Checks that SortableHashMap lays out keys and values as one flat positional sequence, with keys
 * sorted regardless of insertion order and each key followed by its items. getKey gives null at
 * item positions, getItem gives null at key positions, and size counts both.
 */
package com.melvonix.android.framework

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SortableHashMapTest {

    @Test
    fun readsKeysAndItemsByPosition() {
        // Flat sequence: A, a1, a2, B, b1
        val map = SortableHashMap<String, String>()
        map.put("B", "b1")
        // put accepts a single value or a list; either way the values become items under the key.
        map.put("A", listOf("a1", "a2"))

        assertEquals(listOf("A", null, null, "B", null), (0 until map.size()).map { map.getKey(it) })
        assertEquals(listOf(null, "a1", "a2", null, "b1"), (0 until map.size()).map { map.getItem(it) })
    }

    @Test
    fun readsKeysOfAMapBuiltFromStorage() {
        val map = SortableHashMap<String, Int>(mapOf("A" to listOf(1)))
        assertEquals("A", map.getKey(0))
        assertNull(map.getKey(1))
    }

    @Test
    fun readsKeysOfDifferingSubclasses() {
        val day = java.util.Date(0)
        val stamp = java.sql.Timestamp(1000)
        val map = SortableHashMap<java.util.Date, String>()
        map.put(stamp, "later")
        map.put(day, "earlier")
        // Date(0) sorts before a Timestamp of 1000 ms even though the Timestamp was put first.
        assertEquals(listOf<java.util.Date?>(day, null, stamp, null), (0 until map.size()).map { map.getKey(it) })
    }
}
