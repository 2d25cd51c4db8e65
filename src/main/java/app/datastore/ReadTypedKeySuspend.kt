package app.datastore

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ReadTypedKeySuspend(
    private val key: String,
    private val repository: Repository,
    private val resultTarget: Ref.ObjectRef<Any?>,
) {
    suspend operator fun invoke() {
        val preferenceKey = PreferenceKeys.typedKey(key)
        val data = repository.context.builtinSecureStore.data
        // first() suspends until the store emits once, so the target stays unset until then.
        resultTarget.element = data.map { it[preferenceKey] }.first()
    }

}
