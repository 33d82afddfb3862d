/*
 * Maps service-type keys to their wire strings; unknown or null strings give null.
 */
package au.com.renlabex.miwash.data.servicetype

enum class ServiceTypeKey(val wireValue: String) {
    DETAIL("detail"),
    SERVICE("service");

    companion object {
        fun fromWireValue(value: String?): ServiceTypeKey? = entries.firstOrNull { it.wireValue == value }
    }
}
