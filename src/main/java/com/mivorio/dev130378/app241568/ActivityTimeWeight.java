/*
 * Immutable record that pairs an activity component with a time and a float weight. It compares
 * and hashes field by field and prints a readable dump. All three fields are final, so an instance
 * never changes after it is built.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(final ComponentName activity, final long time, final float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    /**
     * ComponentName.unflattenFromString returns null for a string it cannot parse, which leaves
     * activity null; equals and hashCode both accept a null activity.
     */
    public ActivityTimeWeight(final String activity, final long time, final float weight) {
        this(ComponentName.unflattenFromString(activity), time, weight);
    }

    @Override
    public final boolean equals(final Object obj) {
        boolean result = true;
        if (this != obj) {
            if (obj == null) {
                result = false;
            } else if (getClass() != obj.getClass()) {
                result = false;
            } else {
                ActivityTimeWeight other = (ActivityTimeWeight) obj;
                if (this.activity == null) {
                    if (other.activity != null) {
                        return false;
                    }
                } else if (!this.activity.equals(other.activity)) {
                    return false;
                }
                // Time is compared first, then the weights by their raw float bits, so two NaN
                // weights are equal while 0.0f and -0.0f are not; this keeps equals consistent
                // with hashCode.
                if (this.time != other.time) {
                    result = false;
                } else if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int result;
        if (this.activity != null) {
            result = this.activity.hashCode();
        } else {
            result = 0;
        }
        // Folds the activity hash, the two halves of time and the weight bits in turn; with a null
        // activity, time 0 and weight 0 the result is (31*31)*31 = 29791.
        return (((((result + 31) * 31) + ((int) ((this.time >>> 32) ^ this.time))) * 31) + Float.floatToIntBits(this.weight));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("; activity:").append(this.activity);
        sb.append("; time:").append(this.time);
        // A BigDecimal made from the widened float prints its exact binary value, so a weight of
        // 0.1f appears as 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal((double) this.weight));
        sb.append("]");
        return sb.toString();
    }
}
