/*
 * Turns a Gson-parsed welcome-text section, whose two button fields use the JSON keys
 * button_to_privacy and button_accept, into a non-null CcpaWelcomeText. Validation never throws:
 * each missing piece appends a message to a caller-owned error list, and the result is still built
 * with empty strings in place of the gaps.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CcpaWelcomeText(
    val title: String,
    val body: String,
    val disclaimer: String,
    val privacyButtonText: String,
    val acceptButtonText: String
) {

    override fun toString(): String {
        return "$TAG( title:\"$title\", body:\"$body\", disclaimer:\"$disclaimer\", privacy:\"$privacyButtonText\", accept:\"$acceptButtonText\" )"
    }

    /**
     * Nullable Gson model; validateFromData reports each null field before any value reaches
     * CcpaWelcomeText.
     */
    class Data(
        @Expose val title: String?,
        @Expose val body: String?,
        @Expose val disclaimer: String?,
        @Expose @SerializedName("button_to_privacy") val privacyButtonText: String?,
        @Expose @SerializedName("button_accept") val acceptButtonText: String?
    ) {
        override fun toString(): String {
            return "$TAG.Data( title:\"$title\", body:\"$body\", disclaimer:\"$disclaimer\", privacy:\"$privacyButtonText\", accept:\"$acceptButtonText\" )"
        }
    }

    companion object {
        private const val TAG = "CcpaWelcomeText"
        private val EMPTY_JSON = TAG + ": section missing."
        private val EMPTY_TITLE = TAG + ": missing title."
        private val EMPTY_BODY = TAG + ": missing body."
        private val EMPTY_DISCLAIMER = TAG + ": missing disclaimer."
        private val EMPTY_PRIVACY_BUTTON = TAG + ": missing privacy button."
        private val EMPTY_ACCEPT_BUTTON = TAG + ": missing accept button."

        @JvmStatic
        fun validateFromData(data: Data?, errors: MutableList<String>) : CcpaWelcomeText {
            // A null section adds one "section missing" message and skips the per-field checks, so
            // all five fields come back empty.
            if (data == null) {
                errors.add(EMPTY_JSON)
            } else {
                // Each null field adds its own message; for example, a missing title and a missing
                // accept button append two messages. The list is only appended to, never cleared.
                if (data.title == null) errors.add(EMPTY_TITLE)
                if (data.body == null) errors.add(EMPTY_BODY)
                if (data.disclaimer == null) errors.add(EMPTY_DISCLAIMER)
                if (data.privacyButtonText == null) errors.add(EMPTY_PRIVACY_BUTTON)
                if (data.acceptButtonText == null) errors.add(EMPTY_ACCEPT_BUTTON)
            }

            // Built even when errors were added, so callers must check the list rather than the
            // returned object.
            return CcpaWelcomeText(data?.title ?: "",
                data?.body ?: "",
                data?.disclaimer ?: "",
                data?.privacyButtonText  ?: "",
                data?.acceptButtonText  ?: ""
            )
        }
    }
}
