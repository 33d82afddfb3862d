package au.com.renlabex.miwash.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import au.com.renlabex.miwash.ui.theme.Spacing

/**
 * Numeric PIN entry in a single outlined text field.
 *
 * The digits are masked with `PasswordVisualTransformation` unless the
 * "Show PIN" toggle is on. The underlying PIN value still lives in [value]
 * and is what the caller sees.
 *
 * @param length Maximum number of digits; 5 or more uses a wider field with smaller text
 * @param value Current PIN value as a string of digits
 * @param onValueChange Fired after every keystroke with digits filtered to 0–9 and
 *   capped to [length]. Non-digit characters never reach the caller.
 * @param isError Whether the field shows its error state
 * @param modifier Modifier applied to the root column
 */
@Composable
fun PinEntryField(
    length: Int,
    value: String,
    onValueChange: (String) -> Unit,
    isError: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same requester survives recomposition; a new one each time would detach
    // from the field before requestFocus runs.
    val focusRequester = remember { FocusRequester() }

    // Reveal toggle. Off by default — the digits stay obscured unless
    // the user opts in. Raw digits flow back through onValueChange regardless;
    // the toggle only affects the rendered glyphs via a visual transformation.
    var isRevealed by remember { mutableStateOf(false) }

    // Auto-focus on first composition
    LaunchedEffect(Unit) {
        // Runs once per entry into composition, not on recomposition, so focus is not stolen back
        // if the user moves to another field.
        focusRequester.requestFocus()
    }

    // Dynamic sizing: fields of 5 or more digits are wider with slightly smaller text
    val fieldWidth = if (length >= 5) 260.dp else 220.dp
    // With length 4 this gives 28sp text and 8sp spacing in a 220dp field; with length 6, 24sp and
    // 6sp in 260dp, so the extra digits still fit on one line.
    val fontSize = if (length >= 5) 24.sp else 28.sp
    val letterSpacing = if (length >= 5) 6.sp else 8.sp

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Pasted text like "12a34" is reduced to "1234" before the caller sees it; with length 4,
        // "123456" becomes "1234", and an empty edit passes "" through unchanged.
        OutlinedTextField(
            value = value,
            onValueChange = remember(onValueChange, length) {
                { newValue: String ->
                    onValueChange(newValue.filter { it.isDigit() }.take(length))
                }
            },
            modifier = Modifier
                .width(fieldWidth)
                .focusRequester(focusRequester),
            textStyle = TextStyle(
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
                letterSpacing = letterSpacing,
                textAlign = TextAlign.Center,
            ),
            isError = isError,
            visualTransformation = if (isRevealed) {
                VisualTransformation.None
            } else {
                // A fresh transformation object each recomposition while hidden; it is stateless,
                // so this only changes which glyphs render, never the stored value.
                PasswordVisualTransformation()
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            shape = MaterialTheme.shapes.medium,
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = MaterialTheme.colorScheme.primary,
            ),
        )

        Spacer(Modifier.height(6.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = isRevealed,
                onCheckedChange = { isRevealed = it },
                modifier = Modifier.size(28.dp),
            )
            Spacer(Modifier.width(Spacing.xs))
            // The label is clickable too and flips the same state as the checkbox, giving a larger
            // tap target than the 28dp box alone.
            Text(
                text = "Show PIN",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.clickable { isRevealed = !isRevealed },
            )
        }
    }
}

/** Error message text in the theme's error colour. */
@Composable
fun PinErrorMessage(message: String, modifier: Modifier = Modifier) {
    Text(
        text = message,
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodyMedium,
        modifier = modifier,
    )
}
