/*
 * Clock reply: message, nullable data, optional lockout fields, error lists, an already-clocked-in
 * flag and user.
 */
package au.com.renlabex.miwash.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The locked-until time stays a raw string, and nothing here parses it.
 */
data class ClockResponse(
    val message: String,
    val data: ClockResponseData?,
    val locked: Boolean? = null,
    @SerializedName("attempts_remaining") val attemptsRemaining: Int? = null,
    @SerializedName("locked_until") val lockedUntil: String? = null,
    val errors: Map<String, List<String>>? = null,
    @SerializedName("already_clocked_in") val alreadyClockedIn: Boolean? = null,
    val user: ClockUserDto? = null
)
