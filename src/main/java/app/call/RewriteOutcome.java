/*
 * Immutable value describing the result of one rewrite step, compared, hashed and printed field by
 * field.
 */
package app.call;

import kotlin.jvm.internal.Intrinsics;

public final class RewriteOutcome
{
	public final boolean rewrote;
	public final int bytes;
	public final boolean defer;

	public final String detail;

	/**
	 * The constructor takes detail first, while equals, hashCode and toString use the order
	 * rewrote, bytes, defer, detail. Swapping arguments by position would still compile, so take
	 * care with call sites.
	 */
	public RewriteOutcome(
			final String detail,
			final boolean rewrote,
			final int bytes,
			final boolean defer)
	{
		this.rewrote = rewrote;
		this.bytes = bytes;
		this.defer = defer;
		this.detail = detail;
	}

	@Override
	public final boolean equals(Object other)
	{
		if(this == other)
		{
			return true;
		}
		if(!(other instanceof RewriteOutcome))
		{
			return false;
		}
		RewriteOutcome that = (RewriteOutcome) other;
		if(this.rewrote != that.rewrote)
		{
			return false;
		}
		if (this.bytes != that.bytes)
		{
			return false;
		}
		if (this.defer != that.defer)
		{
			return false;
		}
		// Intrinsics.areEqual compares detail with equals and treats two nulls as equal.
		if (!Intrinsics.areEqual(this.detail, that.detail))
		{
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode()
	{
		// Uses the usual multiply-by-31 chain over all four fields, so equal outcomes give equal
		// hashes.
		int result = Boolean.hashCode(this.rewrote) * 31;
		result = (result + Integer.hashCode(this.bytes)) * 31;
		result = (result + Boolean.hashCode(this.defer)) * 31;
		return result + this.detail.hashCode();
	}

	@Override
	public final String toString()
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("RewriteOutcome(rewrote=");
		stringBuilder.append(this.rewrote);
		stringBuilder.append(", bytes=");
		stringBuilder.append(this.bytes);
		stringBuilder.append(", defer=");
		stringBuilder.append(this.defer);
		stringBuilder.append(", detail=");
		stringBuilder.append(this.detail);
		stringBuilder.append(')');
		return stringBuilder.toString();
	}
}
