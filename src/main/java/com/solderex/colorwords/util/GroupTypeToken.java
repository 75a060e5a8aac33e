package com.solderex.colorwords.util;

import com.google.gson.reflect.TypeToken;
import com.solderex.colorwords.model.Group;

/**
 * Captures the {@code Group} type for Gson, since generic types are erased at runtime.
 */
class GroupTypeToken extends TypeToken<Group> {

  /**
   * Stored only; the type capture comes from the anonymous-style subclass of TypeToken, not from
   * this field.
   */
  final GroupArchiver archiver;

  GroupTypeToken(GroupArchiver groupArchiver) {
    this.archiver = groupArchiver;
  }
}
