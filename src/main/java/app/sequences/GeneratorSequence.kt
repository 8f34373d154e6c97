/*
 * A sequence built from a start value and a step function, restarting from start with each
 * iterator call.
 */
package app.sequences

class GeneratorSequence<T : Any>(val start: () -> T?, val nextFunction: (T) -> T?) : Sequence<T> {
    override fun iterator(): Iterator<T> = GeneratorIterator(this)
}
