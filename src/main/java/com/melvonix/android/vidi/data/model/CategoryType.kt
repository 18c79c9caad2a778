/*
 * Holds one constant, ALL, which carries the integer id -1.
 */
package com.melvonix.android.vidi.data.model

enum class CategoryType(val id: Int) {
    ALL(-1)
}
