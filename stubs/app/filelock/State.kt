// Stand-in for AndroidX DataStore's own read states (State, UnInitialized, Data, ReadException, Final): internal to
// datastore-core (whose jar holds them as androidx.datastore.core.*, not reachable from outside), so they stand here
// under their simple names with the members used.
package app.filelock

sealed class State

object UnInitialized : State()

class Data(val value: Any?) : State()

class ReadException(val readException: Throwable) : State()

class Final : State()
