/*
 * A Property holding a user's PcList, whose add passes items on to that list.
 */
package com.zalvirex.gallery.domain;

import com.zalvirex.gallery.ui.Pc;

class PcListProperty<T extends Pc> extends Property<User,PcList<T>> {

  public PcListProperty(User user, ApiService apiService) {
    super(user, apiService);
  }

  public void add(T pc) {
    value.add(pc);
  }
}
