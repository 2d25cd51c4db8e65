package app.datastore

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ReadThirdKeySuspend(
    private val key: String,
    private val repository: Repository,
    private val resultTarget: Ref.ObjectRef<Any?>,
) {
    suspend operator fun invoke() {
        val preferenceKey = PreferenceKeys.intKey(key)
        val data = repository.context.builtinSecureStore.data
        // The flow is abandoned after its first value, so later store updates never reach the
        // target.
        resultTarget.element = data.map { it[preferenceKey] }.first()
    }

}
