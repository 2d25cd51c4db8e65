package app.datastore

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ReadFirstKeySuspend(
    private val key: String,
    private val repository: Repository,
    private val resultTarget: Ref.ObjectRef<Any?>,
) {
    suspend operator fun invoke() {
        val preferenceKey = PreferenceKeys.stringKey(key)
        val data = repository.context.builtinSecureStore.data
        // Only the first emitted snapshot is read, then collection stops; the value reaches
        // callers through the shared target.
        resultTarget.element = data.map { it[preferenceKey] }.first()
    }

}
