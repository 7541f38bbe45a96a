/*
 * Saves and loads Piano VX users through UserStore's backend file, using the shared Gson from
 * Utils with User as the fixed type. Because of this, a stored user reads back as this package's
 * User, which PianoVxService casts to.
 */
package com.obdaro.paywall.support.vx;

import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.internal.UserStore;
import com.obdaro.paywall.internal.Utils;

import java.io.File;

class PianoVxUserStore extends UserStore {

  public PianoVxUserStore(File backend) {
    super(backend);
  }

  @Override
  public String converUserToJson(PaywallUser user) {
    return Utils.gson().toJson(user, User.class);
  }

  @Override
  public PaywallUser converUserFromJson(String json) {
    return Utils.gson().fromJson(json, User.class);
  }
}
