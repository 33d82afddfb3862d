package au.com.renlabex.miwash.ui.screens.serverconfig

/**
 * Which phase of the server-config screen the user sees.
 */
enum class ServerConfigStep {
    /** First step: pick which server environment this pad talks to. */
    SELECT_SERVER,

    /** Second step: enter the admin PIN. */
    ADMIN_PIN,

    /** Third step: pick site / service type / restrict-other-roles
     *  toggle and configure thresholds. */
    CONFIGURE_FORM
}
