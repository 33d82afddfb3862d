package au.com.renlabex.miwash.ui.components

/**
 * Resolved per-service timing thresholds in whole seconds.
 */
data class TimingThresholds(
    val nearAfterSeconds: Int,
    val overAfterSeconds: Int,
) {
    /** Minutes portion of [nearAfterSeconds]. */
    val nearMinutesPart: Int get() = nearAfterSeconds / 60
    /**
     * Seconds left over after whole minutes. For example, 125 s gives 5 here and 2 from
     * nearMinutesPart.
     */
    val nearSecondsPart: Int get() = nearAfterSeconds % 60
    /**
     * Parts round-trip through of(): of(m, s) gives back m and s whenever s is 0..59 and m is not
     * negative.
     */
    val overMinutesPart: Int get() = overAfterSeconds / 60
    val overSecondsPart: Int get() = overAfterSeconds % 60

    /** NEAR AFTER must land before OVER AFTER. */
    val isOrderValid: Boolean get() = nearAfterSeconds < overAfterSeconds

    /**
     * Every factory goes through totalSeconds, so negative minutes become 0 and the seconds part
     * is clamped to 0..59.
     */
    companion object {
        /**
         * Gives 7200 s near and 9000 s over.
         */
        val CAR_DETAIL_DEFAULT: TimingThresholds = of(
            nearMinutes = 120,
            nearSeconds = 0,
            overMinutes = 150,
            overSeconds = 0,
        )

        /**
         * Gives 900 s near and 1200 s over, so isOrderValid holds.
         */
        val SERVICE_WASH_DEFAULT: TimingThresholds = of(
            nearMinutes = 15,
            nearSeconds = 0,
            overMinutes = 20,
            overSeconds = 0,
        )

        /** Int.MAX_VALUE / 60 — keeps the minute part from overflowing when converted to seconds. */
        private const val MAX_MINUTES_PART = 35_791_394

        /** Inclusive upper bound for a seconds part of a clock reading. */
        const val MAX_SECONDS_PART = 59

        /**
         * Whether [value] is a valid seconds part for a clock reading.
         */
        fun isValidSecondsPart(value: Int): Boolean = value in 0..MAX_SECONDS_PART

        /** Seconds part clamped to 0..59 — out-of-range input must never overflow a minute. */
        fun totalSeconds(minutes: Int, seconds: Int?): Int =
            minutes.coerceIn(0, MAX_MINUTES_PART) * 60 +
                (seconds ?: 0).coerceIn(0, MAX_SECONDS_PART)

        /** Builds thresholds from minute/second parts. Null seconds count as zero. */
        fun of(
            nearMinutes: Int,
            nearSeconds: Int?,
            overMinutes: Int,
            overSeconds: Int?,
        ): TimingThresholds = TimingThresholds(
            nearAfterSeconds = totalSeconds(nearMinutes, nearSeconds),
            overAfterSeconds = totalSeconds(overMinutes, overSeconds),
        )
    }
}
