/*
 * Computes, converts and formats wash-job due dates in Sydney local time. defaultFor builds a
 * suggested due date from a day offset and time of day, using normalizeWeekend to skip Saturdays
 * and Sundays and, if asked, rolling forward past the current moment. Server strings are read as
 * ISO instants or offset date-times, written back as local "yyyy-MM-dd HH:mm" text and shown in
 * English display formats, while isOverdue combines parsing with isPast.
 */
package au.com.renlabex.miwash.data.duedate

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object WashJobDueDate {
    val ZONE: ZoneId = ZoneId.of("Australia/Sydney")
    val DEFAULT_TIME: LocalTime = LocalTime.of(23, 59)

    const val MIN_OFFSET_DAYS = 0
    const val MAX_OFFSET_DAYS = 7
    const val DEFAULT_OFFSET_DAYS = 0
    private const val MAX_ADVANCE_DAYS = 30

    private val WIRE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ENGLISH)
    private val DISPLAY_DATE_TIME = DateTimeFormatter.ofPattern("dd MMM yyyy, h:mm a", Locale.ENGLISH)
    private val DISPLAY_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)
    private val DISPLAY_TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)

    fun now(): ZonedDateTime = ZonedDateTime.now(ZONE)

    fun normalizeWeekend(value: LocalDateTime, allowWeekends: Boolean): LocalDateTime {
        if (allowWeekends) return value
        var current = value
        // DayOfWeek runs Monday=1 to Sunday=7, so this matches Saturday and Sunday, e.g. Saturday
        // 09:00 steps twice to Monday 09:00.
        while (current.dayOfWeek.value >= DayOfWeek.SATURDAY.value) {
            current = current.plusDays(1)
        }
        return current
    }

    fun defaultFor(
        offsetDays: Int,
        time: LocalTime,
        allowWeekends: Boolean,
        restrictPast: Boolean,
        now: ZonedDateTime = now(),
    ): LocalDateTime {
        // Works on Sydney wall-clock time so dates and comparisons follow local days.
        val reference = now.withZoneSameInstant(ZONE).toLocalDateTime()
        // Out-of-range offsets are clamped, e.g. 10 becomes 7 and -2 becomes 0.
        val boundedOffset = offsetDays.coerceIn(MIN_OFFSET_DAYS, MAX_OFFSET_DAYS)
        var candidate = reference.toLocalDate()
            .plusDays(boundedOffset.toLong())
            .atTime(time)
            .let { normalizeWeekend(it, allowWeekends) }

        if (!restrictPast) return candidate

        var attempts = 0
        // Equal to now counts as past. Example: Friday 23:59:30, time 23:59, weekends off: Friday
        // 23:59 fails, Saturday normalizes to Monday 23:59. The counter caps the loop at 30 steps.
        while (!candidate.isAfter(reference) && attempts < MAX_ADVANCE_DAYS) {
            candidate = candidate.toLocalDate()
                .plusDays(1)
                .atTime(time)
                .let { normalizeWeekend(it, allowWeekends) }
            attempts++
        }
        return candidate
    }

    fun isPast(value: LocalDateTime, now: ZonedDateTime = now()): Boolean {
        // Truncating now to the minute keeps the current minute from counting as past, e.g. 14:30
        // at 14:30:45 gives false.
        val referenceMinute =
            now.withZoneSameInstant(ZONE).toLocalDateTime().withSecond(0).withNano(0)
        return value.isBefore(referenceMinute)
    }

    fun toWireValue(value: LocalDateTime): String = value.format(WIRE_FORMAT)

    /** Parses an ISO instant or offset date-time and converts it to Sydney local time. */
    fun parseServerValue(raw: String?): LocalDateTime? {
        if (raw.isNullOrBlank()) return null
        // Tries the instant form first, then an explicit-offset form, and any parse failure yields
        // null instead of throwing.
        val instant: Instant = runCatching { Instant.parse(raw) }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(raw).toInstant() }.getOrNull()
            ?: return null
        return instant.atZone(ZONE).toLocalDateTime()
    }

    /** Instant comparable across values with differing offsets (e.g. +10:00 vs +11:00). */
    fun sortKey(raw: String?): Instant? {
        // Unparseable or blank text gives null, which sortedByDueDate places last.
        if (raw.isNullOrBlank()) return null
        return runCatching { Instant.parse(raw) }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(raw).toInstant() }.getOrNull()
    }

    fun formatForDisplay(value: LocalDateTime?): String =
        value?.format(DISPLAY_DATE_TIME) ?: "—"

    fun formatServerValue(raw: String?): String =
        formatForDisplay(parseServerValue(raw))

    fun formatDate(value: LocalDateTime): String = value.format(DISPLAY_DATE)

    fun formatTime(value: LocalDateTime): String = value.format(DISPLAY_TIME)

    fun isOverdue(
        raw: String?,
        status: String,
        now: ZonedDateTime = now(),
    ): Boolean {
        // Finished jobs are never overdue, and status must match these exact lowercase strings.
        if (status == "completed" || status == "cancelled") {
            return false
        }
        // A missing or unparseable due date counts as not overdue.
        val parsed = parseServerValue(raw) ?: return false
        return isPast(parsed, now)
    }
}
