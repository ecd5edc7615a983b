/*
 * Invoice choice pairing a display name with an integer type.
 */
package com.bradano.bubugao.bean

data class ChooseInvoiceBean(val name: String, val type: Int)
