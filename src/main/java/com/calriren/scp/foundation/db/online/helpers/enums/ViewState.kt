/*
 * Names the two display modes by label and resolves text back to one, ignoring case.
 */
package com.calriren.scp.foundation.db.online.helpers.enums

@Suppress("unused")
enum class ViewState(private val label: String) {
  LIST("List"),
  WEB("Web");

  override fun toString(): String {
    return label
  }

  companion object ViewStateLookup {
    /**
     * Null or unknown text gives LIST.
     */
    fun findByLabel(text: String?): ViewState {
      for (type in values()) {
        if (type.toString().equals(text, ignoreCase = true)) {
          return type
        }
      }
      return LIST
    }
  }
}
