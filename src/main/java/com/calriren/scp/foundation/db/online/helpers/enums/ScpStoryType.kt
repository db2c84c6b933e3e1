/*
 * Names story categories by the lowercase value that toString returns, and resolves text back to a
 * category.
 */
package com.calriren.scp.foundation.db.online.helpers.enums

@Suppress("unused")
enum class ScpStoryType(private val value: String) {
  OBJECT("object"),
  TALE("tale"),
  STORY("story"),
  UPDATE("update"),
  FAVORITES("favorites"),
  JOKE("joke"),
  INT("international");

  override fun toString(): String {
    return value
  }

  companion object ScpStoryTypeLookup {
    /**
     * Unmatched text falls back to TALE rather than failing; "int" also falls back, since INT
     * matches only "international".
     */
    fun findByValue(text: String): ScpStoryType {
      for (type in values()) {
        if (type.toString().equals(text, ignoreCase = true)) {
          return type
        }
      }
      return TALE
    }
  }
}
