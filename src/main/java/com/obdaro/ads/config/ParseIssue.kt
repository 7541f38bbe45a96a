/*
 * Describes one problem found while parsing ad configuration: a reason code, the parsing phase it
 * arose in, and optional offending data and cause. Phase gives each stage a display name, and a
 * placement phase is named by its context and placement ids. Error wraps a reason as a throwable
 * so parsing code can throw it and report it later. asDisplayable turns the issue into readable
 * text.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId

import java.io.PrintWriter
import java.io.StringWriter

data class ParseIssue(
    val reason: Reason,
    val phase: Phase,
    val data: Any? = null,
    val cause: Throwable? = null
) {
    sealed class Phase {
        val name
            get() = when (this) {
                is Init -> "init"
                is HeaderNetwork -> "header"
                is AdNetwork -> "adNetwork"
                is Placement ->
                    listOfNotNull(this.contextId, this.placementId)
                        .let {
                            // With neither id set, as in Placement(), the name is "INIT".
                            // Placement(ctx, null) gives just the context id, and with both ids
                            // they are joined with a dot.
                            if (it.isEmpty()) "INIT"
                            else it.joinToString(".")
                        }
            }

        object Init: Phase()
        object HeaderNetwork: Phase()
        object AdNetwork: Phase()
        data class Placement(
            val contextId: ContextId? = null,
            val placementId: PlacementId? = null
        ): Phase()
    }

    enum class Reason() {
        ERROR_CONFIG,
        UNEXPECTED_EXCEPTION,
        
        HEADER_MISSING_TYPE_OR_ID,
        HEADER_MISSING_CONFIG,
        HEADER_EMPTY_A9_CONFIG,
        
        NETWORK_MISSING_TYPE_OR_ID,
        NETWORK_MISSING_CONFIG,
        NETWORK_INVALID_CONFIG,
        NETWORK_DFP_MISSING_REQ_CONFIG,
        NETWORK_TABOOLA_MISSING_REQ_CONFIG,
        NETWORK_VAST_MISSING_REQ_CONFIG,
        NETWORK_MLN_MISSING_REQ_CONFIG,
        NETWORK_FACEBOOK_MISSING_REQ_CONFIG,
        NETWORK_NATIVO_MISSING_REQ_CONFIG,
        NETWORK_NATIVO_MISSING_SECTION_URLS,
        
        PLACEMENT_INVALID_CONTEXT_ID,
        PLACEMENT_INVALID_PLACEMENT_ID,
        PLACEMENT_INVALID_CONFIG,
        PLACEMENT_EMPTY_WATERFALL,
        PLACEMENT_EMPTY_CONTEXT_CONFIG,
        PLACEMENT_INVALID_NETWORK_ID,
        PLACEMENT_NETWORK_TYPE_DOES_NOT_SUPPORT_REQ_PARAM,
        PLACEMENT_INVALID_REQUEST_PARAMETER
    }

    /**
     * The throwable's message is the reason's enum name.
     */
    class Error(val reason: Reason, cause: Throwable? = null, val data: Any? = null): Throwable(reason.name, cause)

    /**
     * The header line comes first, then the data and cause lines only when present. The lines are
     * joined by newlines and end with one trailing newline.
     */
    fun asDisplayable(verbose: Boolean = false) = mutableListOf("PARSE ISSUE [${phase.name}] - $reason")
        .apply {
            if (data != null) add("[DATA] $data")
            if(cause != null) {
                // Verbose output includes the full stack trace, while the short form shows only
                // the cause's message, which may print as "null".
                if (verbose) {
                    val writer = StringWriter()
                    cause.printStackTrace(PrintWriter(writer))
                    add("---=== [CAUSE] ===---\n$writer")
                } else {
                    add("[CAUSE] ${cause.message}")
                }
            }
        }
        .joinToString("\n")
        .let { "$it\n" }
}
