// Stand-in for the real MiWash back end (not a defect): device set-up, attendance (clock in/out),
// dropdowns and PIN login endpoints.
package stubs

import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

private const val LOCKED_MESSAGE = "Too many incorrect attempts. Try again later."

internal fun Req.deviceId(): String = text("device_id") ?: invalid("device_id", "The device id is required.")

/**
 * One PIN check with attempts and lockout, per device: while locked even the right PIN is refused
 * (423); a wrong PIN is 422 with attempts_remaining; the last allowed miss starts the lockout.
 * [matches] says whether the PIN is right; a right PIN resets the count.
 */
internal fun <T> checkPin(attempts: Attempts, max: Int, lockSeconds: Long, matches: () -> T?): T {
    val now = StubData.now()
    attempts.lockedUntil?.let { until ->
        if (until.isAfter(now)) fail(423, LOCKED_MESSAGE, "locked" to true, "locked_until" to StubData.iso(until))
        attempts.lockedUntil = null
        attempts.failures = 0
    }
    matches()?.let { attempts.failures = 0; return it }
    attempts.failures++
    if (attempts.failures >= max) {
        val until = now.plusSeconds(lockSeconds)
        attempts.lockedUntil = until
        attempts.failures = 0
        fail(423, LOCKED_MESSAGE, "locked" to true, "locked_until" to StubData.iso(until), "attempts_remaining" to 0)
    }
    fail(422, "Incorrect PIN.", "attempts_remaining" to max - attempts.failures)
}

private fun StubData.checkAdminPin(r: Req, deviceId: String) {
    val pin = r.text("pin") ?: r.text("admin_pin") ?: r.text("adminPin")
    checkPin(adminAttempts.getOrPut(deviceId) { Attempts() }, seed.adminMaxAttempts, seed.adminLockoutSeconds) {
        if (pin == seed.adminPin) Unit else null
    }
}

internal fun StubData.validateAdminPin(r: Req): Reply {
    val deviceId = r.deviceId()
    checkAdminPin(r, deviceId)
    return Reply(200, mapOf("message" to "PIN accepted.", "sites" to sites.map(::siteJson), "device" to deviceJson(devices[deviceId])))
}

internal fun StubData.configure(r: Req): Reply {
    val deviceId = r.deviceId()
    checkAdminPin(r, deviceId)
    val site = site(r.int("site_id")) ?: invalid("site_id", "Select a valid site.")
    val serviceTypeId = r.int("service_type_id")
    if (serviceTypeId != null && serviceType(serviceTypeId) == null) invalid("service_type_id", "Select a valid service type.")
    val device = devices.getOrPut(deviceId) { Device(newId(), deviceId, null, null, false) }
    device.siteId = site.id
    device.serviceTypeId = serviceTypeId
    // "Restrict other roles" needs one home service type to restrict to.
    device.restrictOtherRoles = serviceTypeId != null && r.bool("restrict_other_roles")
    r.text("fcm_token")?.let { fcmTokens[deviceId] = it }
    return Reply(200, mapOf("message" to "Device configured for ${site.name}.", "data" to deviceJson(device)))
}

internal fun StubData.fcmToken(r: Req): Reply {
    val deviceId = r.deviceId()
    fcmTokens[deviceId] = r.text("fcm_token") ?: invalid("fcm_token", "The FCM token is required.")
    return Reply(200, emptyMap<String, Any>())
}

/** The device's configured site, else an explicit site_id, else 422. */
private fun StubData.siteFor(r: Req, deviceId: String): Site =
    site(devices[deviceId]?.siteId ?: r.int("site_id"))
        ?: fail(422, "This device has not been configured for a site.", "errors" to mapOf("device_id" to listOf("This device has not been configured for a site.")))

internal fun StubData.siteUsers(r: Req): Reply {
    val deviceId = r.deviceId()
    val site = siteFor(r, deviceId)
    val device = devices[deviceId]
    val list = usersAt(site.id).filter { allowedOn(device, it) }.map { u ->
        val active = vehicles.values.firstOrNull { v ->
            v.siteId == site.id && v.status == "in_progress" && v.collaborators.any { it.userId == u.id }
        }
        mapOf(
            "id" to u.id, "name" to u.name, "roles" to u.roles, "can_cancel_wash_jobs" to u.canCancelWashJobs,
            "is_clocked_in" to shifts.containsKey(u.id),
            "active_job" to active?.let { mapOf("license_plate" to it.licensePlate, "stock_number" to it.stockNumber) },
        )
    }
    return Reply(200, mapOf("data" to mapOf("site_device" to deviceJson(device), "users" to list)))
}

/** Great-circle distance in metres. */
private fun distanceM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val rad = Math.PI / 180
    val a = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lon2 - lon1) * rad / 2).pow(2)
    return 2 * 6_371_000 * asin(sqrt(a))
}

internal fun StubData.clock(r: Req): Reply {
    val deviceId = r.deviceId()
    val action = r.text("action")
    if (action != "in" && action != "out") invalid("action", "The action must be \"in\" or \"out\".")
    val site = siteFor(r, deviceId)
    val device = devices[deviceId]
    val pin = r.text("pin")
    val user = checkPin(clockAttempts.getOrPut(deviceId) { Attempts() }, seed.clockMaxAttempts, seed.clockLockoutSeconds) {
        usersAt(site.id).firstOrNull { pin != null && it.pin == pin }
    }
    if (!allowedOn(device, user)) {
        fail(403, "${user.name} cannot clock in on this device: it is restricted to ${serviceType(device?.serviceTypeId)?.name} staff.")
    }
    val open = shifts[user.id]
    if (action == "in" && open != null) {
        fail(409, "${user.name} is already clocked in.", "already_clocked_in" to true, "user" to userRef(user))
    }
    if (action == "out" && open == null) fail(422, "${user.name} is not clocked in.")

    val lat = r.double("latitude")
    val lon = r.double("longitude")
    val status = when {
        lat == null || lon == null -> "missing"
        distanceM(lat, lon, site.latitude, site.longitude) > site.radiusM -> "outside"
        else -> "inside"
    }
    val why = if (status == "missing") "the location could not be determined" else "the device is outside the ${site.name} area"
    if (status != "inside" && site.locationMode == "block") {
        val message = "You cannot clock $action here: $why."
        fail(422, message, "errors" to mapOf("location" to listOf(message)))
    }
    val flagged = status != "inside"
    val shift = if (action == "in") Shift(newId(), user.id, site.id, StubData.now()).also { shifts[user.id] = it } else null
    if (action == "out") shifts.remove(user.id)
    val done = if (action == "in") "clocked in" else "clocked out"
    val message = if (flagged) "${user.name} $done. This has been flagged for review because $why." else "${user.name} $done."
    val clockState = mapOf(
        "is_clocked_in" to (shift != null),
        "open_shift" to shift?.let {
            mapOf("id" to it.id, "site_id" to it.siteId, "clock_in_at" to StubData.iso(it.clockInAt), "site" to siteJson(site(it.siteId)))
        },
        "can_clock_in" to (shift == null), "can_clock_out" to (shift != null),
    )
    return Reply(200, mapOf("message" to message, "data" to mapOf(
        "user" to userRef(user), "clock_state" to clockState, "site_device" to deviceJson(device),
        "location" to mapOf("status" to status, "flagged" to flagged),
    )))
}

internal fun StubData.customersList(r: Req): Reply {
    site(r.int("site_id")) ?: fail(404, "Site not found.")
    val search = r.text("search")?.lowercase()
    return Reply(200, customers.filter { search == null || search in it.name.lowercase() }.map(::customerJson))
}

internal fun StubData.siteOrFail(siteId: Int): Site = site(siteId) ?: fail(404, "Site not found.")

/** The acting user, who must work at the site. */
internal fun StubData.actingUser(r: Req, siteId: Int): User {
    val u = user(r.int("acting_user_id")) ?: invalid("acting_user_id", "Select a valid staff member.")
    if (siteId !in u.siteIds) fail(403, "${u.name} does not work at this site.")
    return u
}

internal fun StubData.dropdowns(r: Req, siteId: Int): Reply {
    siteOrFail(siteId)
    val u = actingUser(r, siteId)
    val type = serviceType(r.int("service_type_id")) ?: invalid("service_type_id", "Select a valid service type.")
    return Reply(200, mapOf(
        "data" to mapOf("service_type" to serviceTypeJson(type), "wash_types" to washTypes.filter { it.serviceTypeId == type.id }.map(::washTypeJson)),
        "creator" to userRef(u),
        "operator_permissions" to permissionsJson(u, type.systemKey),
        "due_date_policy" to policyJson(),
    ))
}

internal fun StubData.login(r: Req): Reply {
    val email = r.text("email")?.lowercase()
    val pin = r.text("pin")
    val u = users.firstOrNull { it.email.lowercase() == email && it.pin == pin }
        ?: fail(401, "These credentials do not match our records.")
    val device = r.text("device_id")?.let { devices[it] }
    val token = UUID.randomUUID().toString()
    tokens[token] = u.id
    return Reply(200, mapOf(
        "user" to userJson(u), "operator_permissions" to permissionsJson(u, keyOf(device?.serviceTypeId)),
        "site_device" to deviceJson(device), "token" to token, "token_type" to "Bearer",
    ))
}

internal fun StubData.logout(r: Req): Reply {
    val token = r.authorization?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
    if (token == null || tokens.remove(token) == null) fail(401, "Unauthenticated.")
    return Reply(200, mapOf("message" to "Logged out."))
}
