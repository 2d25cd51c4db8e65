/*
 * Helpers around a SharedPreferences store. They copy its entries into an ordered map, drop
 * reserved algorithm key names, estimate the encoded size of nested values against a limit, and
 * clear a bootstrap marker entry. invalidateBootstrap removes the marker under its plain name, and
 * also under its encrypted name when keyset entries exist. It then commits and confirms through
 * EncryptedStorage that nothing remains, throwing BootstrapException otherwise.
 */
package app.call;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import prefs.EncryptedPrefsHandle;
import support.PreferencesFactory;
import kotlin.text.StringsKt;

public final class StorageBootstrap
{
	/**
	 * Copies each entry from getAll into a LinkedHashMap pre-sized for the entry count, in
	 * getAll's iteration order.
	 */
	public static final LinkedHashMap readAll(final SharedPreferences preferences)
	{
		final Set reservedKeys = EncryptedStorage.algorithmKeyNames;
		final Map all = preferences.getAll();
		final LinkedHashMap destination = new LinkedHashMap<>(MapsKt.mapCapacity(all.size()));

		for(final Map.Entry entry : (Set<Map.Entry>) all.entrySet())
		{
			final Object key = entry.getKey();
			Object value = entry.getValue();

			// String sets are handed on as lists.
			if(value instanceof Set)
			{
				value = CollectionsKt.toList((Iterable) value);
			}
			destination.put(key, value);
		}

		return destination;
	}

	/**
	 * Builds a new map without entries whose key is in EncryptedStorage.algorithmKeyNames; each
	 * key is cast to String.
	 */
	public static final LinkedHashMap withoutReservedKeys(final Map values)
	{
		final LinkedHashMap destination = new LinkedHashMap<>();

		for(final Map.Entry element : (Set<Map.Entry>) values.entrySet())
		{
			final Object component1 = element.getKey();
			final Object component2 = element.getValue();

			if(!EncryptedStorage.algorithmKeyNames.contains((String) component1))
			{
				destination.put(component1, component2);
			}
		}

		return destination;
	}

	// Estimates the encoded size of a value, stopping early once the limit is passed.
	public static final long estimateBoundedSize(final long limit, final Object value, final int depth)
	{
		// Scalars may sit at depth 128. A Map or List at that depth, or anything deeper, throws
		// BOUNDED_RESULT_DEPTH.
		if(
				depth > 128
				||
				(depth == 128 && (value instanceof Map || value instanceof List))
		)
		{
			throw new BoundedResultException("BOUNDED_RESULT_DEPTH");
		}

		long total;

		// Costs are: null and Boolean 1; Integer, Long and Double 16; a String 6 plus 3 per UTF-16
		// unit; a Map or List 6 plus its children. Other types, such as Float, are rejected.
		if(value == null || value instanceof Boolean)
		{
			total = 1;
		}
		else if(value instanceof Integer || value instanceof Long || value instanceof Double)
		{
			total = 16;
		}
		else if(value instanceof String)
		{
			String stringValue = (String) value;
			total = 6 + (long)stringValue.length() * 3;

			// Surrogate pairing is checked only when the string's estimate fits the limit. An
			// unpaired high or low surrogate throws BOUNDED_RESULT_INVALID_UNICODE.
			if(total <= limit)
			{
				int index = 0;

				while(index < stringValue.length())
				{
					char highSurrogate = stringValue.charAt(index);
					index = index + 1;

					if(Character.isHighSurrogate(highSurrogate))
					{
						if(index == stringValue.length() || !Character.isLowSurrogate(stringValue.charAt(index)))
						{
							throw new BoundedResultException(
									"BOUNDED_RESULT_INVALID_UNICODE"
							);
						}
						index = index + 1;
					}
					else if(Character.isLowSurrogate(highSurrogate))
					{
						throw new BoundedResultException(
								"BOUNDED_RESULT_INVALID_UNICODE"
						);
					}
				}
			}
		}
		else if(value instanceof Map)
		{
			total = 6;
		}
		else if(value instanceof List)
		{
			total = 6;
		}
		else
		{
			throw new BoundedResultException("BOUNDED_RESULT_UNSUPPORTED_TYPE");
		}

		if(value instanceof Map)
		{
			for(final Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
			{
				Object key = entry.getKey();
				Object itemValue = entry.getValue();

				if(!(key instanceof String))
				{
					throw new BoundedResultException(
							"BOUNDED_RESULT_UNSUPPORTED_TYPE"
					);
				}

				// Each child receives the remaining budget, limit - total, and the loop stops once
				// total passes limit, so an over-limit result is only partial. Example: {"a":
				// true} costs 6 + (6 + 3) + 1 = 16.
				total = total + estimateBoundedSize(limit - total, key, depth + 1);

				if (total > limit)
				{
					break;
				}

				total = total + estimateBoundedSize(limit - total, itemValue, depth + 1);

				if(total > limit)
				{
					break;
				}
			}
		}
		else if(value instanceof List)
		{
			Iterator<?> iterator = ((List<?>) value).iterator();

			while(iterator.hasNext())
			{
				total = total + estimateBoundedSize(
						limit - total,
						iterator.next(),
						depth + 1
				);

				if(total > limit)
				{
					break;
				}
			}
		}

		return total;
	}

	public static void invalidateBootstrap(final Context context)
	{
		final PreferencesFactory factory = new PreferencesFactory(11);
		// Mode 0 is Context.MODE_PRIVATE.
		final SharedPreferences preferences = context.getSharedPreferences("FlutterSecureStorage", 0);
		final boolean hasKeyset = preferences.contains("__androidx_security_crypto_encrypted_prefs_key_keyset__")
				|| preferences.contains("__androidx_security_crypto_encrypted_prefs_value_keyset__");

		// With a keyset present the stored entry name is the encrypted form of the key.
		String encryptedKey;
		if(hasKeyset)
		{
			encryptedKey = ((EncryptedPrefsHandle) factory.create(preferences)).prefs
					.encryptKey("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg_wallet_state_bootstrap_active_v1");
		}
		else
		{
			encryptedKey = null;
		}

		// Without a keyset, every key other than the two algorithm keys must start with the shared
		// prefix string. Any other key throws BOOTSTRAP_KEYSET_UNAVAILABLE before anything is
		// removed.
		if(!hasKeyset)
		{
			for(final String key : preferences.getAll().keySet())
			{
				if(!Intrinsics.areEqual(key, "FlutterSecureSAlgorithmKey") && !Intrinsics.areEqual(key, "FlutterSecureSAlgorithmStorage"))
				{
					if(!StringsKt.startsWith(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg", false))
					{
						throw new BootstrapException("BOOTSTRAP_KEYSET_UNAVAILABLE");
					}
				}
			}
		}

		// Both marker names are removed in one edit. commit writes synchronously, and its result
		// plus the contains checks confirm the entries are gone.
		final SharedPreferences.Editor editor = preferences.edit()
				.remove("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg_wallet_state_bootstrap_active_v1");
		if(encryptedKey != null)
		{
			editor.remove(encryptedKey);
		}
		if(!editor.commit()
				|| preferences.contains("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg_wallet_state_bootstrap_active_v1")
				|| encryptedKey != null && preferences.contains(encryptedKey))
		{
			throw new BootstrapException("BOOTSTRAP_INVALIDATION_FAILED");
		}

		// A new EncryptedStorage view must show no entries and no marker value. finally closes it
		// whether or not the check throws.
		final EncryptedStorage store = new EncryptedStorage(context, "wallet_state_bootstrap_active_v1", factory, 8);
		try
		{
			if(!store.entries.isEmpty() || store.readValue("wallet_state_bootstrap_active_v1") != null)
			{
				throw new BootstrapException("BOOTSTRAP_INVALIDATION_FAILED");
			}
		}
		finally
		{
			store.close();
		}
	}
}
