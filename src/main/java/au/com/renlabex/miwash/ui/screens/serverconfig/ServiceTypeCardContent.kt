/*
 * Draws the service-type part of a server configuration card. It shows a read-only field that
 * opens a three-choice dropdown, a help line, and a "Restrict Other Roles" checkbox with its
 * explanation. The class holds the current selection, the labels and the callbacks its caller
 * passes in, and renders them through an invoke operator on ColumnScope. The only state it writes
 * itself is the shared serviceTypeExpanded flag, which opens and closes the menu. Selection and
 * checkbox changes leave through the callbacks. Because every field is a val, new values appear
 * only when the caller builds a fresh instance.
 */
package au.com.renlabex.miwash.ui.screens.serverconfig

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.ui.components.SectionLabel
import au.com.renlabex.miwash.ui.theme.Spacing

/**
 * serviceTypeExpanded is a MutableState owned by the caller, so writes here recompose every place
 * that reads it. A null selectedServiceType stands for the "Both" choice.
 */
internal class ServiceTypeCardContent(
    private val selectedServiceType: ServiceTypeKey?,
    private val onRestrictOtherRolesChanged: (Boolean) -> Unit,
    private val restrictOtherRoles: Boolean,
    private val serviceTypeExpanded: MutableState<Boolean>,
    private val serviceTypeLabel: String,
    private val onServiceTypeSelected: (ServiceTypeKey?) -> Unit,
    private val detailLabel: String,
    private val serviceLabel: String,
) {
    /**
     * As an extension on ColumnScope, this can be invoked only inside a Column's content block,
     * and everything it emits stacks in that column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        SectionLabel("Device Service Type")
        // The text field inside is disabled, so this Box's clickable is what sets the flag to true
        // and opens the menu.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable { serviceTypeExpanded.value = true },
            contentAlignment = Alignment.TopStart,
        ) {
            // The shown text is whatever serviceTypeLabel the caller supplies. Typing is ignored
            // because onValueChange does nothing.
            OutlinedTextField(
                value = serviceTypeLabel,
                onValueChange = {},
                readOnly = true,
                enabled = false,
                label = { Text("Service Type") },
                trailingIcon = {
                    Icon(
                        imageVector = Icons.Default.ArrowDropDown,
                        contentDescription = "Select Service Type",
                    )
                },
                modifier = Modifier.fillMaxWidth(),
            )
            // Dismissing the menu only clears the flag and leaves the selection unchanged.
            DropdownMenu(
                expanded = serviceTypeExpanded.value,
                onDismissRequest = { serviceTypeExpanded.value = false },
            ) {
                // "Both" reports null rather than a key. Each item sends its choice first and then
                // closes the menu.
                DropdownMenuItem(
                    text = { Text("Both") },
                    onClick = {
                        onServiceTypeSelected(null)
                        serviceTypeExpanded.value = false
                    },
                )
                // The item text comes from detailLabel, while the value sent is always
                // ServiceTypeKey.DETAIL.
                DropdownMenuItem(
                    text = { Text(detailLabel) },
                    onClick = {
                        onServiceTypeSelected(ServiceTypeKey.DETAIL)
                        serviceTypeExpanded.value = false
                    },
                )
                // The item text comes from serviceLabel, while the value sent is always
                // ServiceTypeKey.SERVICE.
                DropdownMenuItem(
                    text = { Text(serviceLabel) },
                    onClick = {
                        onServiceTypeSelected(ServiceTypeKey.SERVICE)
                        serviceTypeExpanded.value = false
                    },
                )
            }
        }

        Spacer(modifier = Modifier.height(Spacing.xs))

        Text(
            text =
                "Restrict which wash type(s) can be started from this device. " +
                    "\"Both\" allows Car Detail and Service Wash (default).",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        Spacer(modifier = Modifier.height(Spacing.md))

        // Restrict Other Roles checkbox
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(enabled = selectedServiceType != null) {
                        // This sends the negation of the current value, for example true when
                        // restrictOtherRoles is false. Tapping the text therefore matches tapping
                        // the box, and it is disabled under the same null check.
                        onRestrictOtherRolesChanged(!restrictOtherRoles)
                    },
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Enabled only when a service type is chosen; with "Both" the value cannot be
            // changed here, though a previously set value still shows as checked.
            Checkbox(
                checked = restrictOtherRoles,
                onCheckedChange = onRestrictOtherRolesChanged,
                enabled = selectedServiceType != null,
            )
            Spacer(modifier = Modifier.width(Spacing.xs))
            // The top padding moves the title down beside the checkbox, since the Row aligns its
            // children to the top.
            Column(
                modifier = Modifier.padding(top = Spacing.sm),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Restrict Other Roles",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // The three rules are one string joined with newline characters, so they render as
                // three lines in a single Text.
                Text(
                    text =
                        "1. Check this box if you want ONLY the specific roles to have access to the list." +
                            "\n2. Admins for this site will always have access." +
                            "\n3. If checked, Admins and users with associated roles for the selected Service Type will be displayed in the user panel of Home Screen.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
