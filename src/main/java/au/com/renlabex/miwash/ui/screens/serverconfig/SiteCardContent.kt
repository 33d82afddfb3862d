/*
 * Renders a site-picker section: a label, a read-only field showing the current site name, a
 * dropdown listing the given sites, and a hint line. It holds no state of its own. The caller owns
 * both the expanded flag and the selected site, learns of changes through onExpandedChange and
 * onSiteSelected, and passes the new values back in. Choosing an item reports that site's id and
 * then closes the menu.
 */
package au.com.renlabex.miwash.ui.screens.serverconfig

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Business
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import au.com.renlabex.miwash.data.remote.dto.SiteDto
import au.com.renlabex.miwash.ui.components.SectionLabel
import au.com.renlabex.miwash.ui.theme.Spacing

/**
 * The ColumnScope receiver means this must be called inside a Column, where its children stack
 * vertically.
 */
@Composable
internal fun ColumnScope.SiteCardContent(
    sites: List<SiteDto>,
    selectedSiteName: String,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onSiteSelected: (Int) -> Unit,
) {
    SectionLabel("Site Assignment")

    // The text field is disabled so taps reach the clickable Box, which opens the menu.
    Box(modifier = Modifier.fillMaxWidth().clickable { onExpandedChange(true) }) {
        // The shown text comes only from selectedSiteName, so onValueChange can be a no-op; the
        // field displays the choice and never edits it.
        OutlinedTextField(
            value = selectedSiteName,
            onValueChange = {},
            readOnly = true,
            enabled = false,
            label = { Text("Site") },
            leadingIcon = {
                Icon(
                    Icons.Filled.Business,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            },
            trailingIcon = {
                Icon(Icons.Filled.ArrowDropDown, contentDescription = "Choose site")
            },
            modifier = Modifier.fillMaxWidth(),
        )

        // Sitting inside the Box lets the menu position itself against the field. It is visible
        // only while expanded is true, and a tap outside it reports false to close it.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { onExpandedChange(false) },
        ) {
            // Each item reports the site's id rather than its name. With an empty list the menu
            // still opens, but it shows no items.
            sites.forEach { site ->
                DropdownMenuItem(
                    text = {
                        Column {
                            Text(site.name)
                            Text(
                                site.db,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    },
                    onClick = {
                        onSiteSelected(site.id)
                        onExpandedChange(false)
                    },
                )
            }
        }
    }
    Spacer(Modifier.height(Spacing.xs))
    Text(
        text = "Sites are loaded from the selected server.",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
