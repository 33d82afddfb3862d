package au.com.renlabex.miwash.ui.screens.addjob

/**
 * Caller intent for submitting the add-job form.
 *
 * - [ADD_ONLY] — add the job without starting it.
 * - [ADD_AND_START] — add the job and start it.
 */
enum class SubmissionIntent { ADD_ONLY, ADD_AND_START }
