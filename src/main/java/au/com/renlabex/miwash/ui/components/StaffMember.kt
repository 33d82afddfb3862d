package au.com.renlabex.miwash.ui.components

/**
 * One team member assigned to a job. [isPrimary] marks the job's
 * primary members.
 */
data class StaffMember(
    val name: String,
    val isPrimary: Boolean,
)
