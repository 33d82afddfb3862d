/*
 * Records an optional allowed service type and whether other roles are restricted.
 */
package au.com.renlabex.miwash.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setServiceTypeRestriction(
    serviceTypeId: Int?,
    restrictOtherRoles: Boolean,
) {
    // A null id removes the key rather than storing a value, so it is left absent.
    if (serviceTypeId != null) set(DeviceConfigDataStore.Keys.ALLOWED_SERVICE_TYPE_ID, serviceTypeId)
    else remove(DeviceConfigDataStore.Keys.ALLOWED_SERVICE_TYPE_ID)
    set(DeviceConfigDataStore.Keys.RESTRICT_OTHER_ROLES, restrictOtherRoles)
}
