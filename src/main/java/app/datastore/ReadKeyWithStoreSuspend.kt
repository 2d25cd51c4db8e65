package app.datastore

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ReadKeyWithStoreSuspend(
    private val key: String,
    private val repository: Repository,
    private val resultTarget: Ref.ObjectRef<Any?>,
) {
    suspend operator fun invoke() {
        // Reads an int key like ReadThirdKeySuspend, but the lookup goes through the repository
        // instead of indexing the snapshot directly.
        val preferenceKey = PreferenceKeys.intKey(key)
        val data = repository.context.builtinSecureStore.data
        // The stored value is resolved through the repository
        resultTarget.element = data.map { repository.readValue(it, preferenceKey) }.first()
    }

}
