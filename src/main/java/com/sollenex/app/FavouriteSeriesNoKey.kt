package com.sollenex.app

// Default key selector: a null key lets the list fall back to the item position.
internal object FavouriteSeriesNoKey : Function1<Any?, Nothing?> {
    /**
     * The item is ignored, so every item gets the same null key.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
