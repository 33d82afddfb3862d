/*
 * Sorts items by actual due instant, so different offsets compare correctly, then breaks ties by
 * id.
 */
package au.com.renlabex.miwash.data.duedate

import java.time.Instant

/** List order: due date ascending (null last), then id descending. */
fun <T> List<T>.sortedByDueDate(
    dueDate: (T) -> String?,
    id: (T) -> Int,
): List<T> {
    val byDue = nullsLast(compareBy<Instant> { it })
    return sortedWith(
        Comparator { a, b ->
            val cmp = byDue.compare(WashJobDueDate.sortKey(dueDate(a)), WashJobDueDate.sortKey(dueDate(b)))
            if (cmp != 0) return@Comparator cmp
            // Arguments are swapped so higher ids come first, e.g. ids 3 and 7 sort as 7, 3.
            compareValues(id(b), id(a))
        },
    )
}
