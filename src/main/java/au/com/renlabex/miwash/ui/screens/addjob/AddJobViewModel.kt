package au.com.renlabex.miwash.ui.screens.addjob

import au.com.renlabex.miwash.data.remote.dto.WashTypeDto
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey

/**
 * Matched by exact, case-sensitive name, so renaming the wash type on the server silently drops
 * the default.
 */
private const val SERVICE_WASH_DEFAULT_WASH_TYPE_NAME = "Standard Wash"

/**
 * Chooses the wash type to pre-select once the form loads.
 *
 * Service forms pre-select "Standard Wash" by name, falling back to null if no wash type has
 * that name. Other forms get null.
 */
internal fun defaultWashTypeId(
    serviceTypeKey: ServiceTypeKey?,
    washTypes: List<WashTypeDto>,
): Int? =
    when (serviceTypeKey) {
        // If several wash types share the name, the first in list order wins.
        ServiceTypeKey.SERVICE ->
            washTypes.find { it.name == SERVICE_WASH_DEFAULT_WASH_TYPE_NAME }?.id
        else -> null
    }
