package au.com.renlabex.miwash.ui.navigation

/**
 * Route constants for the nav graphs.
 */
object MiWashDestinations {
    /**
     * Plain top-level routes; only JOB_DETAILS carries an argument, so navigating there needs
     * jobDetails() rather than the pattern string.
     */
    const val STARTUP = "startup"
    const val HOME = "home"
    const val DETAIL_WASH = "detail_wash"
    const val SERVICE_WASH = "service_wash"
    const val SERVER_CONFIGURATION = "server_configuration"

    /** Add Job stage for detail washes. */
    const val DETAIL_WASH_ADD_JOB = "detail_wash_add_job"

    /** Add Job stage for service washes. */
    const val SERVICE_WASH_ADD_JOB = "service_wash_add_job"

    /** Job Details route pattern with a vehicle id argument. */
    const val JOB_DETAILS = "job_details/{vehicleId}"

    /** Build a concrete [JOB_DETAILS] route from an integer vehicle id. */
    fun jobDetails(vehicleId: Int): String = "job_details/$vehicleId"
}
