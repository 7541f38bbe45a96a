/*
 * Builds a CcpaSettingsText holding the controls label and its detail text from the Gson-parsed
 * Data, whose two fields map to the "controls" and "controls_detail" keys. validateFromData
 * appends a message for a missing section or for each null field. It always returns an object with
 * empty strings substituted, so completeness is judged from the list.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CcpaSettingsText(
        val controlSettingText: String,
        val controlSummary: String
    ) {

    override fun toString(): String {
        return "CcpaSettingsText( controls:\"$controlSettingText\", control detail:\"$controlSummary\" )"
    }

    class Data(
            @Expose
            @SerializedName("controls")
            val controlSettingText: String?,
            @Expose
            @SerializedName("controls_detail")
            val controlSummary: String?
        ) {

        override fun toString(): String {
            return "CcpaSettingsText.Data( controls:\"$controlSettingText\", control detail:\"$controlSummary\" )"
        }
    }

    companion object {
        private val TAG = CcpaSettingsText::class.java.simpleName
        private val EMPTY_JSON = "${TAG}: section missing."
        private val EMPTY_CONTROLS = "${TAG}: missing controls."
        private val EMPTY_CONTROLS_SUMMARY = "${TAG}: missing controls summary."

        /**
         * This method only appends to the errors list and never clears it. For example, data with
         * only controlSummary null adds one message and returns controlSettingText unchanged with
         * an empty summary.
         */
        @JvmStatic
        fun validateFromData(data: Data?, errors: MutableList<String>): CcpaSettingsText {
            if( data == null ) {
                errors += EMPTY_JSON
            }
            else {
                if( data.controlSettingText == null ) {
                    errors += EMPTY_CONTROLS
                }
                if( data.controlSummary == null ) {
                    errors += EMPTY_CONTROLS_SUMMARY
                }
            }

            return CcpaSettingsText(
                controlSettingText = data?.controlSettingText ?: "",
                controlSummary = data?.controlSummary ?: ""
            )
        }
    }
}
