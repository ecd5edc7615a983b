/*
 * Gift course data: goods name and image, the gift prime record, picks, pictures and gift words.
 */
package com.bradano.bubugao.bean

data class GiftCourse(
        val goodName: String,
        val goodImgUrl: String,
        val giftPrime: GiftPrime,
        val giftPicks: List<GiftPicks>,
        val giftPics: List<GiftPics>,
        val giftWords: List<GiftWords>
) {

    /**
     * giftPrimeId is var, so it can be reassigned in place.
     */
    data class GiftPrime(var giftPrimeId: String, val giftNum: String?, val residueNum: String)
}
