/*
 * Turns a nullable job-source record into one display string. A non-blank preset display text
 * wins. Otherwise the trimmed type, method, name and email are joined, using fixed or humanized
 * labels when the type or method label is missing.
 */
package au.com.renlabex.miwash.data.jobsource

import au.com.renlabex.miwash.data.remote.dto.JobSourceTrackingDto

object JobSourceTracking {
    const val LABEL = "Job Source Tracking"
    const val NOT_RECORDED = "Not Recorded"

    fun display(source: JobSourceTrackingDto?): String {
        if (source == null) return NOT_RECORDED

        // A non-blank display string is returned trimmed, and all other fields are ignored.
        source.display?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }

        // Blank parts are dropped, so type "portal" plus method "csv_upload" with no labels gives
        // "Portal / CSV Upload".
        val parts = listOf(
            source.typeLabel ?: source.type?.let(::defaultTypeLabel),
            source.methodLabel ?: source.method?.let(::defaultMethodLabel),
            source.name,
            source.email,
        )
            .mapNotNull { it?.trim()?.takeIf { value -> value.isNotEmpty() } }

        return if (parts.isNotEmpty()) parts.joinToString(" / ") else NOT_RECORDED
    }

    /**
     * A source whose own text equals NOT_RECORDED also counts as unrecorded.
     */
    fun isRecorded(source: JobSourceTrackingDto?): Boolean = display(source) != NOT_RECORDED

    private fun defaultTypeLabel(type: String): String = when (type) {
        "manual" -> "Manually"
        "portal" -> "Portal"
        "email" -> "Email"
        else -> humanize(type)
    }

    private fun defaultMethodLabel(method: String): String = when (method) {
        "csv_upload" -> "CSV Upload"
        "po_upload" -> "PO Upload"
        else -> humanize(method)
    }

    private fun humanize(raw: String): String = raw
        .split('_')
        .filter { it.isNotEmpty() }
        .joinToString(" ") { word ->
            word.replaceFirstChar { char -> char.uppercase() }
        }
}
