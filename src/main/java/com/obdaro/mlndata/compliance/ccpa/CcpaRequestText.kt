/*
 * Converts the Gson-parsed Data for the request page (page title, contact email and the
 * preference, access and delete labels) into a CcpaRequestText with non-null strings.
 * validateFromData appends a message to the shared errors list for each absent field and still
 * returns an instance, with empty strings filling the gaps. Both are data classes, so equality and
 * toString come from their five properties.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CcpaRequestText(
        val pageTitle: String,
        val email: String,
        val preferenceLabel: String,
        val accessLabel: String,
        val deleteLabel: String
    ) {

    data class Data (
            @Expose
            @SerializedName("page_title")
            val pageTitle: String?,
            @Expose
            @SerializedName("station_email")
            val email: String?,
            @Expose
            @SerializedName("preference_label")
            val preferenceLabel: String?,
            @Expose
            @SerializedName("access_label")
            val accessLabel: String?,
            @Expose
            @SerializedName("delete_label")
            val deleteLabel: String?
        )

    companion object {
        private val TAG = CcpaRequestText::class.java.simpleName

        private val EMPTY_JSON = "${TAG}: section missing."
        private val EMPTY_PAGE_TITLE = "${TAG}: missing page title."
        private val EMPTY_EMAIL = "${TAG}: missing email."
        private val EMPTY_PREFERENCE_LABEL = "${TAG}: missing preference label"
        private val EMPTY_ACCESS_LABEL = "${TAG}: missing access label"
        private val EMPTY_DELETE_LABEL = "${TAG}: missing delete label"

        @JvmStatic
        fun validateFromData(data: Data?, errors: MutableList<String>): CcpaRequestText {

            // A null section adds exactly one message and skips the field checks. Otherwise up to
            // five messages may be added, one per null field, in declaration order.
            if( data == null ) {
                errors += EMPTY_JSON
            }
            else {
                if( data.pageTitle == null ) {
                    errors += EMPTY_PAGE_TITLE
                }
                if( data.email == null ) {
                    errors += EMPTY_EMAIL
                }
                if( data.preferenceLabel == null ) {
                    errors += EMPTY_PREFERENCE_LABEL
                }
                if( data.accessLabel == null ) {
                    errors += EMPTY_ACCESS_LABEL
                }
                if( data.deleteLabel == null ) {
                    errors += EMPTY_DELETE_LABEL
                }
            }

            // Elvis defaults keep the result usable even when errors were recorded. A JSON value
            // that is present but empty is not null, so it passes the checks and is kept as is.
            return CcpaRequestText(
                pageTitle = data?.pageTitle ?: "",
                email = data?.email ?: "",
                preferenceLabel = data?.preferenceLabel ?: "",
                accessLabel = data?.accessLabel ?: "",
                deleteLabel = data?.deleteLabel ?: ""
            )
        }
    }
}
