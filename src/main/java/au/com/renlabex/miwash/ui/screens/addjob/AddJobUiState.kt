package au.com.renlabex.miwash.ui.screens.addjob

import au.com.renlabex.miwash.data.remote.dto.CustomerDto
import au.com.renlabex.miwash.data.remote.dto.WashTypeDto
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.ui.components.CapturedPhoto
import java.time.LocalDateTime

/**
 * Defaults describe a form still loading: isLoadingForm starts true and no service type, site or
 * selection is set.
 */
data class AddJobUiState(
    val serviceTypeKey: ServiceTypeKey? = null,
    val siteId: Int? = null,
    // ── Dropdowns ─────────────────────────────────────────────────────────────
    val customers: List<CustomerDto> = emptyList(),
    val selectedCustomerId: Int? = null,
    val washTypes: List<WashTypeDto> = emptyList(),
    val selectedWashTypeId: Int? = null,
    // ── Text fields ───────────────────────────────────────────────────────────
    val licensePlate: String = "",
    val stockNumber: String = "",
    val poNumber: String = "",
    val notes: String = "",
    // ── Due date ──────────────────────────────────────────────────────────────
    /** Local-time due date; null when unset. */
    val dueDate: LocalDateTime? = null,
    /** True once the user manually edits the date. */
    val dueDateUserEdited: Boolean = false,
    /** Error shown for an invalid due date. */
    val dueDateError: String? = null,
    /** Non-error note surfaced under the due date picker. */
    val dueDateNotice: String? = null,
    // ── Org settings (drive the client-side due-date validation/notices) ─────
    /** Whether weekend due dates are allowed. */
    val allowWeekends: Boolean = false,
    /** Whether due dates in the past are restricted. */
    val restrictPastDueDate: Boolean = true,
    // ── Photos ────────────────────────────────────────────────────────────────
    val photos: List<CapturedPhoto> = emptyList(),
    // ── Async state ───────────────────────────────────────────────────────────
    val isLoadingForm: Boolean = true,
    val loadError: String? = null,
    val isSubmitting: Boolean = false,
    val fieldErrors: Map<String, List<String>> = emptyMap(),
    val successMessage: String? = null,
    val createdVehicleId: Int? = null,
    /** True means the form should navigate back to Home. */
    val autoNavigateHome: Boolean = false,
) {
    /**
     * Only detail forms show a PO field; service forms and a state with no service type yet hide
     * it.
     */
    val includePoField: Boolean get() = serviceTypeKey == ServiceTypeKey.DETAIL
    /**
     * Null when nothing is selected or the selected id is absent from the loaded list, e.g. id 7
     * with customers only 1 and 2.
     */
    val selectedCustomerName: String? get() = customers.find { it.id == selectedCustomerId }?.name
    /**
     * Same lookup as the customer name: the first wash type whose id matches, or null.
     */
    val selectedWashTypeName: String? get() = washTypes.find { it.id == selectedWashTypeId }?.name
}
