/*
 * Holds memId and tokEn like DataLogin, plus a nullable mobile.
 */
package com.bradano.bubugao.bean

data class DataThirdParty(val memId: String, val tokEn: String, val mobile: String?)
