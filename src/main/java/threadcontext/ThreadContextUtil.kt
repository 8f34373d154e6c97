/*
 * Switches a coroutine context's ThreadContextElement values onto the current thread and back.
 * updateThreadContext counts elements with countFold. It returns a sentinel for none, the single
 * element's old value for one, or a ThreadState filled by collectFold for several.
 * restoreThreadContext undoes that result.
 */
package threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext
import symbols.NamedSymbol

@PublishedApi
internal val noThreadElements = NamedSymbol("NO_THREAD_ELEMENTS", 1)

@JvmField
internal val countFold: (Any?, CoroutineContext.Element) -> Any? = { count, element ->
    if (element is ThreadContextElement<*>) {
        // a single element is kept as is; once more are found, they are counted instead
        (count as? Int ?: 1).let {
            // Folding from 0: the first element returns itself, the second sees no Int so gives 1
            // + 1 = 2, the third gives 3.
            if (it == 0) element else it + 1
        }
    } else {
        count
    }
}

@JvmField
internal val findFold: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? = { found, element ->
    if (found == null && element is ThreadContextElement<*>) {
        element
    } else {
        found
    }
}

@JvmField
internal val collectFold: (ThreadState, CoroutineContext.Element) -> ThreadState = { state, element ->
    if (element is ThreadContextElement<*>) {
        // Each element switches here, and its previous value is kept at the same index for
        // restoration.
        val oldValue = element.updateThreadContext(state.context)

        with(state) {
            val oldValueIndex = index

            values[oldValueIndex] = oldValue
            elements[oldValueIndex] = element as ThreadContextElement<Any?>

            // increase the index for the next time around the loop
            index += 1
        }
    }

    state
}

fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === noThreadElements) {
        return
    }

    if (oldState is ThreadState) {
        // Walks backwards so the last element switched is the first restored.
        for (i in (oldState.elements.size - 1).downTo(0)) {
            oldState.elements[i]!!.restoreThreadContext(context, oldState.values[i])
        }
    } else {
        ((context.fold(null, findFold)) as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
    }
}

@Suppress("MemberVisibilityCanBePrivate")
fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // A non-null oldState is taken as a count or element already known, skipping the fold.
    val countOrElement = oldState ?: context.fold(0, countFold)!!

    return when {
        countOrElement === 0 -> noThreadElements

        // a count so storage is necessary for restoration
        countOrElement is Int -> context.fold(ThreadState(context, countOrElement), collectFold)

        // a single element, no need to collect
        else -> (countOrElement as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}
