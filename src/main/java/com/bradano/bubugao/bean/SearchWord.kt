/*
 * Search history entry: an optional seq and member id, plus the keywords.
 */
package com.bradano.bubugao.bean

data class SearchWord(val seq: String?, val memId: String?, val keywords: String)
