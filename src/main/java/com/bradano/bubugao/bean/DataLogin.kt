/*
 * Login result holding the member id and the token string tokEn.
 */
package com.bradano.bubugao.bean

data class DataLogin(val memId: String, val tokEn: String)
