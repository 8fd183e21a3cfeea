package comparisons

/**
 * Compares two nullable values. `null` is considered less than any non-null value.
 */
public fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
    // Same reference, including both being null, returns 0 before the null checks, so two nulls
    // compare as equal.
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1
    @Suppress("UNCHECKED_CAST")
    return (a as Comparable<Any>).compareTo(b)
}

/**
 * A comparator that sorts values by their natural order.
 * The natural order is determined by the values' implementation of the [Comparable] interface.
 * @see Comparable
 */
@Suppress("UNCHECKED_CAST")
public fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
    return kotlin.comparisons.naturalOrder<T>()
}
