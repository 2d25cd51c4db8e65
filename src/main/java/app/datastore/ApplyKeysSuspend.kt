package app.datastore

class ApplyKeysSuspend(
    private val repository: Repository,
    private val keys: List<KeyDefinition>,
) {
    /**
     * The key list is passed unchanged and the repository's result is returned as is.
     */
    suspend operator fun invoke(): Any? {
        return repository.applyKeys(keys)
    }

}
