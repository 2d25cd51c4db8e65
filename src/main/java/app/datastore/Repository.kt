/*
 * Serves the Flutter preference calls from one DataStore file under the app's files directory.
 * onMethodCall blocks its thread in runBlocking until the chosen read or apply finishes, then
 * replies with what the shared reference holds. getKeys and getAll take only the data flow's first
 * value; any exception becomes an error named by its class.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import app.filelock.Data
import app.filelock.ReadException
import app.filelock.State
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * Keyed by absolute path so each file has one DataStore in the process, as DataStore allows only
 * one active instance per file; computeIfAbsent keeps two first callers from each creating one.
 */
private val stores = ConcurrentHashMap<String, DataStore<Preferences>>()

/** The app's preferences DataStore (files/datastore/FlutterSharedPreferences.preferences_pb), one per file. */
val Context.builtinSecureStore: DataStore<Preferences>
    get() = File(filesDir, "datastore/FlutterSharedPreferences.preferences_pb").let { file ->
        stores.computeIfAbsent(file.absolutePath) { PreferenceDataStoreFactory.create(produceFile = { file }) }
    }

/**
 * The preferences plugin over the app's DataStore: answers io.zenlavia/shared_preferences, each call running one of
 * the reads (or the apply) to its end before the reply.
 */
class Repository(val context: Context) : MethodChannel.MethodCallHandler {

    /** Applies each definition in one edit of the store. */
    suspend fun applyKeys(keys: List<KeyDefinition>): Any? {
        // If any definition throws, the edit's transform fails and no key is written; true is
        // answered only after the change is stored.
        context.builtinSecureStore.edit { preferences -> keys.forEach { it.applyTo(preferences) } }
        return true
    }

    fun <T> readValue(preferences: Preferences, key: Preferences.Key<T>): T? = preferences[key]

    /** Mode 0: the store's key sets; else its data read as states, a read failure rethrown by the collector. */
    private fun data(mode: Int): Flow<Any?> = flow {
        val data = context.builtinSecureStore.data
        (if (mode == 0) data else data.map<Preferences, State> { Data(it) }.catch { emit(ReadException(it)) })
            .collect(PreferenceFlowCollector(this, mode))
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Handed to each read helper; whatever element holds once the branch ends is the reply,
        // null if nothing set it.
        val target = Ref.ObjectRef<Any?>()
        try {
            runBlocking {
                when (call.method) {
                    "getString" -> ReadFirstKeySuspend(call.argument("key")!!, this@Repository, target)()
                    "getInt" -> ReadThirdKeySuspend(call.argument("key")!!, this@Repository, target)()
                    "readInt" -> ReadKeyWithStoreSuspend(call.argument("key")!!, this@Repository, target)()
                    "getBool" -> ReadTypedKeySuspend(call.argument("key")!!, this@Repository, target)()
                    "getKeys" -> target.element = (data(0).first() as Set<*>).map { (it as Preferences.Key<*>).name }
                    "getAll" -> target.element = (data(1).first() as Preferences).asMap().mapKeys { it.key.name }
                    "apply" -> target.element = ApplyKeysSuspend(this@Repository,
                        call.arguments<Map<String, Any?>>().map { KeyDefinition(it.key, it.value) })()
                    else -> return@runBlocking result.notImplemented()
                }
                // An unknown method has already returned from runBlocking with notImplemented, so
                // it never gets here.
                result.success(target.element)
            }
        } catch (e: Exception) {
            // A missing "key" argument lands here too: the !! throws NullPointerException,
            // answered with that class name as the code.
            result.error(e.javaClass.simpleName, e.message, null)
        }
    }
}
