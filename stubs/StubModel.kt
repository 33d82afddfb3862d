// Stand-in for the real MiWash back end (not a defect): seed data, in-memory state and the JSON
// views of it that the app's DTOs parse.
package stubs

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

// ---- Seed shapes (read from stubs/seed.json; every field has a default so Gson keeps it) ----

internal class Site(
    val id: Int = 0, val name: String = "", val db: String = "", val address: String? = null, val city: String? = null,
    val state: String? = null, val latitude: Double = 0.0, val longitude: Double = 0.0,
    val radiusM: Double = 200.0, val locationMode: String = "flag",
)

internal class User(
    val id: Int = 0, val name: String = "", val email: String = "", val pin: String = "",
    val roles: List<String> = emptyList(), val canCancelWashJobs: Boolean = false,
    val siteIds: List<Int> = emptyList(), val clockedInSiteId: Int? = null,
)

internal class Customer(val id: Int = 0, val name: String = "")
internal class ServiceType(val id: Int = 0, val name: String = "", val description: String? = null, val systemKey: String = "")
internal class WashType(val id: Int = 0, val name: String = "", val serviceTypeId: Int = 0)
internal class PurchaseOrder(val id: Int = 0, val poNumber: String = "", val customerId: Int? = null, val stockNumber: String? = null)
internal class DuePolicy(val allowWeekends: Boolean = false, val timezone: String = "Australia/Sydney")

internal class SeedVehicle(
    val id: Int = 0, val siteId: Int = 0, val customerId: Int? = null, val licensePlate: String? = null,
    val stockNumber: String? = null, val serviceTypeId: Int = 0, val washTypeId: Int? = null,
    val purchaseOrderId: Int? = null, val notes: String? = null, val status: String = "waiting",
    val dueInHours: Double? = null, val startedMinutesAgo: Long? = null, val finishedMinutesAgo: Long? = null,
    val createdBy: Int? = null, val collaboratorIds: List<Int> = emptyList(), val completedBy: Int? = null,
    val source: Map<String, String>? = null,
)

internal class Seed(
    val adminPin: String = "", val adminMaxAttempts: Int = 5, val adminLockoutSeconds: Long = 60,
    val clockMaxAttempts: Int = 5, val clockLockoutSeconds: Long = 60,
    val adminTierRoles: List<String> = emptyList(), val roleServiceTypes: Map<String, String> = emptyMap(),
    val dueDatePolicy: DuePolicy = DuePolicy(), val roles: List<String> = emptyList(),
    val sites: List<Site> = emptyList(), val users: List<User> = emptyList(),
    val customers: List<Customer> = emptyList(), val serviceTypes: List<ServiceType> = emptyList(),
    val washTypes: List<WashType> = emptyList(), val purchaseOrders: List<PurchaseOrder> = emptyList(),
    val vehicles: List<SeedVehicle> = emptyList(),
) {
    companion object {
        fun read(file: File): Seed = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            .fromJson(file.readText(), Seed::class.java)
    }
}

// ---- Mutable state ----

internal class Collaborator(val userId: Int, val isPrimary: Boolean, val joinedAt: Instant)
internal class Image(val id: Int, val path: String, var isThumbnail: Boolean)
internal class Shift(val id: Int, val userId: Int, val siteId: Int, val clockInAt: Instant)
internal class Device(val id: Int, val deviceId: String, var siteId: Int?, var serviceTypeId: Int?, var restrictOtherRoles: Boolean)
internal class Attempts(var failures: Int = 0, var lockedUntil: Instant? = null)

internal class Vehicle(
    val id: Int, val siteId: Int, var customerId: Int?, var licensePlate: String?, var stockNumber: String?,
    val serviceTypeId: Int, var washTypeId: Int?, var purchaseOrderId: Int?, var notes: String?,
    var status: String, var startTime: Instant?, var finishTime: Instant?, var dueDate: Instant?,
    val createdBy: Int?, var operatorId: Int?, var completedById: Int?, val source: Map<String, String>?,
    val collaborators: MutableList<Collaborator> = mutableListOf(),
    val images: MutableList<Image> = mutableListOf(),
)

/** The whole in-memory back end: fresh from the seed on each construction. */
internal class StubData(val seed: Seed) {
    val sites = seed.sites
    val users = seed.users
    val customers = seed.customers
    val serviceTypes = seed.serviceTypes
    val washTypes = seed.washTypes
    val purchaseOrders = seed.purchaseOrders.toMutableList()
    val devices = mutableMapOf<String, Device>()
    val fcmTokens = mutableMapOf<String, String>()
    val adminAttempts = mutableMapOf<String, Attempts>()
    val clockAttempts = mutableMapOf<String, Attempts>()
    val shifts = mutableMapOf<Int, Shift>() // open shift per user id
    val tokens = mutableMapOf<String, Int>() // bearer token -> user id
    val files = mutableMapOf<String, ByteArray>() // image_path -> bytes
    val vehicles: MutableMap<Int, Vehicle> = linkedMapOf()
    private var nextId = 1000

    fun newId(): Int = nextId++

    init {
        val now = now()
        for (v in seed.vehicles) {
            val vehicle = Vehicle(
                v.id, v.siteId, v.customerId, v.licensePlate, v.stockNumber, v.serviceTypeId, v.washTypeId,
                v.purchaseOrderId, v.notes, v.status,
                v.startedMinutesAgo?.let { now.minus(it, ChronoUnit.MINUTES) },
                v.finishedMinutesAgo?.let { now.minus(it, ChronoUnit.MINUTES) },
                v.dueInHours?.let { now.plusSeconds((it * 3600).toLong()) },
                v.createdBy, v.collaboratorIds.firstOrNull(), v.completedBy, v.source,
            )
            v.collaboratorIds.forEachIndexed { i, uid ->
                vehicle.collaborators += Collaborator(uid, i == 0, vehicle.startTime ?: now)
            }
            vehicles[v.id] = vehicle
        }
        users.filter { it.clockedInSiteId != null }.forEach { shifts[it.id] = Shift(newId(), it.id, it.clockedInSiteId!!, now) }
    }

    // ---- Lookups and rules ----

    fun site(id: Int?) = sites.firstOrNull { it.id == id }
    fun user(id: Int?) = users.firstOrNull { it.id == id }
    fun serviceType(id: Int?) = serviceTypes.firstOrNull { it.id == id }
    fun customer(id: Int?) = customers.firstOrNull { it.id == id }
    fun washType(id: Int?) = washTypes.firstOrNull { it.id == id }
    fun purchaseOrder(id: Int?) = purchaseOrders.firstOrNull { it.id == id }
    fun usersAt(siteId: Int) = users.filter { siteId in it.siteIds }

    fun isAdminTier(u: User) = u.roles.any { it in seed.adminTierRoles }
    /** Service-type keys ("detail"/"service") the user's roles work on. */
    fun keysOf(u: User) = u.roles.mapNotNull { seed.roleServiceTypes[it] }.toSet()
    fun keyOf(serviceTypeId: Int?) = serviceType(serviceTypeId)?.systemKey

    /** Detail jobs are admin-tier only; service jobs are open to admin-tier and service staff. */
    fun canAdd(u: User, key: String?): Boolean = when (key) {
        null -> serviceTypes.any { canAdd(u, it.systemKey) }
        "detail" -> isAdminTier(u)
        else -> isAdminTier(u) || key in keysOf(u)
    }
    fun canUpdate(u: User, key: String?) = isAdminTier(u) || (if (key == null) keysOf(u).isNotEmpty() else key in keysOf(u))

    /** A restricted device only serves admin-tier users and staff of its service type. */
    fun allowedOn(device: Device?, u: User): Boolean {
        if (device == null || !device.restrictOtherRoles || device.serviceTypeId == null) return true
        return isAdminTier(u) || keyOf(device.serviceTypeId) in keysOf(u)
    }

    fun actionKeys(status: String) = when (status) {
        "waiting" -> listOf("start_wash", "cancel_wash")
        "in_progress" -> listOf("join_wash", "complete_wash", "cancel_wash")
        "cancelled" -> listOf("uncancel_wash")
        else -> emptyList()
    }

    // ---- JSON views (snake_case keys as the app's DTOs name them) ----

    fun siteJson(s: Site?) = s?.let { mapOf("id" to it.id, "name" to it.name, "db" to it.db, "address" to it.address, "city" to it.city, "state" to it.state) }
    fun serviceTypeJson(t: ServiceType?) = t?.let { mapOf("id" to it.id, "name" to it.name, "description" to it.description, "system_key" to it.systemKey) }
    fun washTypeJson(w: WashType?) = w?.let { mapOf("id" to it.id, "name" to it.name, "service_type_id" to it.serviceTypeId) }
    fun customerJson(c: Customer?) = c?.let { mapOf("id" to it.id, "name" to it.name) }
    fun userRef(u: User?) = u?.let { mapOf("id" to it.id, "name" to it.name) }
    fun userJson(u: User?) = u?.let {
        mapOf("id" to it.id, "name" to it.name, "email" to it.email,
            "roles" to it.roles.map { r -> mapOf("id" to seed.roles.indexOf(r) + 1, "name" to r) })
    }
    fun imageJson(i: Image) = mapOf("id" to i.id, "image_path" to i.path, "is_thumbnail" to i.isThumbnail)

    fun deviceJson(d: Device?) = d?.let {
        mapOf("id" to it.id, "device_id" to it.deviceId, "site_id" to it.siteId, "service_type_id" to it.serviceTypeId,
            "restrict_other_roles" to it.restrictOtherRoles, "site" to siteJson(site(it.siteId)),
            "service_type" to serviceTypeJson(serviceType(it.serviceTypeId)))
    }

    fun permissionsJson(u: User, key: String?) = mapOf(
        "can_add_job" to canAdd(u, key), "can_update_job" to canUpdate(u, key), "can_edit_vehicle_images" to canUpdate(u, key),
    )

    fun purchaseOrderJson(p: PurchaseOrder?) = p?.let {
        val customer = customer(it.customerId)
        mapOf("id" to it.id, "po_number" to it.poNumber, "label" to listOfNotNull(it.poNumber, customer?.name).joinToString(" - "),
            "customer_id" to it.customerId, "customer_name" to customer?.name, "stock_number" to it.stockNumber)
    }

    fun policyJson() = mapOf("allow_weekends" to seed.dueDatePolicy.allowWeekends, "timezone" to seed.dueDatePolicy.timezone)

    fun vehicleJson(v: Vehicle): Map<String, Any?> {
        val keys = actionKeys(v.status)
        return linkedMapOf(
            "id" to v.id, "site_id" to v.siteId, "customer_id" to v.customerId, "license_plate" to v.licensePlate,
            "stock_number" to v.stockNumber, "service_type_id" to v.serviceTypeId, "wash_type_id" to v.washTypeId,
            "purchase_order_id" to v.purchaseOrderId, "purchase_order_number" to purchaseOrder(v.purchaseOrderId)?.poNumber,
            "notes" to v.notes, "status" to v.status, "start_time" to iso(v.startTime), "finish_time" to iso(v.finishTime),
            "due_date" to iso(v.dueDate), "created_by" to v.createdBy, "operator_id" to v.operatorId,
            "customer" to customerJson(customer(v.customerId)), "wash_type" to washTypeJson(washType(v.washTypeId)),
            "service_type" to serviceTypeJson(serviceType(v.serviceTypeId)), "creator" to userRef(user(v.createdBy)),
            "operator" to userRef(user(v.operatorId)), "completed_by" to userRef(user(v.completedById)),
            "images" to v.images.map(::imageJson), "thumbnail_image" to v.images.firstOrNull { it.isThumbnail }?.let(::imageJson),
            "collaborators" to v.collaborators.map {
                mapOf("user_id" to it.userId, "is_primary" to it.isPrimary, "joined_at" to iso(it.joinedAt), "user" to userRef(user(it.userId)))
            },
            "available_actions" to ALL_ACTIONS.associateWith { k ->
                mapOf("available" to (k in keys), "reason" to (if (k in keys) null else "Not available while the job is ${v.status.replace('_', ' ')}."))
            },
            "available_action_keys" to keys,
            "job_source_tracking" to (v.source ?: mapOf("type" to "manual", "method" to "tablet", "name" to user(v.createdBy)?.name)),
        )
    }

    companion object {
        val ALL_ACTIONS = listOf("start_wash", "join_wash", "complete_wash", "cancel_wash", "uncancel_wash")
        private val WIRE_DUE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

        fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        /** ISO-8601 UTC instant, e.g. 2026-12-13T03:00:00Z (the app parses it with OffsetDateTime). */
        fun iso(i: Instant?): String? = i?.toString()

        /** The app sends "yyyy-MM-dd HH:mm" in the policy's zone; ISO instants/offsets are accepted too. */
        fun parseDue(raw: String, zone: ZoneId): Instant? =
            runCatching { LocalDateTime.parse(raw, WIRE_DUE).atZone(zone).toInstant() }.getOrNull()
                ?: runCatching { Instant.parse(raw) }.getOrNull()
                ?: runCatching { OffsetDateTime.parse(raw).toInstant() }.getOrNull()
    }
}
