/*
 * Implements one Function1 whose behaviour depends on kind. Kind 0 decrypts a stored password with
 * the Cipher passed in and answers a Flutter MethodChannel.Result. Kind 1 encrypts a password and
 * saves it to the plugin's SharedPreferences. Kind 2 reads, from a SecureStorageReader, the wallet
 * state records that a pointer value names. The three constructors fill the f$ fields and invoke
 * casts them back by kind, so one field holds a different type from one kind to the next. Kinds 0
 * and 1 tie the cipher to a VaultBinding through its AAD bytes and zero their byte buffers when
 * done.
 */
package app.call;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;

import app.biometric.BiometricWalletPlugin;
import collect.CollectIntoSet;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import lombok.SneakyThrows;
import lookup.LookupFn;

/**
 * One function with three behaviours, chosen by kind. Each constructor sets the id and
 * decides which field holds which value.
 */
public final class CipherAction implements Function1 {
    /**
     * Any value other than 0 or 1 runs the default branch of invoke; only the constructor taking a
     * HashSet sets 2.
     */
    public final int kind;
    public final Object f$0;
    public final Object f$1;
    public final Object f$2;
    public final Object f$3;
    public final Object f$4;

    /**
     * Sets id 0 (decrypt). f$0 is the entry name passed to removeKeyEntry.
     */
    public CipherAction(VaultBinding vaultBinding, DecodedPayload decodedPayload, MethodChannel.Result channelResult, BiometricWalletPlugin biometricWalletPlugin, String str) {
        this.kind = 0;
        this.f$1 = vaultBinding;
        this.f$2 = decodedPayload;
        this.f$3 = channelResult;
        this.f$4 = biometricWalletPlugin;
        this.f$0 = str;
    }

    /**
     * obj is a Cipher the caller has already initialised for kinds 0 and 1, and a
     * SecureStorageReader otherwise. Kinds 0 and 1 report through the channel and return Unit,
     * while kind 2 returns the record list.
     */
    @Override
    @SneakyThrows
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                // decrypt a stored biometric password
                VaultBinding vaultBinding = (VaultBinding) this.f$1;
                DecodedPayload decodedPayload = (DecodedPayload) this.f$2;
                MethodChannel.Result channelResult = (MethodChannel.Result) this.f$3;
                BiometricWalletPlugin biometricWalletPlugin = (BiometricWalletPlugin) this.f$4;
                String str = (String) this.f$0;
                Cipher cipher = (Cipher) obj;
                byte[] plaintext = null;
                try {
                    // The AAD must be given before doFinal and must equal the bytes used at
                    // encryption; a different wallet id, key or generation makes doFinal throw
                    // AEADBadTagException.
                    cipher.updateAAD(vaultBinding.toBytes());
                    plaintext = cipher.doFinal(decodedPayload.ciphertext);
                    // The IllegalStateException for an empty or over-4096-byte result is caught by
                    // the generic catch, so it answers DECRYPTION_FAILED while finally still
                    // zeroes the bytes.
                    if (plaintext.length == 0 || plaintext.length > 4096) {
                        throw new IllegalStateException("Invalid plaintext size");
                    }
                    channelResult.success(new String(plaintext, StandardCharsets.UTF_8));
                } catch (AEADBadTagException e) {
                    // Only a failed tag check deletes the key entry named by f$0; other failures
                    // leave it in place.
                    biometricWalletPlugin.removeKeyEntry(str);
                    channelResult.error("CORRUPT_ITEM", "Biometric password is unavailable", null);
                } catch (Exception e) {
                    channelResult.error("DECRYPTION_FAILED", "Unable to read biometric password", null);
                } finally {
                    // plaintext stays null when doFinal threw, so only a buffer that was produced
                    // is zeroed; the IV and ciphertext are wiped in every outcome.
                    if (plaintext != null) {
                        Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                    }
                    decodedPayload.wipe();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // encrypt and store a biometric password
                String str = (String) this.f$0;
                VaultBinding vaultBinding = (VaultBinding) this.f$1;
                BiometricWalletPlugin biometricWalletPlugin = (BiometricWalletPlugin) this.f$4;
                String str2 = (String) this.f$2;
                MethodChannel.Result channelResult = (MethodChannel.Result) this.f$3;
                Cipher cipher = (Cipher) obj;
                byte[] plaintext = null;
                byte[] ciphertext = null;
                try {
                    plaintext = str.getBytes(StandardCharsets.UTF_8);
                    // These same binding bytes must be given again as AAD when decrypting.
                    cipher.updateAAD(vaultBinding.toBytes());
                    ciphertext = cipher.doFinal(plaintext);
                    // The IV is read after doFinal, from the cipher the caller initialised.
                    byte[] iv = cipher.getIV();
                    // Base64 flag 2 is NO_WRAP, so no line breaks enter the value; a 12-byte IV
                    // and 20-byte ciphertext give v2, a 16-character part and a 28-character part
                    // joined by colons.
                    String value = CollectionsKt.joinToString(
                            CollectionsKt.listOf(new String[]{"v2", Base64.encodeToString(iv, 2),
                                    Base64.encodeToString(ciphertext, 2)}),
                            ":", "", "", -1, "...", null);
                    // commit writes synchronously and returns false on failure, which is reported
                    // as STORAGE_ERROR without deleting the key entry.
                    if (!((SharedPreferences) biometricWalletPlugin.store).edit()
                            .putString(BiometricWalletPlugin.storageKey(str2), value).commit()) {
                        channelResult.error("STORAGE_ERROR", "Unable to store biometric password", null);
                    } else {
                        channelResult.success(Boolean.TRUE);
                    }
                } catch (Exception e) {
                    // Any exception from encoding, the cipher or the store deletes the key entry
                    // named by f$2 and reports ENCRYPTION_FAILED.
                    biometricWalletPlugin.removeKeyEntry(str2);
                    channelResult.error("ENCRYPTION_FAILED", "Unable to store biometric password", null);
                } finally {
                    if (plaintext != null) {
                        Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                    }
                    if (ciphertext != null) {
                        Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                // read the wallet state records of the generation the pointer names
                SecureStorageReader reads = (SecureStorageReader) obj;
                // A missing pointer leaves the result as the empty list.
                String pointer = reads.readValue((String) this.f$0);
                Object records = EmptyList.INSTANCE;
                if (pointer != null) {
                    // The pointer must match POINTER_FORMAT before it becomes part of a key name.
                    if (!WalletStateFormat.POINTER_FORMAT.matches(pointer)) {
                        throw new WalletStateException("pointer_invalid");
                    }
                    // A pointer already in the HashSet yields the empty list without reading the
                    // generation or setting f$3.
                    if (!((HashSet) this.f$1).contains(pointer)) {
                        // For pointer abc the generation is read from
                        // wallet_state_generation_v3_abc.
                        String generationKey = "wallet_state_generation_v3_".concat(pointer);
                        String generation = reads.readValue(generationKey);
                        if (generation == null) {
                            throw new WalletStateException("generation_missing");
                        }
                        Manifest header;
                        try {
                            header = GenerationHeaderParser.parseGenerationHeader(generation);
                        } catch (IllegalArgumentException e) {
                            throw new WalletStateException("generation_header_invalid");
                        }
                        // A null header means the generation value itself holds the records;
                        // otherwise reading goes through a ChunkedStringReader built from the
                        // header and a LookupFn over reads and generationKey.
                        Reader reader = header == null
                                ? new StringReader(generation)
                                : new ChunkedStringReader(header, new LookupFn(3, reads, generationKey));
                        LinkedHashSet linkedHashSet = (LinkedHashSet) this.f$4;
                        String str2;
                        // f$2 goes to parseRecords and, with the LinkedHashSet from f$4, to the
                        // CollectIntoSet callback.
                        ArrayList parsed = WalletStateFormat.parseRecords(reader, str2 = (String) this.f$2, false,
                                new CollectIntoSet(1, linkedHashSet, str2));
                        ((Ref.ObjectRef) this.f$3).element = pointer;
                        ArrayList kept = new ArrayList<>();
                        records = kept;
                        // Records that fail isValidRecord are dropped, and the rest keep their
                        // parsed order.
                        for (Object record : parsed) {
                            if (WalletStateFormat.isValidRecord((Map) record)) {
                                kept.add(record);
                            }
                        }
                    }
                }
                return records;
            }
        }
    }

    /**
     * Builds kind 2: f$0 is the key read for the pointer, f$1 the pointers to skip, f$2 the
     * argument for parseRecords, f$3 the ref that receives the pointer, and f$4 the set handed to
     * CollectIntoSet.
     */
    public CipherAction(String str, HashSet hashSet, String str2, Ref.ObjectRef objectRef, LinkedHashSet linkedHashSet) {
        this.kind = 2;
        this.f$0 = str;

        this.f$1 = hashSet;
        this.f$2 = str2;
        this.f$3 = objectRef;
        this.f$4 = linkedHashSet;
    }

    /**
     * Builds kind 1: f$0 is the password text, f$1 the AAD binding, f$2 the name used for the
     * storage key and for removeKeyEntry, f$3 the channel result and f$4 the plugin.
     */
    public CipherAction(String str, VaultBinding vaultBinding, BiometricWalletPlugin biometricWalletPlugin, String str2, MethodChannel.Result channelResult) {
        this.kind = 1;

        this.f$0 = str;
        this.f$1 = vaultBinding;
        this.f$4 = biometricWalletPlugin;
        this.f$2 = str2;
        this.f$3 = channelResult;
    }
}
