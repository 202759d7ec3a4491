/*
 * Checks Kotlin's List.toArray, which follows java.util.Collection. The no-argument form copies
 * the elements in order. The array form fills an array that is large enough in place and writes
 * null right after the last element. When the given array is too short, it allocates a new array
 * of the same component type and leaves the given one untouched.
 */
package util.collections

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CollectionToArrayTest {

    private val list = listOf("a", "b", "c")

    @Test
    fun toArrayKeepsTheOrder() {
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), list.toArray())
        assertEquals(0, emptyList<String>().toArray().size)
    }

    @Test
    fun toArrayFillsALargerArrayAndEndsItWithNull() {
        val given = arrayOf<String?>("x", "x", "x", "x", "x")
        val result = list.toArray(given)
        assertSame(given, result)
        // Five slots and three elements: slot 3 gets null and slot 4 keeps its x.
        assertArrayEquals(arrayOf<String?>("a", "b", "c", null, "x"), result)
    }

    @Test
    fun toArrayMakesANewArrayOfTheSameTypeForASmallerOne() {
        val given = arrayOfNulls<String>(1)
        val result: Array<String?> = list.toArray(given)
        assertNotSame(given, result)
        assertEquals(String::class.java, result.javaClass.componentType)
        assertArrayEquals(arrayOf<String?>("a", "b", "c"), result)
        assertNull(given[0])
    }
}
