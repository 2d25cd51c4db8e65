/*
 * Validates a small JSON-like header and measures text in UTF-8 bytes. parseGenerationHeader first
 * scans characters to check nesting and to find known top-level keys. When manifest keys are
 * present, it runs a regex pass that reads exactly three integer entries into a Manifest. Both
 * passes share skipWhitespace and unescapeKey. The 262144-byte budget in chunkByUtf8Budget equals
 * the per-part cap that Manifest enforces.
 */
package app.call;

import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import support.RegexMatch;
import scanner.ScanTask;
import kotlin.text.Regex;
import text.GroupValues;
import kotlin.text.StringsKt;
import text.MatchGroups;
import text.RegexGroup;
import kotlin.ranges.RangesKt;

public abstract class GenerationHeaderParser
{
	/**
	 * One entry is optional whitespace, then a quoted key of 1 to 42 raw characters where a
	 * backslash escapes the next one, then a colon. A non-negative integer of up to ten digits
	 * with no leading zero follows, and the closing ',' or '}' is captured as group 3.
	 */
	public static final Regex entryPattern;

	static
	{
		entryPattern = new Regex(
				"[ \\t\\r\\n]*\"((?:[^\"\\\\]|\\\\.){1,42})\"[ \\t\\r\\n]*:[ \\t\\r\\n]*(0|[1-9][0-9]{0,9})[ \\t\\r\\n]*([,}])");
	}

	/**
	 * Returns null when the outer object has "version" or "wallets" but none of "bytes", "n" or
	 * "v". Otherwise it either builds a Manifest or throws IllegalArgumentException naming the
	 * failed check. Example: {"v":1,"n":2,"bytes":300} gives Manifest(2, 300).
	 */
	public static final Manifest parseGenerationHeader(final String bytes)
	{
		int index = skipWhitespace(0, bytes);
		if (index >= bytes.length() || bytes.charAt(index) != '{')
		{
			throw new IllegalArgumentException("generation_header_invalid");
		}

		// First pass: look for known top-level keys and check that brackets balance.
		int depth = 0;
		boolean manifestAbsent = true;
		boolean manifestRecognized = false;
		while (index < bytes.length())
		{
			switch (bytes.charAt(index))
			{
			case '"':
			{
				// Every quoted string, key or value, is skipped up to its closing quote, jumping
				// over the character after each backslash. Because of this, braces inside strings
				// never change depth.
				int keyStart = index + 1;
				int keyEnd = keyStart;
				while (keyEnd < bytes.length() && bytes.charAt(keyEnd) != '"')
				{
					if (bytes.charAt(keyEnd) == '\\')
					{
						keyEnd++;
					}
					keyEnd++;
				}
				if (keyEnd >= bytes.length())
				{
					throw new IllegalArgumentException("generation_header_invalid");
				}
				final int afterKey = skipWhitespace(keyEnd + 1, bytes);
				// A string counts as a key only at depth 1, directly inside the outer object, and
				// only when a colon follows it.
				if (depth == 1 && afterKey < bytes.length() && bytes.charAt(afterKey) == ':')
				{
					final String key = unescapeKey(keyStart, keyEnd, bytes);
					// unescapeKey returns null for keys over seven decoded characters, so such
					// keys are neither manifest keys nor recognized ones.
					if (key != null && (key.equals("bytes") || key.equals("n") || key.equals("v")))
					{
						if (bytes.length() > 4096)
						{
							throw new IllegalArgumentException("manifest_too_large");
						}
						manifestAbsent = false;
						manifestRecognized = true;
					}
					else if (key != null && (key.equals("version") || key.equals("wallets")))
					{
						manifestRecognized = true;
					}
				}
				index = keyEnd;
				break;
			}
			case '{':
			case '[':
				++depth;
				break;
			case '}':
			case ']':
				// The first character is '{', so depth next reaches 0 at the bracket that closes
				// the outer object. That bracket must be '}' with only whitespace after it.
				// Setting index to the length ends the loop.
				if (--depth == 0)
				{
					if (bytes.charAt(index) != '}' || skipWhitespace(index + 1, bytes) != bytes.length())
					{
						throw new IllegalArgumentException("generation_header_invalid");
					}
					index = bytes.length();
				}
				break;
			default:
				break;
			}
			++index;
		}

		if (!(depth == 0))
		{
			throw new IllegalArgumentException("generation_header_invalid");
		}
		if (manifestAbsent)
		{
			if (manifestRecognized)
			{
				return null;
			}
			throw new IllegalArgumentException("generation_header_unknown");
		}

		if (!(bytes.length() <= 4096))
		{
			throw new IllegalArgumentException("manifest_too_large");
		}
		Integer parts = null;
		Integer byteCount = null;
		Integer version = null;
		// The second pass starts just after the opening '{'. Since each match must begin where the
		// last ended, an extra entry or a nested value fails the match.
		int position = skipWhitespace(0, bytes);
		position = position + 1;
		// Second pass: exactly three "key": number entries, anchored one after another.
		for (index = 0; index < 3; ++index)
		{
			final Matcher matcher = entryPattern.toPattern().matcher(bytes).useAnchoringBounds(false)
					.useTransparentBounds(true).region(position, bytes.length());
			final RegexMatch match;
			if (matcher.lookingAt())
			{
				match = new RegexMatch(matcher, bytes);
			}
			else
			{
				match = null;
			}
			if (match == null)
			{
				throw new IllegalArgumentException("manifest_invalid");
			}
			if (match.groupValues == null)
			{
				match.groupValues = new GroupValues(match);
			}
			final GroupValues groupValues = (GroupValues) match.groupValues;
			// A ten-digit value above Integer.MAX_VALUE, such as 9999999999, passes the pattern
			// but yields null here and is reported as manifest_bounds.
			final Integer value = StringsKt.toIntOrNull((String) groupValues.get(2));
			if (value == null)
			{
				throw new IllegalArgumentException("manifest_bounds");
			}
			final RegexGroup keyGroup = ((MatchGroups) match.groups).get(1);
			final IntRange keyRange = keyGroup.range;
			final String key = unescapeKey(keyRange.getFirst(), keyRange.getLast() + 1, bytes);
			if (key == null)
			{
				throw new IllegalArgumentException("manifest_invalid");
			}
			switch (key)
			{
			case "bytes":
				if (!(byteCount == null))
				{
					throw new IllegalArgumentException("manifest_duplicate");
				}
				byteCount = value;
				break;
			case "n":
				if (!(parts == null))
				{
					throw new IllegalArgumentException("manifest_duplicate");
				}
				parts = value;
				break;
			case "v":
				if (!(version == null))
				{
					throw new IllegalArgumentException("manifest_duplicate");
				}
				version = value;
				break;
			default:
				throw new IllegalArgumentException("manifest_invalid");
			}

			// The first two entries must end with ',' and the third with '}'. This rejects headers
			// with fewer or more than three entries.
			if (!Intrinsics.areEqual(groupValues.get(3), index == 2 ? "}" : ","))
			{
				throw new IllegalArgumentException("manifest_invalid");
			}

			position = RangesKt.until(((Matcher) match.matcher).start(), ((Matcher) match.matcher).end()).getLast() + 1;
		}

		if (!(skipWhitespace(position, bytes) == bytes.length()))
		{
			throw new IllegalArgumentException("manifest_invalid");
		}
		if (parts == null)
		{
			throw new IllegalArgumentException("manifest_invalid");
		}
		final int parsedParts = parts;
		if (byteCount == null)
		{
			throw new IllegalArgumentException("manifest_invalid");
		}
		final int parsedBytes = byteCount;
		// Only version 1 is accepted; the ranges of n and bytes are checked by the Manifest
		// constructor.
		if (!(version != null && version == 1))
		{
			throw new IllegalArgumentException("manifest_version");
		}
		return new Manifest(parsedParts, parsedBytes);
	}

	/**
	 * Passes value to output in order as pieces of at most 262144 UTF-8 bytes, never cutting a
	 * code point. Empty input yields one empty piece. Example: 262145 ASCII characters give a
	 * 262144-character piece, then a 1-character piece.
	 */
	public static final void chunkByUtf8Budget(final String value, final ScanTask output)
	{
		if (value.length() == 0)
		{
			output.invoke("");
			return;
		}
		int chunkStartIndex = 0;
		int chunkBytes = 0;
		int scanIndex = 0;
		while (scanIndex < value.length())
		{
			final int codePointStart = scanIndex;
			int ch = value.codePointAt(codePointStart);
			scanIndex = codePointStart + Character.charCount(ch);
			int codePointSize = utf8Length(ch);

			// The piece is closed before the code point that would overflow it, and that code
			// point starts the next piece.
			if (chunkBytes + codePointSize > 262144)
			{
				String chunk = value.substring(chunkStartIndex, codePointStart);
				output.invoke(chunk);
				chunkStartIndex = codePointStart;
				chunkBytes = 0;
			}
			chunkBytes = chunkBytes + codePointSize;
		}
		String chunk = value.substring(chunkStartIndex, scanIndex);
		output.invoke(chunk);
	}

	/**
	 * The sum is kept in a long, so a byte count above Integer.MAX_VALUE raises
	 * generation_bytes_overflow instead of wrapping.
	 */
	public static final int utf8ByteCount(final String value)
	{
		long total = 0L;
		int index = 0;
		while (index < value.length())
		{
			final int ch = value.codePointAt(index);
			total = total + utf8Length(ch);
			index = index + Character.charCount(ch);
		}
		if (total > 2147483647L)
		{
			throw new IllegalArgumentException("generation_bytes_overflow");
		}
		return (int) total;
	}

	public static final int utf8Length(final int codePoint)
	{
		if (codePoint <= 127)
		{
			return 1;
		}
		if (codePoint <= 2047)
		{
			return 2;
		}
		// A lone surrogate is counted as a single byte.
		if (55296 <= codePoint && codePoint < 57344)
		{
			return 1;
		}
		return codePoint <= 65535 ? 3 : 4;
	}

	/**
	 * Returns the first index at or after index that is not space, tab, CR or LF, or the length if
	 * there is none.
	 */
	public static final int skipWhitespace(final int index, final String value)
	{
		int i = index;
		while (i < value.length() && StringsKt.indexOf(" \t\r\n", value.charAt(i), 0, false) >= 0)
		{
			i = i + 1;
		}
		return i;
	}

	public static final String unescapeKey(final int start, final int endExclusive, final String value)
	{
		if (!(endExclusive - start <= 42))
		{
			return null;
		}
		StringBuilder builder = new StringBuilder(7);
		int i = start;
		while (i < endExclusive)
		{
			char current = value.charAt(i);
			i = i + 1;
			char decoded = current;

			switch (Character.valueOf(decoded))
			{
			case '\\':
				if (i >= endExclusive)
				{
					return null;
				}

				// Only \\uXXXX escapes are accepted.
				if (!(value.charAt(i) == 'u'))
				{
					return null;
				}
				i = i + 1;
				int endIndex = i + 4;
				if (endIndex > endExclusive)
				{
					return null;
				}
				int digitCursor = i;
				int code = 0;
				while (digitCursor < endIndex)
				{
					int digitStart = digitCursor;
					int iterIndex = digitStart + 1;
					int digit;
					switch (Character.valueOf(value.charAt(digitStart)))
					{
					case '0':
						digit = 0;
						break;
					case '1':
						digit = 1;
						break;
					case '2':
						digit = 2;
						break;
					case '3':
						digit = 3;
						break;
					case '4':
						digit = 4;
						break;
					case '5':
						digit = 5;
						break;
					case '6':
						digit = 6;
						break;
					case '7':
						digit = 7;
						break;
					case '8':
						digit = 8;
						break;
					case '9':
						digit = 9;
						break;
					case 'A':
						digit = 10;
						break;
					case 'B':
						digit = 11;
						break;
					case 'C':
						digit = 12;
						break;
					case 'D':
						digit = 13;
						break;
					case 'E':
						digit = 14;
						break;
					case 'F':
						digit = 15;
						break;
					case 'a':
						digit = 10;
						break;
					case 'b':
						digit = 11;
						break;
					case 'c':
						digit = 12;
						break;
					case 'd':
						digit = 13;
						break;
					case 'e':
						digit = 14;
						break;
					case 'f':
						digit = 15;
						break;
					default:
						return null;
					}
					// For example, digits 0076 give ((0*16+0)*16+7)*16+6 = 118, which is 'v'.
					code = code * 16 + digit;
					digitCursor = iterIndex;
				}
				decoded = (char)code;
				i = endIndex;
				break;
			default:
				break;
			}

			if (builder.length() == 7)
			{
				return null;
			}
			builder.append(decoded);
		}

		return builder.toString();
	}
}
