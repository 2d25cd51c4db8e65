/*
 * Classifies one legacy wallet row into LegacyWalletCapabilities. It first parses the row's
 * address-list JSON into a status, an error and an address list, keeping an ETH fallback built
 * from the legacy address whenever the list is not fully valid. It then picks an identity by
 * priority: a normalized EC public key, then a well-formed legacy address, then the first listed
 * or fallback address, and finally the row id. Diagnostic codes, recovery reasons and the
 * read-only and signing flags follow from that identity and the input flags. The class keeps no
 * state, so the shared INSTANCE can be used for any row.
 */
package app.call;

import app.wallet.TextLimits;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;
import kotlin.Pair;
import scanner.BoundMethodReference;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LegacyWalletInspector {

    public static final LegacyWalletInspector INSTANCE = new LegacyWalletInspector();

    /**
     * Status outcomes: null gives "missing"; blank text or [] gives "empty"; more than 262144
     * UTF-8 bytes or more than 64 entries gives "oversized"; unparsable text or any bad entry
     * gives "invalid"; only a list whose entries are all accepted gives "valid".
     */
    private final LegacyAddressListResult publicAddresses(String addressListJson, List fallbackAddresses) {
        if (addressListJson == null) {
            return new LegacyAddressListResult(EmptyList.INSTANCE, fallbackAddresses, "missing", null);
        }
        if (StringsKt.isBlank(addressListJson)) {
            return new LegacyAddressListResult(EmptyList.INSTANCE, fallbackAddresses, "empty", null);
        }
        // The limit counts UTF-8 bytes, not chars: 100000 three-byte characters are 300000 bytes
        // and exceed it.
        byte[] bytes = addressListJson.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        if (bytes.length > 262144) {
            return new LegacyAddressListResult(EmptyList.INSTANCE, fallbackAddresses, "oversized", "address_list_too_large");
        }
        try {
            // Text that is not a JSON array throws here and ends in the catch below as
            // "address_list_invalid_json".
            JSONArray entries = new JSONArray(addressListJson);
            if (entries.length() == 0) {
                return new LegacyAddressListResult(EmptyList.INSTANCE, fallbackAddresses, "empty", null);
            }
            if (entries.length() > 64) {
                return new LegacyAddressListResult(EmptyList.INSTANCE, fallbackAddresses, "oversized", "address_list_entry_limit");
            }
            ArrayList parsed = new ArrayList();
            boolean hasInvalidEntry = false;
            int length = entries.length();
            for (int i = 0; i < length; i++) {
                // Entries that are not objects, such as a bare string or number, come back as
                // null. They mark the list invalid, but the remaining entries are still parsed.
                JSONObject entry = entries.optJSONObject(i);
                if (entry == null) {
                    hasInvalidEntry = true;
                } else {
                    // A missing chain or address becomes "" before trimming; whether an empty
                    // value passes depends on TextLimits.isWithin.
                    String rawChain = entry.optString("chain", "");
                    Intrinsics.checkNotNullExpressionValue(rawChain, "optString(...)");
                    String chain = StringsKt.trim(rawChain).toString();
                    String rawAddress = entry.optString("address", "");
                    Intrinsics.checkNotNullExpressionValue(rawAddress, "optString(...)");
                    String address = StringsKt.trim(rawAddress).toString();
                    // An entry that breaks either limit is left out and marks the whole list
                    // invalid.
                    if (!TextLimits.isWithin(64, chain) || !TextLimits.isWithin(256, address)) {
                        hasInvalidEntry = true;
                    } else {
                        Integer nativeId = null;
                        if (entry.has("nativeId") && !entry.isNull("nativeId")) {
                            // A value that cannot be read as a number yields the default
                            // Long.MIN_VALUE, which fails the range check below, so nativeId stays
                            // null; so does 3000000000.
                            long value = entry.optLong("nativeId", Long.MIN_VALUE);
                            // Values outside the int range are dropped.
                            if (-2147483648L <= value && value < 2147483648L) {
                                nativeId = (int) value;
                            }
                        }
                        parsed.add(new LegacyPublicAddress(chain, nativeId, address));
                    }
                }
            }
            // A partly bad list keeps its good entries but is still "invalid" and carries the
            // fallback. With three entries and one bad, two are kept with
            // "address_list_invalid_entry"; with none kept, the error is
            // "address_list_no_valid_entries".
            if (hasInvalidEntry || parsed.isEmpty()) {
                return new LegacyAddressListResult(parsed, fallbackAddresses, "invalid", parsed.isEmpty() ? "address_list_no_valid_entries" : "address_list_invalid_entry");
            }
            // Only a fully valid list drops the fallback, so downstream code sees either parsed
            // entries or fallback entries, never both.
            return new LegacyAddressListResult(parsed, EmptyList.INSTANCE, "valid", null);
        } catch (Exception e) {
            return new LegacyAddressListResult(EmptyList.INSTANCE, fallbackAddresses, "invalid", "address_list_invalid_json");
        }
    }

    public final LegacyWalletCapabilities inspect(long rowId, String addressListJson, String legacyAddress, String publicKey, String fallbackPublicKey, boolean watchOnly, boolean encryptedPrivateKeyPresent, boolean plaintextPrivateKeyPresent, boolean archived) {
        String trimmedAddress = legacyAddress != null ? StringsKt.trim(legacyAddress).toString() : null;
        String ethAddress = null;
        // After trimming, the legacy address must be exactly "0x" followed by 40 hex digits; only
        // then does it become an ETH fallback entry with no nativeId.
        if (trimmedAddress != null && Pattern.compile("^0x[0-9a-fA-F]{40}$").matcher(trimmedAddress).matches()) {
            ethAddress = trimmedAddress;
        }
        List fallbackAddresses = ethAddress != null ? CollectionsKt.listOf(new LegacyPublicAddress("ETH", null, ethAddress)) : EmptyList.INSTANCE;
        LegacyAddressListResult addressList = publicAddresses(addressListJson, fallbackAddresses);
        // First candidate key that normalizes to a non-null EC public key.
        List keyCandidates = CollectionsKt.listOf(new String[]{publicKey, fallbackPublicKey});
        Sequence candidateSequence = CollectionsKt.asSequence(keyCandidates);
        BoundMethodReference normalizeKey = new BoundMethodReference(1, this, LegacyWalletInspector.class, "normalizedEcPublicKey",
                "normalizedEcPublicKey(Ljava/lang/String;)Ljava/lang/String;", 0, 3);
        Sequence normalizedKeys = SequencesKt.map(candidateSequence, normalizeKey);
        Function1<Object, Boolean> keyFilter = key -> key == null;
        Sequence presentKeys = SequencesKt.filterNot(normalizedKeys, keyFilter);
        // Kotlin sequences are lazy, so fallbackPublicKey is only normalized when publicKey yields
        // null.
        Iterator keyIterator = presentKeys.iterator();
        String ec = (String) (!keyIterator.hasNext() ? null : keyIterator.next());
        String identityAddress = null;
        // This repeats the test above on the same input, so identityAddress is set exactly when
        // ethAddress is.
        String trimmedAddress2 = legacyAddress != null ? StringsKt.trim(legacyAddress).toString() : null;
        if (trimmedAddress2 != null && Pattern.compile("^0x[0-9a-fA-F]{40}$").matcher(trimmedAddress2).matches()) {
            identityAddress = trimmedAddress2;
        }
        // Parsed entries come first, then fallback entries. For a "valid" list the fallback part
        // is empty; otherwise the parsed part may be partial or empty.
        LegacyPublicAddress firstAddress = (LegacyPublicAddress) CollectionsKt.firstOrNull(CollectionsKt.plus((List) addressList.publicAddresses, (Iterable) addressList.fallbackPublicAddresses));
        String rowIdentity = "row:android:zenlavia.db:".concat(String.valueOf(rowId));
        Pair pair = new Pair(rowIdentity, "row");
        // Priority order, for example: with no usable key and legacy address "0xAB…", the identity
        // is "address:eth:0xab…". With only a list entry {"chain":"BTC","address":"Xy"}, it is
        // "address:btc:xy". With nothing usable, it stays "row:…" with strength "row".
        if (ec != null) {
            pair = new Pair("pubkey:".concat(ec), "public_key");
        } else if (identityAddress != null) {
            // Lowercasing with a fixed locale keeps the identity the same whatever the device's
            // default locale is.
            Locale locale = Locale.US;
            Intrinsics.checkNotNullExpressionValue(locale, "US");
            String lowerCase = identityAddress.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            pair = new Pair("address:eth:".concat(lowerCase), "public_address");
        } else if (firstAddress != null) {
            Locale locale2 = Locale.US;
            Intrinsics.checkNotNullExpressionValue(locale2, "US");
            String lowerCase2 = firstAddress.chain.toLowerCase(locale2);
            Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
            String lowerCase3 = firstAddress.address.toLowerCase(locale2);
            Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
            pair = new Pair("address:" + lowerCase2 + ":" + lowerCase3, "public_address");
        }
        // Codes are added in this order: plaintext key, then "address_list_" plus any non-valid
        // status (for example "address_list_oversized"), then archived.
        ArrayList diagnostics = new ArrayList();
        if (plaintextPrivateKeyPresent) {
            diagnostics.add("plaintext_private_key_present");
        }
        String status = addressList.status;
        if (!status.equals("valid")) {
            diagnostics.add("address_list_".concat(status));
        }
        if (archived) {
            diagnostics.add("archived_row");
        }
        ArrayList recoveryReasons = new ArrayList();
        // A watch-only row needs no private key, so the missing-key reason applies only to rows
        // that should be able to sign.
        if (!watchOnly && !encryptedPrivateKeyPresent) {
            recoveryReasons.add("missing_encrypted_private_key");
        }
        if (Intrinsics.areEqual(pair.getSecond(), "row")) {
            recoveryReasons.add("public_identity_missing");
        }
        boolean noRecoveryReasons = recoveryReasons.isEmpty();
        String publicIdentity = (String) pair.getFirst();
        boolean recoveryCandidate = !noRecoveryReasons;
        // The local lists are copied with toList, so the result does not share them. For example,
        // a non-watch-only row with an encrypted key and a usable public key gets readOnly false
        // and canSign true; the same row identified only by an address also gets readOnly false,
        // but canSign false.
        return new LegacyWalletCapabilities("android:zenlavia.db:row:" + rowId, publicIdentity, (String) pair.getSecond(), status, addressList.error, (List) addressList.publicAddresses, addressList.fallbackPublicAddresses, encryptedPrivateKeyPresent, recoveryCandidate, CollectionsKt.toList(recoveryReasons), CollectionsKt.toList(diagnostics), watchOnly || recoveryCandidate, !watchOnly && noRecoveryReasons && encryptedPrivateKeyPresent && Intrinsics.areEqual(pair.getSecond(), "public_key"));
    }
}
