package com.solderex.colorwords.util;

import com.google.gson.reflect.TypeToken;
import com.solderex.colorwords.model.Word;

import java.util.ArrayList;

/**
 * Captures the {@code ArrayList<Word>} type for Gson, since generic types are erased at runtime.
 */
class WordListTypeToken extends TypeToken<ArrayList<Word>> {

  /**
   * Stored only; Gson reads the list element type from this subclass's generic superclass, not
   * from this field.
   */
  final GroupArchiver archiver;

  WordListTypeToken(GroupArchiver groupArchiver) {
    this.archiver = groupArchiver;
  }
}
