package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import au.com.renlabex.miwash.data.duedate.WashJobDueDate
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * Checks a picked due date against the form's rules. A past pick (when [restrictPast]) is refused
 * with a message; otherwise the pick is passed on as picked (the view models move weekend dates to
 * Monday themselves) and a weekend pick gets a notice of the date it will move to.
 */
internal fun applyDueDatePick(
    picked: LocalDateTime,
    allowWeekends: Boolean,
    restrictPast: Boolean,
    onDueDateChanged: (LocalDateTime) -> Unit,
    onDueDateMessage: (String?) -> Unit,
    now: ZonedDateTime = WashJobDueDate.now(),
) {
    // The past check runs first, so a refused pick never reaches onDueDateChanged and the earlier
    // due date stays.
    if (restrictPast && WashJobDueDate.isPast(picked, now)) {
        onDueDateMessage("The due date can't be in the past.")
        return
    }
    // The raw pick is passed on even on a weekend; the moved date appears only in the message.
    onDueDateChanged(picked)
    val moved = WashJobDueDate.normalizeWeekend(picked, allowWeekends)
    // A null message clears any earlier notice, such as one left by a previous weekend pick.
    onDueDateMessage(
        if (moved != picked) "Weekends aren't available, so the job will be due ${WashJobDueDate.formatForDisplay(moved)}." else null,
    )
}

/** Shows a due date with a "Change" button that opens a date picker and then a time picker. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DueDateField(
    value: LocalDateTime?,
    allowWeekends: Boolean,
    restrictPast: Boolean,
    enabled: Boolean,
    onDueDateChanged: (LocalDateTime) -> Unit,
    onDueDateMessage: (String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    var showDate by remember { mutableStateOf(false) }
    // Set once a date is confirmed; the time picker shows while it is not null.
    var pickedDate by remember { mutableStateOf<LocalDate?>(null) }

    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(
            WashJobDueDate.formatForDisplay(value),
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f),
        )
        OutlinedButton(onClick = { showDate = true }, enabled = enabled) { Text("Change") }
    }

    if (showDate) {
        // The picker works in UTC midnights.
        val initialDate = value?.toLocalDate() ?: WashJobDueDate.now().toLocalDate()
        // Start of day is taken in UTC, not the device zone: a +10:00 local midnight would be
        // 14:00 UTC the day before and select the wrong day.
        val dateState = rememberDatePickerState(
            initialSelectedDateMillis = initialDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        )
        DatePickerDialog(
            onDismissRequest = { showDate = false },
            confirmButton = {
                TextButton(onClick = {
                    showDate = false
                    pickedDate = dateState.selectedDateMillis
                        ?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
                }) { Text("Next") }
            },
            dismissButton = { TextButton(onClick = { showDate = false }) { Text("Cancel") } },
        ) { DatePicker(state = dateState) }
    }

    // The time step shows only after a date is confirmed; OK, Cancel and dismiss all clear
    // pickedDate, which closes it.
    pickedDate?.let { date ->
        val initialTime = value?.toLocalTime() ?: WashJobDueDate.DEFAULT_TIME
        // Only the clock face is 12-hour; the state still reports hour as 0 to 23, which is what
        // atTime expects.
        val timeState = rememberTimePickerState(initialTime.hour, initialTime.minute, is24Hour = false)
        AlertDialog(
            onDismissRequest = { pickedDate = null },
            confirmButton = {
                TextButton(onClick = {
                    pickedDate = null
                    applyDueDatePick(
                        date.atTime(timeState.hour, timeState.minute),
                        allowWeekends,
                        restrictPast,
                        onDueDateChanged,
                        onDueDateMessage,
                    )
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { pickedDate = null }) { Text("Cancel") } },
            text = { TimePicker(state = timeState) },
        )
    }
}
