/*
 * Immutable summary of a storage pass: a status, three counts, a defer flag and a detail string.
 * toMap exposes the same values keyed by field name, and equals, hashCode and toString cover every
 * field.
 */
package app.call;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class StorageResult
{
	public final String status;
	public final int rewroteCount;
	public final int maxBytes;
	public final int digestsCount;

	public final boolean deferFlutterReads;
	public final String detail;

	/**
	 * Parameter order differs from field order: the three counts come first, then status, detail
	 * and the defer flag.
	 */
	public StorageResult(
			final int rewroteCount,
			final int maxBytes,
			final int digestsCount,
			final String status,
			final String detail,
			final boolean deferFlutterReads)
	{
		this.status = status;
		this.rewroteCount = rewroteCount;
		this.maxBytes = maxBytes;
		this.digestsCount = digestsCount;
		this.deferFlutterReads = deferFlutterReads;
		this.detail = detail;
	}

	/**
	 * Kotlin's mapOf with several pairs keeps insertion order, so the map runs from status to
	 * detail. The int and boolean fields are boxed.
	 */
	public final Map toMap()
	{
		return MapsKt.mapOf(
				new Pair("status", this.status),
				new Pair("rewroteCount", this.rewroteCount),
				new Pair("maxBytes", this.maxBytes),
				new Pair("digestsCount", this.digestsCount),
				new Pair("deferFlutterReads", this.deferFlutterReads),
				new Pair("detail", this.detail)
		);
	}

	@Override
	public final boolean equals(final Object other)
	{
		if(this == other)
		{
			return true;
		}
		if(!(other instanceof StorageResult))
		{
			return false;
		}
		final StorageResult that = (StorageResult) other;
		// Intrinsics.areEqual compares the strings with equals and treats two nulls as equal.
		if(!Intrinsics.areEqual(this.status, that.status))
		{
			return false;
		}
		if(this.rewroteCount != that.rewroteCount)
		{
			return false;
		}
		if(this.maxBytes != that.maxBytes)
		{
			return false;
		}
		if(this.digestsCount != that.digestsCount)
		{
			return false;
		}
		if(this.deferFlutterReads != that.deferFlutterReads)
		{
			return false;
		}
		if(!Intrinsics.areEqual(this.detail, that.detail))
		{
			return false;
		}

		return true;
	}

	@Override
	public final String toString()
	{
		final StringBuilder sb = new StringBuilder();
		// The text starts with "Result(" and lists fields in the same order as toMap.
		sb.append("Result(status=");
		sb.append(this.status);
		sb.append(", rewroteCount=");
		sb.append(this.rewroteCount);
		sb.append(", maxBytes=");
		sb.append(this.maxBytes);
		sb.append(", digestsCount=");
		sb.append(this.digestsCount);
		sb.append(", deferFlutterReads=");
		sb.append(this.deferFlutterReads);
		sb.append(", detail=");
		sb.append(this.detail);
		sb.append(')');
		return sb.toString();
	}

	@Override
	public final int hashCode()
	{
		// A multiply-by-31 chain over all six fields in declaration order, so results that are
		// equal hash equally.
		int i = this.status.hashCode() * 31;
		int intValue = Integer.hashCode(this.rewroteCount);
		i = (intValue + i) * 31;
		intValue = Integer.hashCode(this.maxBytes);
		i = (intValue + i) * 31;
		intValue = Integer.hashCode(this.digestsCount);
		i = (intValue + i) * 31;
		boolean booleanValue = this.deferFlutterReads;
		i = (i + Boolean.hashCode(booleanValue)) * 31;
		return i + this.detail.hashCode();
	}
}
