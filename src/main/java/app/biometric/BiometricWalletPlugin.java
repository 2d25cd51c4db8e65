/*
 * Serves several unrelated roles through one class; the constructor decides what owner, store,
 * target and active hold and which methods may be called. Built from a MainActivity, it handles
 * the storePassword, readPassword and deletePassword channel calls. It keeps AES-GCM ciphertext in
 * private SharedPreferences under an Android Keystore key that needs strong biometric
 * authentication, and uses active as a one-at-a-time busy flag. Other constructors reuse the same
 * fields for a serial executor queue, lifecycle-channel reporting, text-track wrapping for an
 * extractor, a single pending handler post, a single-pending key-value write and spatializer
 * listening. Each method casts the fields to the types its constructor stored, so a method called
 * on an instance built by a different constructor fails with a ClassCastException or
 * NullPointerException.
 */
package app.biometric;

import androidx.biometric.BiometricPrompt;

import androidx.media3.common.util.Clock;
import androidx.media3.common.util.HandlerWrapper;

import audio.Settings;

import androidx.biometric.BiometricManager;

import app.call.BiometricCryptoCallback;
import app.call.CipherAction;
import app.call.DecodedPayload;
import app.call.VaultBinding;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import kotlin.collections.ArraysKt;



import dispatch.Notifier;


import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.text.SubtitleTranscodingTrackOutput;

import io.flutter.embedding.engine.systemchannels.LifecycleChannel.AppLifecycleState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;



import lambdas.ByteFormatter;

import metadata.KeyValueMap;

import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.TrackOutput;

import pairs.ExecutorTask;


import refs.BoundReference;

import runnables.PendingWrite;

import service.ServiceHolder;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import spatial.SpatializerListener;

import kotlin.text.StringsKt;

import util.SequencedRunnable;

import workers.BackgroundWorker;


import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.SparseArray;

import com.zenlavia.app.MainActivity;
import com.zenlavia.app.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class BiometricWalletPlugin implements ExtractorOutput, MethodChannel.MethodCallHandler {
    /**
     * Shared slots whose type and meaning depend on which constructor ran.
     */
    public Object owner;
    public Object store;
    public final Object target;
    /**
     * Reused per role: busy marker for biometric prompts, running marker for the executor queue,
     * last visibility for lifecycle, non-text track seen for extractors, immersive audio support
     * for the spatializer, and a post-needed flag for postPending.
     */
    public boolean active;

    /**
     * Serial-executor form: owner is the lock object and store is the queue of waiting tasks.
     */
    public BiometricWalletPlugin() {
        owner = new Object();
        store = new ArrayDeque<>();
        target = new AtomicReference<>();
    }

    /**
     * Wallet form: store is the private preferences file that holds ciphertext, and target is the
     * main executor on which BiometricPrompt callbacks run.
     */
    public BiometricWalletPlugin(MainActivity activity) {
        owner = activity;
        store = activity.getSharedPreferences("zenlavia_biometric_wallet_password_v2", Context.MODE_PRIVATE);
        Executor executor = activity.getMainExecutor();
        target = executor;
    }

    /**
     * Lifecycle form: target is the flutter/lifecycle channel, owner the last state passed in and
     * store the last state sent. active starts true as the last known visibility.
     */
    public BiometricWalletPlugin(BinaryMessenger messenger) {
        BasicMessageChannel lifecycleChannel = new BasicMessageChannel<>(messenger, "flutter/lifecycle", StandardMessageCodec.INSTANCE);
        owner = null;
        store = null;
        active = true;
        target = lifecycleChannel;
    }

    /**
     * Extractor form: owner is the wrapped output, store the subtitle parser factory and target a
     * per-id cache of wrapped text outputs.
     */
    public BiometricWalletPlugin(ExtractorOutput delegate, SubtitleParser.Factory factory) {
        owner = delegate;
        store = factory;
        target = new SparseArray<>();
    }

    /**
     * Handler form: target posts on looper and is what postPending uses. store is a ListenerBridge
     * bound to a handler on eventLooper.
     */
    public BiometricWalletPlugin(Context context, Looper looper, Looper eventLooper, Settings settings, Clock api) {
        owner = context.getApplicationContext();
        target = api.createHandler(looper, null);
        store = new ListenerBridge(this, api.createHandler(eventLooper, null), settings);
    }

    /**
     * Writer form: owner holds the map with a dirty mark that starts false, and store holds the at
     * most one pending write. internal picks an initial map size of 8192 rather than 1024.
     */
    public BiometricWalletPlugin(ServiceHolder holder, boolean internal) {
        target = holder;
        store = new AtomicReference<>(null);
        active = internal;
        KeyValueMap entries = new KeyValueMap(internal ? 8192 : 1024);
        owner = new AtomicMarkableReference<>(entries, false);
    }

    public BiometricWalletPlugin(Context context, DefaultTrackSelector helper, Boolean disabled) {
        AudioManager manager;
        if (context == null) {
            manager = null;
        } else {
            manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Only an explicit TRUE disables this; a null flag counts as enabled. Without an
        // AudioManager, or when disabled, every field stays null and active stays false.
        if (manager != null && (disabled == null || !disabled)) {
            Spatializer spatializer = manager.getSpatializer();
            owner = spatializer;
            // active records whether immersive audio is supported, that is, whether the level is
            // not 0.
            active = spatializer.getImmersiveAudioLevel() != 0;
            SpatializerListener listener = new SpatializerListener(helper);
            target = listener;
            // The constructing thread must have a Looper, or requireNonNull throws. Spatializer
            // state changes are posted to that thread's handler.
            Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper()));
            store = handler;
            spatializer.addOnSpatializerStateChangedListener(handler::post, listener);
            return;
        }
        owner = null;
        active = false;
        store = null;
        target = null;
    }

    @Override
    @SneakyThrows
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        // A call with no method name is answered the same way as an unknown name.
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "storePassword": storePassword(call, result); break;
            case "readPassword": readPassword(call, result); break;
            case "deletePassword": deletePassword(call, result); break;
            default: result.notImplemented();
        }
    }

    private void storePassword(MethodCall call, MethodChannel.Result result) throws NoSuchAlgorithmException {
        // Each validator reports INVALID_ARGUMENT itself and returns null, so the caller only has
        // to stop. All argument checks run before any keystore work.
        String walletId = validateWalletId((String) call.argument("walletId"), result);
        if (walletId == null) return;
        String password = (String) call.argument("password");
        String reason = validateReason((String) call.argument("reason"), result);
        if (reason == null) return;
        VaultBinding binding = readBinding(call, walletId, result);
        if (binding == null) return;
        // The UTF-8 bytes exist only to measure the password and are zeroed at once. The 4096
        // limit is on bytes: 2000 characters of a three-byte script (6000 bytes) are rejected,
        // while 4000 ASCII characters pass.
        byte[] secretBytes = password == null ? null : password.getBytes(StandardCharsets.UTF_8);
        boolean invalid = password == null || password.isEmpty() || secretBytes == null || secretBytes.length > 4096;
        if (secretBytes != null) Arrays.fill(secretBytes, (byte) 0);
        if (invalid) {
            result.error("INVALID_ARGUMENT", "Invalid wallet password", null);
            return;
        }
        String alias = keyAlias(walletId);
        Cipher cipher;
        try {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            store.load(null);
            // A secret key already under this alias is reused. A missing or non-secret entry leads
            // to generating a new key.
            Key existing = store.getKey(alias, null);
            SecretKey key = existing instanceof SecretKey ? (SecretKey) existing : null;
            if (key == null) {
                // StrongBox is tried first and dropped when the device rejects it
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        key = createKey(alias, true);
                    } catch (ProviderException e) {
                        key = createKey(alias, false);
                    }
                } else {
                    key = createKey(alias, false);
                }
            }
            try {
                // The cipher is initialised without an IV, so the keystore picks a random one;
                // createKey requires randomized encryption for this key.
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } catch (KeyPermanentlyInvalidatedException e) {
                KeyStore freshStore = KeyStore.getInstance("AndroidKeyStore");
                freshStore.load(null);
                freshStore.deleteEntry(alias);
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
                SecretKey replacement;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        replacement = createKey(alias, true);
                    } catch (ProviderException e1) {
                        replacement = createKey(alias, false);
                    }
                } else {
                    replacement = createKey(alias, false);
                }
                cipher.init(Cipher.ENCRYPT_MODE, replacement);
            }
        } catch (Exception e) {
            result.error("KEYSTORE_ERROR", "Unable to prepare biometric storage", null);
            return;
        }
        // canAuthenticate sets the busy flag, so it runs only after every early return above, and
        // none of those returns leaves active set.
        if (!canAuthenticate(result)) return;
        // The CipherAction holds the password, binding and wallet ID and is passed as onSuccess to
        // the prompt callback.
        authenticate(cipher, reason, result, new CipherAction(password, binding, this, walletId, result), null);
    }

    private void readPassword(MethodCall call, MethodChannel.Result result) throws NoSuchAlgorithmException {
        String walletId = validateWalletId((String) call.argument("walletId"), result);
        if (walletId == null) return;
        String reason = validateReason((String) call.argument("reason"), result);
        if (reason == null) return;
        VaultBinding binding = readBinding(call, walletId, result);
        if (binding == null) return;
        // A wallet with no stored ciphertext answers null with no busy check and no prompt.
        String encodedPayload = ((SharedPreferences) store).getString(storageKey(walletId), null);
        if (encodedPayload == null) {
            result.success(null);
            return;
        }
        // Here the busy flag is set before parsing and cipher setup, so each failure path below
        // resets active itself.
        if (!canAuthenticate(result)) return;
        DecodedPayload payload;
        try {
            payload = parseCiphertext(encodedPayload);
        } catch (Exception e) {
            removeKeyEntry(walletId);
            active = false;
            result.error("CORRUPT_ITEM", "Biometric password is unavailable", null);
            return;
        }
        Cipher cipher;
        try {
            // The stored IV is reused for decryption. An IV of the wrong length never gets this
            // far, because parsing rejects it.
            cipher = createDecryptCipher(keyAlias(walletId), payload.iv);
        } catch (KeyPermanentlyInvalidatedException e) {
            payload.wipe();
            removeKeyEntry(walletId);
            active = false;
            result.error("KEY_INVALIDATED", "Biometric settings changed", null);
            return;
        } catch (Exception e) {
            payload.wipe();
            removeKeyEntry(walletId);
            active = false;
            result.error("KEYSTORE_ERROR", "Biometric password is unavailable", null);
            return;
        }
        // The BoundReference, bound to the decoded payload, is passed as onCancel, which
        // authenticate invokes if the prompt cannot start.
        authenticate(cipher, reason, result, new CipherAction(binding, payload, result, this, walletId),
            new BoundReference(0, payload, DecodedPayload.class, "clear", "clear()V", 0, 2));
    }

    private void deletePassword(MethodCall call, MethodChannel.Result result) {
        String walletId = validateWalletId((String) call.argument("walletId"), result);
        if (walletId == null) return;
        // The busy flag is cleared before deletion, even if a prompt is on screen. The call
        // succeeds even when nothing was stored, because the removal and alias check tolerate an
        // absent entry.
        active = false;
        try {
            removeKeyEntry(walletId);
            result.success(true);
        } catch (Exception e) {
            result.error("DELETE_FAILED", "Unable to delete biometric password", null);
        }
    }

    public boolean canAuthenticate(MethodChannel.Result result) {
        // Only one prompt may run at a time per instance, and a second call while active answers
        // BUSY.
        if (active) {
            result.error("BUSY", "A biometric operation is already active", null);
            return false;
        }
        MainActivity activity = (MainActivity) owner;
        BiometricManager helper = BiometricManager.from(activity);
        // 15 requests strong biometrics only. Any result other than 0 (success) means no such
        // hardware or no enrollment.
        if (helper.canAuthenticate(15) != 0) {
            result.error("BIOMETRIC_UNAVAILABLE", "Strong biometric authentication is unavailable", null);
            return false;
        }
        active = true;
        return true;
    }

    /**
     * Shows a BiometricPrompt on the activity using the main executor and binds it to cipher
     * through a CryptoObject. The per-use authentication key only works after the user passes the
     * prompt. Results reach callback, which holds onSuccess, onCancel and result.
     */
    public void authenticate(Cipher cipher, String reason, MethodChannel.Result result, Function1 onSuccess, Function0 onCancel) {
        BiometricCryptoCallback callback = new BiometricCryptoCallback(onCancel, this, result, onSuccess);
        MainActivity activity = (MainActivity) owner;
        BiometricPrompt prompt = new BiometricPrompt(activity, (Executor) target, callback);
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        builder.setTitle(activity.getString(R.string.biometric_wallet_access));
        builder.setSubtitle(reason);
        int authenticators = 15;
        builder.setAllowedAuthenticators(15);
        builder.setNegativeButtonText(activity.getString(android.R.string.cancel));
        BiometricPrompt.PromptInfo info = builder.build();
        try {
            BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
            // With 15 allowed, 15 & 0xff is 15, not 255, and 15 has no device-credential bit, so
            // neither check throws for this prompt.
            int allowed = info.getAllowedAuthenticators();
            if (allowed != 0) {
                authenticators = allowed;
            }
            if ((authenticators & 0xff) == 255) {
                throw new IllegalArgumentException("Crypto-based authentication is not supported for Class 2 (Weak) biometrics.");
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && (authenticators & BiometricManager.Authenticators.DEVICE_CREDENTIAL) != 0) {
                throw new IllegalArgumentException("Crypto-based authentication is not supported for device credential prior to API 30.");
            }
            prompt.authenticate(info, cryptoObject);
        } catch (Exception e) {
            if (onCancel != null) {
                onCancel.invoke();
            }
            active = false;
            result.error("AUTH_FAILED", "Unable to start biometric authentication", null);
        }
    }

    public void removeKeyEntry(String walletId) {
        try {
            // commit writes synchronously and reports whether it succeeded. The keystore entry is
            // deleted even when the commit fails, and only after that is the failure thrown.
            boolean persisted = ((SharedPreferences) store).edit().remove(storageKey(walletId)).commit();
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            String alias = keyAlias(walletId);
            if (keyStore.containsAlias(alias)) keyStore.deleteEntry(alias);
            if (!persisted) throw new IllegalStateException("Unable to remove biometric ciphertext");
        } catch (Throwable t) {
            // Checked keystore exceptions are rethrown unchanged without being declared, so
            // callers see the original exception type.
            throw sneakyThrow(t);
        }
    }

    /**
     * Reports the app lifecycle to the channel and skips repeats on both sides: owner keeps the
     * last state given, active the last visibility and store the last state sent.
     */
    public void updateLifecycle(AppLifecycleState state, boolean visible) {
        AppLifecycleState last = (AppLifecycleState) owner;
        if (last == state && visible == active) {
            return;
        }
        // Until a state has been given, only visibility is recorded and nothing is sent.
        if (state == null && last == null) {
            active = visible;
            return;
        }
        int ordinal = state.ordinal();
        AppLifecycleState reported;
        // Ordinal 1 becomes RESUMED or INACTIVE depending on visibility, and ordinals 0, 2, 3 and
        // 4 pass through. Example: ordinal 1 with visible false after RESUMED was sent sends the
        // inactive message, and repeating that call sends nothing.
        if (ordinal == 0) {
            reported = state;
        } else if (ordinal == 1) {
            reported = visible ? AppLifecycleState.RESUMED : AppLifecycleState.INACTIVE;
        } else if (ordinal == 2 || ordinal == 3 || ordinal == 4) {
            reported = state;
        } else {
            reported = null;
        }
        // Inputs are recorded before the send check, so an unchanged reported state still updates
        // owner and active.
        owner = state;
        active = visible;
        if (reported == (AppLifecycleState) store) {
            return;
        }
        // The message is the lower-cased enum name, so INACTIVE becomes
        // AppLifecycleState.inactive.
        String message = "AppLifecycleState." + reported.name().toLowerCase(Locale.ROOT);
        ((BasicMessageChannel) target).send(message, null);
        store = reported;
    }

    public void postPending() {
        // At most one Notifier is posted each time active is set, and the flag is cleared right
        // after posting.
        if (!active) {
            return;
        }
        Notifier notifier = new Notifier(13, this);
        ((HandlerWrapper) target).post(notifier);
        active = false;
    }

    public boolean updateEntry(String key, String value) {
        // The lock covers both the map update and the dirty mark. A call that changes nothing
        // returns false and schedules no write.
        synchronized (this) {
            AtomicMarkableReference entries = (AtomicMarkableReference) owner;
            if (!((KeyValueMap) entries.getReference()).update(key, value)) {
                return false;
            }
            entries.set((KeyValueMap) entries.getReference(), true);
        }
        PendingWrite task = new PendingWrite(8, this);
        AtomicReference pending = (AtomicReference) store;
        // only one write is scheduled while another is still pending
        while (!pending.compareAndSet(null, task)) {
            if (pending.get() != null) {
                return true;
            }
        }
        ((BackgroundWorker) ((ServiceHolder) target).worker).queue.submit(task);
        return true;
    }

    /**
     * active means a task is out on an executor. While it is set, new work waits in store;
     * otherwise this call claims active and runs the task at once.
     */
    public void enqueue(Runnable runnable, Executor executor) {
        synchronized (owner) {
            if (active) {
                ((ArrayDeque) store).add(new ExecutorTask(runnable, executor));
                return;
            }
            active = true;
        }
        execute(runnable, executor);
    }

    /**
     * Hands off the next waiting task, or clears active when nothing waits, so the next enqueue
     * runs directly.
     */
    public void runNext() {
        ExecutorTask next;
        synchronized (owner) {
            if (((ArrayDeque) store).isEmpty()) {
                active = false;
                return;
            }
            next = (ExecutorTask) ((ArrayDeque) store).remove();
        }
        Executor executor = next.executor;
        execute(next.runnable, executor);
    }

    public void execute(Runnable runnable, Executor executor) {
        SequencedRunnable task = new SequencedRunnable(5, this, runnable);
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            runNext();
        }
    }

    /**
     * Any request other than type 3 sets active, which makes endTracks mark the cached wrappers
     * finished.
     */
    @Override
    public TrackOutput track(int id, int type) {
        ExtractorOutput delegate = (ExtractorOutput) owner;
        if (type != 3) {
            active = true;
            return delegate.track(id, type);
        }
        // outputs of type 3 are wrapped once per id
        SparseArray outputs = (SparseArray) target;
        SubtitleTranscodingTrackOutput existing = (SubtitleTranscodingTrackOutput) outputs.get(id);
        if (existing != null) {
            return existing;
        }
        SubtitleTranscodingTrackOutput wrapped = new SubtitleTranscodingTrackOutput(delegate.track(id, type), (SubtitleParser.Factory) store);
        outputs.put(id, wrapped);
        return wrapped;
    }

    @Override
    public void endTracks() {
        ((ExtractorOutput) owner).endTracks();
        if (active) {
            SparseArray outputs = (SparseArray) target;
            for (int i = 0; i < outputs.size(); i++) {
                ((SubtitleTranscodingTrackOutput) outputs.valueAt(i)).finished = true;
            }
        }
    }

    @Override
    public void seekMap(SeekMap seekMap) {
        ((ExtractorOutput) owner).seekMap(seekMap);
    }

    public static String validateWalletId(String value, MethodChannel.Result result) {
        // Accepts 1 to 256 UTF-16 chars with no control characters. For example, "wallet-1"
        // passes, while an ID containing a newline, or one of 257 chars, reports INVALID_ARGUMENT
        // and returns null.
        if (value != null && !value.isEmpty() && value.length() <= 256 && validText(value)) {
            return value;
        }
        result.error("INVALID_ARGUMENT", "Invalid wallet ID", null);
        return null;
    }

    private static String validateReason(String value, MethodChannel.Result result) {
        // A whitespace-only reason, such as three spaces, is rejected, as is any reason longer
        // than 256 chars.
        if (value != null && !StringsKt.isBlank(value) && value.length() <= 256) return value;
        result.error("INVALID_ARGUMENT", "Invalid biometric prompt reason", null);
        return null;
    }

    public static VaultBinding readBinding(MethodCall call, String walletId, MethodChannel.Result result) {
        String publicKey = (String) call.argument("publicKey");
        String generation = (String) call.argument("generation");
        // publicKey and generation must both be present, 1 to 256 chars long and free of control
        // characters. The binding pairs them with walletId.
        if (publicKey == null || publicKey.isEmpty()
            || generation == null || generation.isEmpty()
            || publicKey.length() > 256 || generation.length() > 256
            || !validText(publicKey) || !validText(generation)) {
            result.error("INVALID_ARGUMENT", "Invalid biometric wallet binding", null);
            return null;
        }
        return new VaultBinding(walletId, publicKey, generation);
    }

    private static boolean validText(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Rejects code units below 0x20, including tab and newline, and DEL (0x7F). All
            // others, non-ASCII included, pass.
            if (c < 0x20 || c == 0x7F) return false;
        }
        return true;
    }

    public static String keyAlias(String walletId) throws NoSuchAlgorithmException {
        // The alias and the preference key both derive from the SHA-256 of the wallet ID, so one
        // ID always maps to the same pair and the raw ID appears in neither name.
        return "zenlavia.biometric.wallet.v2.".concat(sha256Hex(walletId));
    }

    public static String storageKey(String walletId) throws NoSuchAlgorithmException {
        return "ciphertext.".concat(sha256Hex(walletId));
    }

    public static String sha256Hex(String value) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));
        // Joins all 32 digest bytes with no separator, prefix or suffix. A limit of -1 means no
        // truncation, so the ellipsis is never added.
        return ArraysKt.joinToString(hash, "", "", "", -1, "...", new ByteFormatter(13));
    }

    public static SecretKey createKey(String alias, boolean strongbox) throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, NoSuchProviderException {
        android.security.keystore.KeyGenParameterSpec.Builder builder =
            new android.security.keystore.KeyGenParameterSpec.Builder(
                alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .setUserAuthenticationRequired(true);
        // From API 30, the key needs a strong biometric for every use (timeout 0). Earlier
        // versions get the same per-use rule from validity -1 and are invalidated when a new
        // biometric is enrolled.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.R) {
            Objects.requireNonNull(builder.setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG));
        } else {
            builder.setUserAuthenticationValidityDurationSeconds(-1);
            builder.setInvalidatedByBiometricEnrollment(true);
        }
        // StrongBox is requested only on API 28 and above, and only when asked for. On devices
        // without it, generation fails with a ProviderException subclass, which storePassword
        // catches.
        if (sdk >= Build.VERSION_CODES.P && strongbox) {
            builder.setIsStrongBoxBacked(true);
        }
        KeyGenerator generator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(builder.build());
        return generator.generateKey();
    }

    public static Cipher createDecryptCipher(String alias, byte[] iv) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException, NoSuchPaddingException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        Key key = store.getKey(alias, null);
        // A missing or non-secret entry is reported as an invalidated key, so readPassword treats
        // both cases the same way.
        if (!(key instanceof SecretKey)) throw new KeyPermanentlyInvalidatedException();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Uses the stored 12-byte IV with a 128-bit tag.
        cipher.init(Cipher.DECRYPT_MODE, (SecretKey) key, new GCMParameterSpec(128, iv));
        return cipher;
    }

    // expected format: v2:<base64 iv>:<base64 ciphertext>
    public static DecodedPayload parseCiphertext(String encoded) {
        // Splits on every colon with no limit, so extra colons give more than three parts and the
        // input is rejected.
        List<String> parts = StringsKt.split(encoded, new char[]{':'}, false, 0);
        if (parts.size() != 3 || !Objects.equals(parts.get(0), "v2"))
            throw new IllegalArgumentException("Failed requirement.");
        byte[] iv = Base64.decode((String) parts.get(1), Base64.NO_WRAP);
        byte[] ciphertext = Base64.decode((String) parts.get(2), Base64.NO_WRAP);
        // The IV must be 12 bytes and the ciphertext 17 to 4112 bytes, that is, a 16-byte GCM tag
        // plus 1 to 4096 bytes, matching storePassword's byte cap. Bad Base64 throws from decode,
        // and readPassword handles it the same way.
        if (iv.length != 12 || 17 > ciphertext.length || ciphertext.length >= 4113)
            throw new IllegalArgumentException("Failed requirement.");
        return new DecodedPayload(iv, ciphertext);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
