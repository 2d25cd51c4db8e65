/*
 * Immutable pair of a part count and a total byte count. The constructor rejects out-of-range
 * values with manifest_bounds, and equality, hashing and text use both fields.
 */
package app.call;

public final class Manifest
{
	public final int parts;
	public final int bytes;

	public Manifest(final int parts, final int bytes)
	{
		this.parts = parts;
		this.bytes = bytes;
		// Parts must be 1 to 8193 and bytes 0 to parts × 262144. The product is computed in long
		// because 8193 × 262144 = 2147745792 exceeds Integer.MAX_VALUE.
		if(!(1 <= parts && parts < 8194L) || bytes < 0 || bytes > (long)parts * 262144)
		{
			throw new IllegalArgumentException("manifest_bounds");
		}
	}

	@Override
	public final boolean equals(final Object other)
	{
		if(this == other)
		{
			return true;
		}
		if(!(other instanceof Manifest))
		{
			return false;
		}
		final Manifest that = (Manifest)other;
		if(this.parts != that.parts)
		{
			return false;
		}
		return this.bytes == that.bytes;
	}

	@Override
	public final int hashCode()
	{
		return Integer.hashCode(parts) * 31 + Integer.hashCode(bytes);
	}

	@Override
	public final String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("Manifest(parts=");
		sb.append(parts);
		sb.append(", bytes=");
		sb.append(bytes);
		sb.append(')');
		return sb.toString();
	}
}
