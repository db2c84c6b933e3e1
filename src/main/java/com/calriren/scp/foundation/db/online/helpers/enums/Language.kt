/*
 * Enumerates languages with an English label, native name, code and position, and resolves text or
 * a position back to a constant, returning ENGLISH when nothing matches.
 */
package com.calriren.scp.foundation.db.online.helpers.enums

@Suppress("unused")
enum class Language(private val label: String, val nativeName: String, val code: String, val position: Int) {
  CHINESE("Chinese","中文","cn",0),
  ENGLISH("English","English","en",1),
  FRENCH("French","Français","fr",2),
  GERMAN("German","Deutch","de",3),
  ITALIAN("Italian","Italiano","it",4),
  JAPANESE("Japanese","日本語","jp",5),
  KOREAN("Korean","한국의","ko",6),
  POLISH("Polish","Polski","pl",7),
  PORTUGUESE("Portuguese","Portuguese","pt",8),
  SPANISH("Spanish","Español","es",9),
  THAI("Thai","ไทย","th",10),
  UKRAINIAN("Ukrainian","Українська","ua",11);

  override fun toString(): String {
    return label
  }

  companion object LanguageLookup {
    /**
     * Matches only the label that toString returns, ignoring case: "french" gives FRENCH, while
     * "Français" or "fr" fall back to ENGLISH.
     */
    fun findByName(text: String): Language {
      for (language in values()) {
        if (language.toString().equals(text, ignoreCase = true)) {
          return language
        }
      }
      return ENGLISH
    }

    /**
     * A position with no match, such as 12 or -1, yields ENGLISH.
     */
    fun findByPosition(position: Int): Language {
      for (language in values()) {
        if (language.position == position) {
          return language
        }
      }
      return ENGLISH
    }
  }
}
