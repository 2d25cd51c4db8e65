/*
 * Answers Flutter platform-channel messages by forwarding them to a VideoPlayer or to its
 * underlying player, with the branch chosen by the integer fixed at construction. Each message is
 * unpacked from a List and the call runs inside runCatching. The outcome is folded into a reply
 * list: on success a one-element list holding null or the returned value, on failure a
 * three-element list of exception class name, exception text and cause plus stack trace. No state
 * is kept between messages beyond the two constructor fields.
 */
package bridge

import androidx.media3.common.BasePlayer
import androidx.media3.exoplayer.ExoPlayerImpl
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugins.videoplayer.VideoPlayer
import android.util.Log

/**
 * api is the target of every branch, and operation selects the branch in onMessage and never
 * changes, so one instance serves one kind of request.
 */
class ChannelHandler(
    val api: VideoPlayer,
    val operation: Int
) : BasicMessageChannel.MessageHandler<Any?> {

    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        // Branches 4 through 8 reach past the VideoPlayer wrapper to exoPlayer and cast it to
        // ExoPlayerImpl; a player of another type raises ClassCastException inside runCatching and
        // comes back as an error reply.
        when (operation) {
            0 -> {
                // The message must be a List whose first two entries are Longs, e.g. [1, 0] calls
                // selectAudioTrack(1, 0); these casts sit outside runCatching, so a mismatched
                // message throws from onMessage instead of producing an error reply.
                val args = message as List<*>
                val first = args[0] as Long
                val second = args[1] as Long
                runCatching {
                    this.api.selectAudioTrack(first, second)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::reply)
            }
            1 -> {
                // A single Boolean is taken from the first list entry, and success replies with
                // [null].
                val enabled = (message as List<*>)[0] as Boolean
                runCatching {
                    this.api.setLooping(enabled)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::reply)
            }
            2 -> {
                // The Double goes to setVolume unchanged, with no range check at this layer.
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
                }).let(reply::reply)
            }
            3 -> {
                // Same shape as the volume branch: one Double is forwarded to setPlaybackSpeed as
                // it is.
                val speed = (message as List<*>)[0] as Double
                runCatching {
                    this.api.setPlaybackSpeed(speed)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::reply)
            }
            4 -> {
                runCatching {
                    val player = this.api.exoPlayer as BasePlayer
                    val impl = player as ExoPlayerImpl
                    // The thread check runs before updatePlayWhenReady, so any exception it raises
                    // stops the branch before the state change and is reported in the reply.
                    impl.verifyApplicationThread()
                    impl.updatePlayWhenReady(1, true)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::reply)
            }
            // Identical to operation 4 except for the boolean passed to updatePlayWhenReady.
            5 -> {
                runCatching {
                    val player = this.api.exoPlayer as BasePlayer
                    val impl = player as ExoPlayerImpl
                    impl.verifyApplicationThread()
                    impl.updatePlayWhenReady(1, false)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::reply)
            }
            6 -> {
                // This cast is also outside runCatching; the seek keeps the current media item and
                // only moves within it.
                val position = (message as List<*>)[0] as Long
                runCatching {
                    val player = this.api.exoPlayer as BasePlayer
                    // The Long argument is passed together with the current media item index from the same player.
                    player.seekTo((player as ExoPlayerImpl).getCurrentMediaItemIndex(), position)
                }.fold(onSuccess = {
                    listOf(null)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::reply)
            }
            7 -> {
                // Success replies with a one-element list holding the position Long, unlike the
                // setters, which reply [null].
                runCatching {
                    (this.api.exoPlayer as ExoPlayerImpl).getCurrentPosition()
                }.fold(onSuccess = {
                    listOf(it)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::reply)
            }
            8 -> {
                // Same reply shape as operation 7, carrying the buffered position instead.
                runCatching {
                    (this.api.exoPlayer as ExoPlayerImpl).getBufferedPosition()
                }.fold(onSuccess = {
                    listOf(it)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::reply)
            }
            else -> {
                // Any operation outside 0..8 falls through to getAudioTracks.
                runCatching {
                    // The returned track collection becomes the single element of the reply list.
                    this.api.getAudioTracks()
                }.fold(onSuccess = {
                    listOf(it)
                }, onFailure = {
                    listOf(
                        it.javaClass.simpleName,
                        it.toString(),
                        "Cause: ${it.cause}, Stacktrace: ${Log.getStackTraceString(it)}"
                    )
                }).let(reply::reply)
            }
        }
    }
}
