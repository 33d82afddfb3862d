package au.com.renlabex.miwash.ui.screens.serverconfig

/**
 * Upper bound on admin PIN tries before a lockout window applies.
 */
private const val MAX_PIN_ATTEMPTS = 5

/** Shown while a threshold save is blocked by the order rule. */
const val TIMING_ORDER_ERROR = "Check the Timing Thresholds — each Near value must be earlier than its Over value."
