/*
 * Search history wrapper. The list is a var, nullable and mutable.
 */
package com.bradano.bubugao.bean

data class SearchWords(var searchHistoryList: MutableList<SearchWord>?)
