package au.com.renlabex.miwash.ui.theme

import androidx.compose.ui.unit.dp

/** Minimum tap target size for touch interactions */
val MinTouchTarget = 48.dp

/** Maximum content width */
val MaxContentWidth = 720.dp

/** Master list width */
val MasterListWidth = 360.dp
