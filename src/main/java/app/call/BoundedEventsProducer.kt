package app.call

import kotlin.coroutines.Continuation

/**
 * The body of the paging sessions' sequence builder: walks a result depth first and yields it as small events, so a
 * page holds whole events. A map is ["map", size] then ["key", k] and the value's events for each entry; a list is
 * ["list", size] then its items' events; a scalar is ["value", v]; a string longer than 8192 chars is ["text", part]
 * events ending with ["value", lastPart] (the parts joined are the string).
 */
@Suppress("UNCHECKED_CAST")
class BoundedEventsProducer(
    @JvmField val kind: Int,
    @JvmField val result: Any?,
    completion: Continuation<*>?,
) : (SequenceScope<List<Any?>>, Continuation<Unit>) -> Any? by (events(result) as (SequenceScope<List<Any?>>, Continuation<Unit>) -> Any?)

private fun events(result: Any?): suspend SequenceScope<List<Any?>>.() -> Unit = { emit(result, 0) }

private suspend fun SequenceScope<List<Any?>>.emit(value: Any?, depth: Int) {
    if (depth > 128 || (depth == 128 && (value is Map<*, *> || value is List<*>))) {
        throw BoundedResultException("BOUNDED_RESULT_DEPTH")
    }
    when (value) {
        is Map<*, *> -> {
            yield(listOf("map", value.size))
            for ((key, item) in value) {
                if (key !is String) throw BoundedResultException("BOUNDED_RESULT_UNSUPPORTED_TYPE")
                yield(listOf("key", key))
                emit(item, depth + 1)
            }
        }
        is List<*> -> {
            yield(listOf("list", value.size))
            for (item in value) emit(item, depth + 1)
        }
        is String -> {
            var start = 0
            while (value.length - start > CHUNK) {
                // A chunk never ends between the two halves of a surrogate pair.
                val end = if (Character.isHighSurrogate(value[start + CHUNK - 1])) start + CHUNK - 1 else start + CHUNK
                yield(listOf("text", value.substring(start, end)))
                start = end
            }
            yield(listOf("value", value.substring(start)))
        }
        null, is Boolean, is Int, is Long, is Double -> yield(listOf("value", value))
        else -> throw BoundedResultException("BOUNDED_RESULT_UNSUPPORTED_TYPE")
    }
}

private const val CHUNK = 8192
