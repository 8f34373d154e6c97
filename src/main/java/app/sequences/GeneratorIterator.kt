/*
 * Pulls values lazily from a GeneratorSequence: start gives the first, nextFunction maps each
 * value to the next, and the first null ends iteration. The state field lets hasNext and next
 * share one computed value, so each value is computed once whatever the call order.
 */
package app.sequences

import java.util.NoSuchElementException

class GeneratorIterator<T : Any>(private val sequence: GeneratorSequence<T>) : Iterator<T> {
    private var nextValue: T? = null
    private var state = -2 // -2: start not called yet, -1: next value not computed, 0: finished, 1: next value ready

    private fun computeNext() {
        nextValue =  if (state == -2) sequence.start() else sequence.nextFunction(nextValue!!)
        state = if (nextValue == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (state < 0) computeNext()
        return state == 1
    }

    override fun next(): T {
        if (state < 0) computeNext()
        if (state == 0) throw NoSuchElementException()
        val result = nextValue ?: throw NullPointerException()
        state = -1
        return result
    }
}
