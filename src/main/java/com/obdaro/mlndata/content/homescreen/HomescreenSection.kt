/*
 * Holds one validated home screen section and its raw Gson form. Data carries every field as
 * nullable, and parseSection turns it into a HomescreenSection. It parses each widget against the
 * shared ParseState and records the first failed check there. In that case it drops the section
 * and returns null, so the caller's mapNotNull skips it.
 */
package com.obdaro.mlndata.content.homescreen

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HomescreenSection(
        val name: String,
        val type: Type,
        val live: Boolean,
        val position: Int,
        val icon: String,
        val widgets: List<Widget>
) {
    /**
     * parseSection matches type strings against these names after uppercasing them.
     */
    enum class Type { OVERLAY }

    internal data class Data(
            @Expose val name: String?,
            @Expose val type: String?,
            @Expose val live: Boolean?,
            @Expose val position: Int?,
            @Expose val icon: String?,
            @Expose @SerializedName("content_blocks") val widgets: List<Widget.Data>?
    ) {
        override fun toString(): String {
            val builder = StringBuilder("Section(\"$name\", $type) -> ")
                    .append("live:$live, position:$position, icon:$icon, widgets:{\n")
            widgets?.asSequence()?.mapNotNull { builder.append(it).append("\n") }
            builder.append("}")
            return builder.toString()
        }

        fun parseSection(state: HsConfigGsonAdapter.ParseState): HomescreenSection? {
            val type = type?.let {
                try {
                    // "overlay" becomes OVERLAY; a name with no matching constant throws and
                    // leaves the type null.
                    HomescreenSection.Type.valueOf(it.uppercase())
                } catch (ignored: IllegalArgumentException) {
                    null
                }
            }

            // Widgets are parsed before the section checks, so issues from widgets are recorded
            // even when the section itself is then rejected; widgets that parse to null are left
            // out.
            val widgets = widgets
                    ?.asSequence()
                    ?.mapNotNull { it.parseWidget(state) }
                    ?.toList()

            // the first problem found is recorded and the section is dropped
            val sectionError = when {
                type == null -> ParseIssue.Reason.SECTION_UNKNOWN_TYPE
                name == null -> ParseIssue.Reason.SECTION_MISSING_NAME
                this.type == null -> ParseIssue.Reason.SECTION_MISSING_TYPE
                live == null -> ParseIssue.Reason.SECTION_MISSING_LIVE
                position == null -> ParseIssue.Reason.SECTION_MISSING_POSITION
                position < 0 -> ParseIssue.Reason.SECTION_INVALID_POSITION
                icon == null -> ParseIssue.Reason.SECTION_MISSING_ICON
                else -> null
            }?.let { reason ->
                ParseIssue.Error(reason, data = this)
            }?.also { error -> state.addIssue(error) }

            if (null == sectionError)
            {
                // Each field passed its null check above, so these !! calls cannot throw here; a
                // missing widget list becomes empty.
                return HomescreenSection(name!!, type!!, live!!, position!!, icon!!, widgets ?: emptyList())
            }

            return  null
        }
    }
}
