/*
 * Builds one page of up to 200 channels for an expanded category and returns the id/name pairs,
 * whether more follow, and how many were returned.
 */
package com.sollenex.app

internal fun loadExpandedChannelPage(
    selectedCategory: CustomCategoryDefinition?,
    channels: List<IptvChannel>,
    selectedCategoryItemIds: List<String>,
    offset: Int,
    providerCategory: String,
): Triple<List<Pair<String, String>>, Boolean, Int> {
    val channelSource =
        if (selectedCategory != null) {
            // With a custom category selected, channels follow the category's id order, and ids
            // with no matching channel are skipped.
            val channelById = channels.associateBy(
                ::managedChannelItemId,
            )
            selectedCategoryItemIds.mapNotNull(
                channelById::
                    get,
            )
        } else {
            // Blank groups count as "Uncategorised", so that category name lists the channels that
            // have no group.
            channels.filter {
                (
                    it
                        .group
                        .ifBlank {
                            "Uncategorised"
                        }
                ) == providerCategory
            }
        }
    // One extra item is taken to detect whether another page follows.
    val slice =
        channelSource
            .drop(
                offset,
            ).take(
                201,
            )
    // For example, 450 matches at offset 400 give a 50-item slice, so hasMore is false. At offset
    // 0 the slice holds 201 items and is cut to 200.
    val hasMore =
        slice.size >
            200
    val visible =
        if (hasMore) {
            slice.take(
                200,
            )
        } else {
            slice
        }
    return Triple(
        visible
            .map
            {
                channel ->
                managedChannelItemId(
                    channel,
                ) to
                    channel.name
            },
        hasMore,
        visible.size,
    )
}
