/*
 * Draws a pill-shaped badge with a person icon and the selected user's name, which it reads from
 * the view model's selectedUserName flow. On each recomposition it picks phone or tablet sizes
 * from isTabletWidth. It draws the Surface only while that name is non-null.
 */
package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import au.com.renlabex.miwash.ui.theme.MiWashBlue
import au.com.renlabex.miwash.ui.util.isTabletWidth

/**
 * Small status badge showing which user is currently selected.
 * Nothing is drawn while no user is selected.
 */
@Composable
fun SelectedUserBadge(
    modifier: Modifier = Modifier,
    viewModel: SelectedUserBadgeViewModel = hiltViewModel(),
) {
    // collectAsState recomposes on every new name, and its first frame uses the StateFlow's
    // current value, so the badge does not flash before the flow emits.
    val selectedName by viewModel.selectedUserName.collectAsState()
    val isTablet = isTabletWidth()
    val baseLabelStyle = MaterialTheme.typography.labelMedium

    // Line height is doubled along with font size so the larger tablet text keeps the theme's
    // proportions instead of clipping.
    val textStyle = if (isTablet) {
        baseLabelStyle.copy(
            fontSize = baseLabelStyle.fontSize * 2,
            lineHeight = baseLabelStyle.lineHeight * 2,
        )
    } else {
        baseLabelStyle
    }

    // Every tablet size is exactly twice the phone size, so the icon, padding and gap scale
    // together with the doubled text.
    val iconSize = if (isTablet) 28.dp else 14.dp
    val horizontalPadding = if (isTablet) 24.dp else 12.dp
    val verticalPadding = if (isTablet) 12.dp else 6.dp
    val spacerWidth = if (isTablet) 8.dp else 4.dp

    // The name is copied into a local because a `by`-delegated property cannot be smart-cast, and
    // Text needs a non-null String.
    val name = selectedName
    if (name != null) {
        // RoundedCornerShape(50) means 50 percent of each side, which gives fully rounded pill
        // ends at any badge height.
        Surface(
            modifier = modifier,
            shape = RoundedCornerShape(50),
            color = MiWashBlue,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon has a null contentDescription because the name Text already supplies
                // the accessible label.
                Icon(
                    imageVector = Icons.Filled.Person,
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                    tint = Color.White,
                )
                Spacer(modifier = Modifier.width(spacerWidth))
                // With maxLines = 1, a long name stays on a single line so the badge keeps its
                // height.
                Text(
                    text = name,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    style = textStyle,
                )
            }
        }
    }
}
