/*
 * Saves and loads users for UserStore as JSON via Utils.gson(), using RecurlyUser as the declared
 * type in both directions.
 */
package com.obdaro.paywall.support.recurly.utils

import com.obdaro.paywall.PaywallUser
import com.obdaro.paywall.internal.UserStore
import com.obdaro.paywall.internal.Utils
import java.io.File

class RecurlyUserStorage(storage : File?) : UserStore(storage) {

    override fun converUserToJson(user: PaywallUser): String {
        return Utils.gson().toJson(user, RecurlyUser::class.java)
    }

    override fun converUserFromJson(user: String?): PaywallUser {
        return Utils.gson().fromJson(user, RecurlyUser::class.java)
    }
}
