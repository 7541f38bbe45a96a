/*
 * Parse problems found in the home screen config: ParseIssue records a reason with optional
 * offending data and cause, and Error carries the same reason as a thrown exception.
 */
package com.obdaro.mlndata.content.homescreen

data class ParseIssue(val reason: Reason, val data: Any? = null, val cause: Throwable? = null) {

    /**
     * The exception message is the reason's enum name; data holds the offending input for
     * diagnostics.
     */
    class Error(val reason: Reason, cause: Throwable? = null, val data: Any? = null) : Exception(reason.name, cause)

    enum class Reason {
        ERROR_CONFIG,
        UNEXPECTED_EXCEPTION,

        SECTION_MISSING_NAME,
        SECTION_UNKNOWN_TYPE,
        SECTION_MISSING_TYPE,
        SECTION_MISSING_POSITION,
        SECTION_INVALID_POSITION,
        SECTION_MISSING_LIVE,
        SECTION_MISSING_ICON,

        WIDGET_MISSING_ID,
        WIDGET_MISSING_POSITION,
        WIDGET_INVALID_POSITION,
        WIDGET_UNKNOWN_TYPE,
        WIDGET_MISSING_LIVE,
        WIDGET_MISSING_CATEGORY_ID,
        WIDGET_MISSING_SUBCATEGORY_ID,
        WIDGET_MISSING_CONFIG,

        NEWS_LIST_MISSING_HERO,
        NEWS_LIST_MISSING_ARTICLE_COUNT
    }
}
