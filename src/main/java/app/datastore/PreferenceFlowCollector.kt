package app.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import app.filelock.UnInitialized
import app.filelock.Data
import app.filelock.ReadException
import app.filelock.State
import app.filelock.Final

/**
 * One collector serves both conversions: mode 0 expects Preferences values, and any other mode
 * expects a State.
 */
class PreferenceFlowCollector(
    val upstream: FlowCollector<Any?>,
    val mode: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (mode) {
            // Forwards the set of keys present in the preferences
            0 -> upstream.emit((value as Preferences).asMap().keys)

            // Unwraps a store state into its data, rethrowing read failures
            else -> {
                // The cast throws ClassCastException when mode is nonzero but the value is not a
                // State.
                val data = when (val state = value as State) {
                    is ReadException -> throw state.readException
                    is Data -> state.value
                    is UnInitialized, is Final -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
                upstream.emit(data)
            }
        }
    }

}
