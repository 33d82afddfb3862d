package au.com.renlabex.miwash.data.session

/** The site user picked on Home, who acts on the queues and jobs. */
data class SelectedUser(
    val id: Int,
    val name: String,
    val roles: List<String>,
    val canCancelWashJobs: Boolean,
)

/**
 * Matching is exact and case-sensitive; "admin" or "Admin " does not count as admin tier.
 */
private val ADMIN_TIER_ROLES = setOf("Super Admin", "Admin", "Manager")

/** Whether these role names include an admin-tier role. */
fun List<String>.isAdminTier(): Boolean = any { it in ADMIN_TIER_ROLES }
