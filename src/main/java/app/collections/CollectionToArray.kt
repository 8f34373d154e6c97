/*
 * Copies a collection into an array, using size only as a first guess, because the iterator
 * decides how many elements the result holds. Both versions grow the array by about half through
 * newSizeMorePrecise when the iterator outlasts it, and trim it when the iterator ends early.
 */
package app.collections

@JvmField
val EMPTY = arrayOfNulls<Any?>(0)

fun Collection<*>.toArray(): Array<out Any?> {
    val thisSize = size
    if (thisSize == 0) return EMPTY

    val iterator = iterator()
    if (!iterator.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(thisSize)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            val newSize = newSizeMorePrecise(i)
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            return result.copyOf(i)
        }
    }
}

fun <T> Collection<T>.toArray(array: Array<T>): Array<T> {
    val thisSize = size
    if (thisSize == 0) {
        if (array.isNotEmpty()) array[0] = null as T
        return array
    }

    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null as T
        return array
    }
    // The caller's array is reused when size fits in it; otherwise reflection creates a new array
    // of the same component type.
    var result: Array<T> = if (thisSize <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, thisSize) as Array<T>
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result

            val newSize = newSizeMorePrecise(i)
            result = result.copyOf(newSize) as Array<T>
        } else if (!iterator.hasNext()) {
            // A reused caller array is returned whole, with null marking the end at index i; a
            // grown or new array is trimmed to i.
            if (result !== array) {
                return result.copyOf(i) as Array<T>
            } else {
                array[i] = null as T
                return array
            }
        }
    }
}

/**
 * Grows [growthFrom] by about half, capped at `Int.MAX_VALUE - 2`.
 * Throws [OutOfMemoryError] when the size cannot grow any further.
 */
private fun Collection<*>.newSizeMorePrecise(growthFrom: Int): Int {
    // For example, 10 grows to (30 + 1) ushr 1 = 15.
    var newSize = ((growthFrom * 3) + 1) ushr 1
    if (newSize <= growthFrom) {
        if (growthFrom >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
        newSize = Int.MAX_VALUE - 2
    }
    return newSize
}
