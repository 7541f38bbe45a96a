/*
 * Packs the enum ordinal into the top 12 bits and a caller id into the low 20 bits, so each
 * constant gets its own id range.
 */
package com.obdaro.android.mln.content.navigation

enum class NotificationIds {
    MLN_URI_INTENTS_TASK_STACK,
    MLN_PUSH_NOTIFICATION,
    MLN_DELETE_NOTIFICATION,
    AUDIO_NOTIFICATION,
    GROUP_STACK_NOTIFICATION,
    GROUP_STACK_DELETE_NOTIFICATION;

    /**
     * For example, MLN_PUSH_NOTIFICATION.getId(5) = (1 shl 20) + 5 = 1048581. Any bits of id above
     * the low 20 are dropped.
     */
    fun getId(id: Int = 0): Int {
        val notId = id and ID_MASK
        return (ordinal shl ID_BITS) + notId
    }

    companion object {
        private const val ID_BITS = java.lang.Integer.SIZE - 12
        private const val ID_MASK = -1 ushr 12
    }
}
