/*
 * Discovery title entry made of a type and a code string.
 */
package com.bradano.bubugao.bean

data class DiscoveryTitle(val type: String, val code: String)
