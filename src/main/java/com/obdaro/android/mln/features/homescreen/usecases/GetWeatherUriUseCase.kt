/*
 * Finds the navigation target for current weather: it flattens every category's subcategories,
 * takes the first one of type WEATHER, falls back to the first RADAR one, and builds a nav URI
 * from that subcategory's parent id and its own id.
 */
package com.obdaro.android.mln.features.homescreen.usecases

import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Categories
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.content.util.Subcategories
import com.google.common.collect.FluentIterable

object GetWeatherUriUseCase {
    fun getCurrentWeatherUri(categories: List<Category>): MlnUri? {
        // Lazy view over the subcategories of all categories in list order; each firstMatch below
        // walks it again from the start.
        val nestedSubCategories = FluentIterable.from(
            categories
        ).transformAndConcat(Categories.TO_SUBCATS)
        // A WEATHER match wins over any RADAR match wherever it sits; the RADAR search still runs,
        // because Kotlin evaluates the or argument before calling it.
        val firstMatch = nestedSubCategories.firstMatch(
            RxDataUtils
                .filterAsPredicate(
                    Subcategories.getTypeFilter(
                        SubcategoryType.WEATHER
                    )
                )
        )
            .or(
                nestedSubCategories.firstMatch(
                    RxDataUtils
                        .filterAsPredicate(
                            Subcategories.getTypeFilter(
                                SubcategoryType.RADAR
                            )
                        )
                )
            )
        val weatherSubcat: Subcategory? = firstMatch.orNull()
        // An empty category list, or no subcategory of either type, yields null.
        return if (weatherSubcat != null) MlnNavUri(
            weatherSubcat.parent.id,
            weatherSubcat.id
        ) else null
    }
}
