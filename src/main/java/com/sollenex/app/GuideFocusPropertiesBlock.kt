package com.sollenex.app

import androidx.compose.ui.focus.FocusProperties

/**
 * Focus properties that make the modified node unfocusable.
 */
internal object GuideFocusPropertiesBlock : (FocusProperties) -> Unit {
    /**
     * Only canFocus is set; all other focus properties stay unchanged.
     */
    override fun invoke(props: FocusProperties) { props.canFocus = false }
}
