/*
 * Holds whether a preference existed and, if so, its value.
 */
package com.sollenex.app

data class MspPreferenceSnapshot(val present: Boolean, val value: Any? = null)
