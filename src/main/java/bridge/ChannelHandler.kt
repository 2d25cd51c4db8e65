package bridge

import C0.n_2
import P0.E_2
import Q3.e_2
import S5.b_2
import android.util.Log

/**
 * Each instance serves one fixed operation, chosen by operation.
 */
class ChannelHandler(
    val api: ApiService,
    val operation: Int
) : b_2 {

    /**
     * Replies are a one-element list holding the result (or null) on success. On failure they are
     * a three-element list: class name, toString, and cause with stack trace.
     */
    override fun m(message: Any?, reply: e_2) {
        when (operation) {
            0 -> {
                // The argument casts run outside runCatching. A message of the wrong shape throws
                // from m instead of producing an error reply.
                val args = message as List<*>
                val first = args[0] as Long
                val second = args[1] as Long
                runCatching {
                    this.api.setBounds(first, second)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::i)
            }
            1 -> {
                val enabled = (message as List<*>)[0] as Boolean
                runCatching {
                    this.api.setEnabled(enabled)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::i)
            }
            2 -> {
                val volume = (message as List<*>)[0] as Double
                runCatching {
                    this.api.setVolume(volume)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::i)
            }
            3 -> {
                val speed = (message as List<*>)[0] as Double
                runCatching {
                    this.api.setSpeed(speed)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::i)
            }
            4 -> {
                runCatching {
                    // These casts are inside runCatching, so a player of another type comes back
                    // as an error reply.
                    val player = this.api.player as n_2
                    val impl = player as E_2
                    impl.V()
                    impl.S(1, true)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::i)
            }
            // Identical to operation 4 except for the boolean passed to S.
            5 -> {
                runCatching {
                    val player = this.api.player as n_2
                    val impl = player as E_2
                    impl.V()
                    impl.S(1, false)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::i)
            }
            6 -> {
                val position = (message as List<*>)[0] as Long
                runCatching {
                    val player = this.api.player as n_2
                    // The Long argument is passed together with v() from the same player.
                    player.o((player as E_2).v(), position)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::i)
            }
            // Operations 7 and 8 reply with the call's return value as the single element.
            7 -> {
                runCatching {
                    (this.api.player as E_2).x()
                }.fold(onSuccess = {
                    listOf(it)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::i)
            }
            8 -> {
                runCatching {
                    (this.api.player as E_2).r()
                }.fold(onSuccess = {
                    listOf(it)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::i)
            }
            else -> {
                // Any operation outside 0..8 falls through to snapshot.
                runCatching {
                    this.api.snapshot()
                }.fold(onSuccess = {
                    listOf(it)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::i)
            }
        }
    }
}
