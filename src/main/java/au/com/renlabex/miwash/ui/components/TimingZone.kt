package au.com.renlabex.miwash.ui.components

/** Timing zone of an elapsed duration. */
enum class TimingZone { ONTIME, NEAR, OVER }
