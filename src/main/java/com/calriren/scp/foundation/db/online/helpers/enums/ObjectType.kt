/*
 * Names object classes by a display label and maps a label back to its constant, ignoring case.
 */
package com.calriren.scp.foundation.db.online.helpers.enums

@Suppress("unused")
enum class ObjectType(private val label: String) {
  UNKNOWN("Unknown"),
  SAFE("Safe"),
  EUCLID("Euclid"),
  KETER("Keter"),
  THAUMIEL("Thaumiel"),
  EXOTIC("Exotic");

  override fun toString(): String {
    return label
  }

  companion object ObjectTypeLookup {
    /**
     * A null or unmatched text yields UNKNOWN, because the case-insensitive equals never matches
     * null.
     */
    fun findByLabel(text: String?): ObjectType {
      for (type in values()) {
        if (type.toString().equals(text, ignoreCase = true)) {
          return type
        }
      }
      return UNKNOWN
    }
  }
}
