// Stand-in for the real MiWash back end (not a defect): wash jobs (vehicles) with their status
// changes, collaborators, photos and purchase orders.
package stubs

import java.time.Instant
import java.time.ZoneId

private fun StubData.vehicleAt(siteId: Int, vehicleId: Int): Vehicle {
    siteOrFail(siteId)
    return vehicles[vehicleId]?.takeIf { it.siteId == siteId } ?: fail(404, "Job not found.")
}

private fun label(status: String) = status.replace('_', ' ')

internal fun StubData.listVehicles(r: Req, siteId: Int): Reply {
    siteOrFail(siteId)
    val statuses = r.text("status")?.split(',')?.map { it.trim() }?.toSet()
    val perPage = (r.int("per_page") ?: 100).coerceIn(1, 500)
    val list = vehicles.values
        .filter { it.siteId == siteId && (statuses == null || it.status in statuses) }
        .sortedWith(compareBy<Vehicle, Instant?>(nullsLast<Instant>()) { it.dueDate }.thenByDescending { it.id })
        .take(perPage)
    return Reply(200, mapOf("data" to list.map(::vehicleJson)))
}

internal fun StubData.showVehicle(r: Req, siteId: Int, vehicleId: Int): Reply =
    Reply(200, mapOf("data" to vehicleJson(vehicleAt(siteId, vehicleId)), "due_date_policy" to policyJson()))

internal fun StubData.updateStatus(r: Req, siteId: Int, vehicleId: Int): Reply {
    val v = vehicleAt(siteId, vehicleId)
    val target = r.text("status") ?: invalid("status", "The status is required.")
    val u = actingUser(r, siteId)
    val now = StubData.now()
    val message = when {
        target == "in_progress" && v.status == "waiting" -> {
            v.status = target
            v.startTime = now
            v.operatorId = u.id
            v.collaborators.clear()
            v.collaborators += Collaborator(u.id, true, now)
            "Wash started by ${u.name}."
        }
        target == "completed" && v.status == "in_progress" -> {
            v.status = target
            v.finishTime = now
            v.completedById = u.id
            "Wash completed by ${u.name}."
        }
        v.status == target -> fail(422, "This job is already ${label(target)}.")
        else -> fail(422, "A job that is ${label(v.status)} cannot be changed to ${label(target)}.")
    }
    return Reply(200, mapOf("message" to message, "vehicle" to vehicleJson(v)))
}

internal fun StubData.joinWash(r: Req, siteId: Int, vehicleId: Int): Reply {
    val v = vehicleAt(siteId, vehicleId)
    val u = actingUser(r, siteId)
    if (v.status != "in_progress") fail(422, "Only a wash in progress can be joined; this job is ${label(v.status)}.")
    if (v.collaborators.any { it.userId == u.id }) fail(422, "${u.name} has already joined this wash.")
    v.collaborators += Collaborator(u.id, false, StubData.now())
    return Reply(200, mapOf("message" to "${u.name} joined the wash.", "vehicle" to vehicleJson(v)))
}

private fun StubData.canceller(r: Req, siteId: Int): User {
    val u = actingUser(r, siteId)
    if (!u.canCancelWashJobs) fail(403, "${u.name} is not allowed to cancel wash jobs.")
    return u
}

/** A Car Detail job with a purchase order is kept as cancelled; any other job is deleted. */
internal fun StubData.cancel(r: Req, siteId: Int, vehicleId: Int): Reply {
    val v = vehicleAt(siteId, vehicleId)
    canceller(r, siteId)
    if (v.status == "cancelled") fail(422, "This job is already cancelled.")
    if (v.status == "completed") fail(422, "A completed job cannot be cancelled.")
    if (keyOf(v.serviceTypeId) == "detail" && v.purchaseOrderId != null) {
        v.status = "cancelled"
        return Reply(200, mapOf("message" to "Job cancelled. It stays linked to its purchase order and can be restored.",
            "outcome" to "cancelled", "vehicle" to vehicleJson(v)))
    }
    vehicles.remove(v.id)
    v.images.forEach { files.remove(it.path) }
    return Reply(200, mapOf("message" to "Job cancelled and deleted.", "outcome" to "deleted",
        "vehicle_id" to v.id, "purchase_order_id" to v.purchaseOrderId))
}

internal fun StubData.uncancel(r: Req, siteId: Int, vehicleId: Int): Reply {
    val v = vehicleAt(siteId, vehicleId)
    canceller(r, siteId)
    if (v.status != "cancelled") fail(422, "Only a cancelled job can be restored; this job is ${label(v.status)}.")
    v.status = "waiting"
    v.startTime = null
    v.finishTime = null
    v.operatorId = null
    v.completedById = null
    v.collaborators.clear()
    return Reply(200, mapOf("message" to "Job restored to Waiting.", "outcome" to "restored", "vehicle" to vehicleJson(v)))
}

/** Parses a due date ("yyyy-MM-dd HH:mm" in the policy's zone, or ISO) and applies the weekend rule. */
private fun StubData.readDue(raw: String, err: (String) -> Unit): Instant? {
    val zone = ZoneId.of(seed.dueDatePolicy.timezone)
    val at = StubData.parseDue(raw, zone) ?: return null.also { err("The due date is not a valid date.") }
    if (!seed.dueDatePolicy.allowWeekends && at.atZone(zone).dayOfWeek.value >= 6) {
        return null.also { err("The due date cannot fall on a weekend.") }
    }
    return at
}

private fun StubData.addImages(v: Vehicle, uploads: List<Upload>) {
    for (upload in uploads) {
        val id = newId()
        val image = Image(id, "vehicles/${v.id}/$id.jpg", v.images.none { it.isThumbnail })
        files[image.path] = upload.bytes
        v.images += image
    }
}

/** Links the purchase order with this number, or creates it; true when created. */
private fun StubData.linkOrCreate(number: String, customerId: Int?): Pair<PurchaseOrder, Boolean> {
    val existing = purchaseOrders.firstOrNull { it.poNumber.equals(number, ignoreCase = true) }
    if (existing != null) {
        if (existing.customerId != null && customerId != null && existing.customerId != customerId) {
            invalid("po_number", "Purchase order ${existing.poNumber} belongs to another customer.")
        }
        return existing to false
    }
    val created = PurchaseOrder((purchaseOrders.maxOfOrNull { it.id } ?: 0) + 1, number, customerId)
    purchaseOrders += created
    return created to true
}

internal fun StubData.createVehicle(r: Req, siteId: Int): Reply {
    siteOrFail(siteId)
    val errors = linkedMapOf<String, MutableList<String>>()
    fun err(field: String, message: String) { errors.getOrPut(field) { mutableListOf() } += message }

    val u = user(r.int("acting_user_id")) ?: null.also { err("acting_user_id", "Select a staff member.") }
    val type = serviceType(r.int("service_type_id")) ?: null.also { err("service_type_id", "Select a service type.") }
    val customer = customer(r.int("customer_id")) ?: null.also { err("customer_id", "Select a customer.") }
    val wash = washType(r.int("wash_type_id"))
    if (wash == null) err("wash_type_id", "Select a wash type.")
    else if (type != null && wash.serviceTypeId != type.id) err("wash_type_id", "This wash type does not belong to ${type.name}.")
    val plate = r.text("license_plate")?.uppercase()
    val stock = r.text("stock_number")?.uppercase()
    if (plate == null && stock == null) {
        if (type?.systemKey == "service") err("stock_number", "Enter a stock number.") else err("license_plate", "Enter a licence plate.")
    }
    val notes = r.text("notes")
    if (notes != null && notes.length > 500) err("notes", "Notes may not be longer than 500 characters.")
    val due = r.text("due_date")?.let { readDue(it) { m -> err("due_date", m) } }
    val poNumber = r.text("purchase_order_number")
    if (poNumber != null && type != null && type.systemKey != "detail") {
        err("purchase_order_number", "Purchase orders apply to Car Detail jobs only.")
    }
    if (errors.isNotEmpty() || u == null || type == null || customer == null) invalid(errors)
    if (siteId !in u.siteIds) fail(403, "${u.name} does not work at this site.")
    if (!canAdd(u, type.systemKey)) fail(403, "${u.name} is not allowed to add ${type.name} jobs.")

    val po = poNumber?.let { linkOrCreate(it, customer.id).first }
    val v = Vehicle(
        (vehicles.keys.maxOrNull() ?: 0) + 1, siteId, customer.id, plate, stock, type.id, wash?.id, po?.id, notes,
        "waiting", null, null, due, u.id, null, null, null,
    )
    vehicles[v.id] = v
    addImages(v, r.files)
    return Reply(201, mapOf("message" to "Job created.", "data" to vehicleJson(v)))
}

internal fun StubData.updateVehicle(r: Req, siteId: Int, vehicleId: Int): Reply {
    val v = vehicleAt(siteId, vehicleId)
    val u = actingUser(r, siteId)
    if ((v.status == "completed" || v.status == "cancelled") && !isAdminTier(u)) {
        fail(403, "Only an admin can edit a ${label(v.status)} job.")
    }
    if (!r.has("notes") && !r.has("due_date")) fail(422, "Nothing to update.")
    val notes = r.text("notes")
    if (notes != null && notes.length > 500) invalid("notes", "Notes may not be longer than 500 characters.")
    if (r.has("due_date")) {
        val raw = r.text("due_date") ?: invalid("due_date", "The due date is required.")
        v.dueDate = readDue(raw) { m -> invalid("due_date", m) }
    }
    if (r.has("notes")) v.notes = notes
    return Reply(200, mapOf("message" to "Job updated.", "data" to vehicleJson(v)))
}

internal fun StubData.uploadImages(r: Req, siteId: Int, vehicleId: Int): Reply {
    val v = vehicleAt(siteId, vehicleId)
    actingUser(r, siteId)
    if (r.files.isEmpty()) invalid("photos", "Add at least one photo.")
    addImages(v, r.files)
    return Reply(200, mapOf("message" to "Photos uploaded.", "data" to mapOf("images" to v.images.map(::imageJson))))
}

internal fun StubData.deleteImages(r: Req, siteId: Int, vehicleId: Int): Reply {
    val v = vehicleAt(siteId, vehicleId)
    actingUser(r, siteId)
    val ids = r.array("image_ids").mapNotNull { runCatching { it.asInt }.getOrNull() }.toSet()
    if (ids.isEmpty()) invalid("image_ids", "Select at least one photo.")
    val removed = v.images.filter { it.id in ids }
    if (removed.isEmpty()) fail(404, "Photo not found.")
    v.images.removeAll(removed)
    removed.forEach { files.remove(it.path) }
    if (v.images.none { it.isThumbnail }) v.images.firstOrNull()?.isThumbnail = true
    val message = if (removed.size == 1) "Photo deleted." else "${removed.size} photos deleted."
    return Reply(200, mapOf("message" to message, "data" to mapOf("images" to v.images.map(::imageJson))))
}

internal fun StubData.linkPurchaseOrder(r: Req, siteId: Int, vehicleId: Int): Reply {
    val v = vehicleAt(siteId, vehicleId)
    actingUser(r, siteId)
    val number = r.text("po_number") ?: invalid("po_number", "Enter a PO number.")
    if (keyOf(v.serviceTypeId) != "detail") fail(422, "Purchase orders apply to Car Detail jobs only.")
    val (po, created) = linkOrCreate(number, v.customerId)
    v.purchaseOrderId = po.id
    val message = if (created) "Purchase order ${po.poNumber} created and linked." else "Purchase order ${po.poNumber} linked."
    return Reply(200, mapOf("message" to message,
        "data" to mapOf("vehicle" to vehicleJson(v), "purchase_order" to purchaseOrderJson(po), "created" to created)))
}
