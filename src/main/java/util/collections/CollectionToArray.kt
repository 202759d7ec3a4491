/*
 * Copies a collection's elements into an array by walking its iterator, so the result matches what
 * the iterator actually yields even if that differs from the size reported up front. The untyped
 * form allocates Any? slots. The typed form reuses the caller's array when it is large enough, or
 * creates one of the same component type via reflection. When the iterator ends early the result
 * is trimmed, and when it yields more the array grows by about half each time.
 */
package util.collections

/**
 * Shared zero-length result for empty collections, so no allocation happens in that case.
 */
private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

fun Collection<*>.toArray(): Array<Any?> {
    val size = this.size
    if (size != 0) {
        val iterator = iterator()
        if (iterator.hasNext()) {
            var arr = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                arr[i++] = iterator.next()
                if (i >= arr.size) {
                    if (!iterator.hasNext()) {
                        return arr
                    }
                    // Grow by about half; on overflow fall back to the largest allowed size
                    var cap = (i * 3 + 1) ushr 1
                    // With i = 10, cap is 31 ushr 1 = 15. For very large i the multiplication
                    // wraps and cap falls to i or below, which leads to the fallback size or an
                    // OutOfMemoryError.
                    if (cap <= i) {
                        if (i >= Int.MAX_VALUE - 2) {
                            throw OutOfMemoryError()
                        }
                        cap = Int.MAX_VALUE - 2
                    }
                    arr = arr.copyOf(cap)
                } else if (!iterator.hasNext()) {
                    // The iterator yielded fewer elements than size reported, so the copy keeps
                    // only the i filled slots.
                    return arr.copyOf(i)
                }
            }
        }
    }
    return EMPTY_ARRAY
}

@Suppress("UNCHECKED_CAST")
fun <T> Collection<*>.toArray(array: Array<T?>?): Array<T?> {
    // The given array fixes the element type, so a null argument is rejected before anything else.
    if (array == null) {
        throw NullPointerException()
    }
    val size = this.size
    if (size == 0) {
        // Nothing copied: null-terminate the given array
        if (array.size > 0) {
            array[0] = null
        }
    } else {
        val iterator = iterator()
        if (iterator.hasNext()) {
            var arr = if (size <= array.size) {
                array
            } else {
                // The given array is too small, so a new array of the caller's component type is
                // made via reflection, keeping the same runtime array type.
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T?>
            }
            var i = 0
            while (true) {
                arr[i++] = iterator.next() as T?
                if (i >= arr.size) {
                    if (!iterator.hasNext()) {
                        return arr
                    }
                    // Grow by about half; on overflow fall back to the largest allowed size
                    var cap = (i * 3 + 1) ushr 1
                    if (cap <= i) {
                        if (i >= Int.MAX_VALUE - 2) {
                            throw OutOfMemoryError()
                        }
                        cap = Int.MAX_VALUE - 2
                    }
                    arr = arr.copyOf(cap)
                } else if (!iterator.hasNext()) {
                    if (arr === array) {
                        // Null-terminate the elements written into the given array
                        array[i] = null
                        return array
                    }
                    return arr.copyOf(i)
                }
            }
        }
        // Reached when size was nonzero but the iterator had no elements; handled like the empty
        // case.
        if (array.size > 0) {
            array[0] = null
        }
    }
    return array
}
