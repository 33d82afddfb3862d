/*
 * Turns vehicle collaborator records into an ordered staff roster and shows that roster in one of
 * two ways. staffRoster drops entries without user details and merges duplicates. It then puts one
 * primary operator first and marks it. StaffLine draws a compact single row of names with a "+N"
 * chip for names that are not shown. StaffRosterList draws one row per member and adds a "Primary"
 * badge. Both composables draw nothing when the roster is empty.
 */
package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import au.com.renlabex.miwash.data.remote.dto.VehicleCollaboratorDto
import au.com.renlabex.miwash.ui.theme.Spacing

/**
 * Display the team that works a vehicle: the earliest-joined primary operator
 * first, then the other operators by join date. Every collaborator with
 * embedded user details is kept once per user.
 */
internal fun staffRoster(collaborators: List<VehicleCollaboratorDto>?): List<StaffMember> {
    // Pairs each collaborator with its user and drops entries whose user is null. distinctBy keeps
    // only the first pair seen for each userId, so later duplicates are ignored.
    val usable = collaborators.orEmpty()
        .mapNotNull { collaborator ->
            collaborator.user?.let { collaborator to it }
        }
        .distinctBy { (collaborator, _) -> collaborator.userId }

    // joinedAt values are compared as strings, and a null date counts as empty, so it sorts before
    // any dated entry. When several entries are flagged primary, only the earliest becomes the
    // primary. The others are placed among the remaining operators and are not marked.
    val primary = usable
        .filter { (collaborator, _) -> collaborator.isPrimary }
        .minByOrNull { (collaborator, _) -> collaborator.joinedAt.orEmpty() }

    // The chosen primary is removed from the rest by userId, so it appears only once. For example,
    // if B is primary and A and C joined earlier and later, the result is [B (primary), A, C].
    return listOfNotNull(primary)
        .plus(
            usable
                .filterNot { (collaborator, _) -> collaborator.userId == primary?.first?.userId }
                .sortedBy { (collaborator, _) -> collaborator.joinedAt.orEmpty() },
        ).map { (collaborator, user) ->
            StaffMember(user.name, collaborator.userId == primary?.first?.userId)
        }
}

/** One-line staff summary. */
@Composable
internal fun StaffLine(
    roster: List<StaffMember>,
    maxVisible: Int,
    contentColor: Color,
    modifier: Modifier = Modifier,
) {
    // An empty roster emits no composable, so no icon or blank row is shown.
    if (roster.isEmpty()) return
    // maxVisible must not be negative, because take throws in that case. For example, with 5
    // members and maxVisible = 3, three names are shown and overflow is 2.
    val visible = roster.take(maxVisible)
    val overflow = roster.size - visible.size
    val namesText = visible.joinToString(", ") { it.name }
    // The label gives screen readers the hidden count, which the chip only shows as "+2".
    // Continuing the example, it reads "Staff: A, B, C and 2 more".
    val a11yLabel = buildString {
        append("Staff: $namesText")
        if (overflow > 0) append(" and $overflow more")
    }
    Row(
        modifier = modifier.semantics(mergeDescendants = true) {
            contentDescription = a11yLabel
        },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The names ellipsize within the remaining space so the overflow count stays visible.
        Icon(Icons.Filled.Person, null, Modifier.width(12.dp), tint = contentColor)
        Spacer(Modifier.width(Spacing.xs))
        // With fill = false, the names take only the width they need, up to the space left over.
        // This lets the chip sit right after the text instead of at the far edge.
        Text(
            namesText,
            modifier = Modifier.weight(1f, fill = false),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelSmall,
            color = contentColor,
        )
        if (overflow > 0) {
            Spacer(Modifier.width(Spacing.xs))
            Surface(
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.surfaceVariant,
            ) {
                Text(
                    "+$overflow",
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** Full staff roster list. The primary operator is marked. */
@Composable
internal fun StaffRosterList(
    roster: List<StaffMember>,
    modifier: Modifier = Modifier,
) {
    // An empty roster emits no column, so the caller's modifier has nothing to apply to.
    if (roster.isEmpty()) return
    Column(modifier = modifier) {
        roster.forEach { member ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Filled.Person,
                    null,
                    Modifier.width(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.width(Spacing.sm))
                // weight(1f) fills the row, which pushes the badge to the end edge. Long names are
                // cut to a single ellipsized line.
                Text(
                    member.name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Only the member that staffRoster chose as primary gets this badge.
                if (member.isPrimary) {
                    Spacer(Modifier.width(Spacing.sm))
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = MaterialTheme.colorScheme.surfaceVariant,
                    ) {
                        Text(
                            "Primary",
                            modifier = Modifier.padding(horizontal = Spacing.sm, vertical = 2.dp),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}
