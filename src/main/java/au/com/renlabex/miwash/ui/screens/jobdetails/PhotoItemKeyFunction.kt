/*
 * Maps a list index to a key by passing both the index and its item to keyForItem.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails

class PhotoItemKeyFunction(private val keyForItem: Function2<Int, Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return keyForItem(index, items[index])
    }
}
