package app.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import app.filelock.Z_2
import app.filelock.e_2
import app.filelock.n0_2
import app.filelock.w0_2
import app.filelock.x0_2

/**
 * One collector serves both conversions: mode 0 expects Preferences values, and any other mode
 * expects a w0_2.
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
                // w0_2.
                val data = when (val state = value as w0_2) {
                    is n0_2 -> throw state.b
                    is e_2 -> state.b
                    is Z_2, is x0_2 -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
                upstream.emit(data)
            }
        }
    }

}
