/*
 * Selects whether a pending confirmation cancels a job or restores it.
 */
package au.com.renlabex.miwash.ui.components

enum class CancelMode { CANCEL, UNCANCEL }
