/*
 * Orders triples ascending by their Long first element, ignoring the second and third.
 */
package com.sollenex.app

import kotlin.comparisons.compareValues

class TripleFirstComparator : Comparator<Triple<Long, *, *>> {
    override fun compare(o1: Triple<Long, *, *>, o2: Triple<Long, *, *>): Int {
        return compareValues(o1.first, o2.first)
    }
}
