/*
 * Pairs a custom category list with an optional error message that defaults to null.
 */
package com.sollenex.app

data class CustomCategoryMutationResult(
    val categories: List<CustomCategoryDefinition>,
    val errorMessage: String? = null
)
