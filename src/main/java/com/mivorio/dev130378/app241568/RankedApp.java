/*
 * Pairs a ResolveInfo with a float weight so candidates can be sorted with the heaviest first.
 * equals and hashCode look only at weight, so two entries with different ResolveInfo but equal
 * weight are equal.
 */
package com.mivorio.dev130378.app241568;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class RankedApp implements Comparable<Object>
{
	final ActivityDataModel owner;

	public final ResolveInfo resolveInfo;
	public float weight;

	public RankedApp(ActivityDataModel owner, ResolveInfo resolveInfo)
	{
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}

	@Override
	public final int compareTo(Object another)
	{
		// Subtracts this object's bit pattern from the other's, which sorts in descending order.
		// For non-negative floats the bit patterns order the same way as the values. Example: this
		// 1.0 and other 2.0 give 0x40000000 minus 0x3F800000, which is positive, so 1.0 sorts
		// after 2.0.
		return Float.floatToIntBits(((RankedApp) another).weight) - Float.floatToIntBits(this.weight);
	}

	@Override
	public final boolean equals(Object obj)
	{
		boolean result = true;
		if (this != obj)
		{
			if (obj == null)
			{
				result = false;
			}
			else
			{
				if (this.getClass() != obj.getClass())
				{
					result = false;
				}
				else
				{
					RankedApp other = (RankedApp) obj;
					if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight))
						result = false;
					else
					{
						result = true;
					}
				}
			}
		}
		return result;
	}

	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(this.weight);
		return result;
	}

	@Override
	public final String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo");
		builder.append(":").append(resolveInfo.toString());
		builder.append("; ");
		builder.append("weight");
		// new BigDecimal(float) prints the exact binary value, so a weight of 0.1f appears as
		// 0.100000001490116119384765625.
		builder.append(":").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}
}
