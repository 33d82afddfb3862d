/*
 * Returns null for every index, after reading the item at that index.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails

class PhotoItemTypeFunction(private val items: List<Any?>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
