/*
 * Turns the nullable, Gson-parsed Data holder for the tracking and do-not-sell text into a
 * CcpaControlsText whose four strings are never null. validateFromData appends one message per
 * missing piece to the caller's error list and still returns an object, with an empty string in
 * place of each absent value. Callers must therefore check the list, not the return value, to
 * learn whether the section was complete. Both classes override toString to print all four values.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CcpaControlsText(
        val trackingTitle: String,
        val trackingDescription: String,
        val requestTitle: String,
        val requestDescription: String
    ) {

    override fun toString(): String {
        return "CcpaControlsText( tracking-t:\"$trackingTitle\", tracking-d:\"$trackingDescription\", dns-t:\"$requestTitle\", dns-d:\"$requestDescription\" )"
    }

    class Data(
            @Expose
            @SerializedName("targeting")
            val trackingTitle: String?,
            @Expose
            @SerializedName("targeting_detail")
            val trackingDescription: String?,
            @Expose
            @SerializedName("do_not_sell")
            val requestTitle: String?,
            @Expose
            @SerializedName("dns_detail")
            val requestDescription: String?
    ) {
        override fun toString(): String {
            return "CcpaControlsText.Data( tracking-t:\"$trackingTitle\", tracking-d:\"$trackingDescription\", dns-t:\"$requestTitle\", dns-d:\"$requestDescription\" )"
        }
    }


    companion object {
        private val TAG = CcpaControlsText::class.java.simpleName

        private val EMPTY_JSON = "${TAG}: section missing."
        private val EMPTY_TRACKING_TITLE = "${TAG}: missing tracking title."
        private val EMPTY_TRACKING_BODY = "${TAG}: missing tracking body."
        private val EMPTY_REQUEST_TITLE = "${TAG}: missing request title."
        private val EMPTY_REQUEST_BODY = "${TAG}: missing request body."

        @JvmStatic
        fun validateFromData(data: Data?, errors: MutableList<String>): CcpaControlsText {

            // A missing section adds only the single section message, not four field messages. For
            // example, null data adds one entry and returns four empty strings.
            if( data == null ) {
                errors += EMPTY_JSON
            }
            else {
                if( data.trackingTitle == null ) {
                    errors += EMPTY_TRACKING_TITLE
                }
                if( data.trackingDescription == null ) {
                    errors += EMPTY_TRACKING_BODY
                }
                if( data.requestTitle == null ) {
                    errors += EMPTY_REQUEST_TITLE
                }
                if( data.requestDescription == null ) {
                    errors += EMPTY_REQUEST_BODY
                }
            }


            return CcpaControlsText(
                trackingTitle = data?.trackingTitle ?: "",
                trackingDescription = data?.trackingDescription ?: "",
                requestTitle = data?.requestTitle ?: "",
                requestDescription = data?.requestDescription ?: ""
            )
        }
    }
}
