/*
 * Supplies OfferListFragment with one row per entry of AppDataManager's viewLikeOffers, each
 * paired with an OrderItem of buy type 1.
 */
package com.lanravio.service.main.post

import com.lanravio.service.AppDataManager
import com.lanravio.service.data.OrderItem

/**
 * The heart offers (buy type 1).
 */
class HeartOfferFragment : OfferListFragment() {

    /**
     * There is no free case here: any type other than "iap" shows coins. Example: like 100, type
     * "coin", coins 50 gives "+100 Hearts   50 coins".
     */
    override fun offerRows(): List<Pair<String, OrderItem>> =
        AppDataManager.getInstance().viewLikeOffers.orEmpty().map { offer ->
            val price = if (offer.type == "iap") offer.iap else "${offer.coins} coins"
            "+${offer.like} Hearts   $price" to OrderItem().apply {
                buyType = 1
                offerType = offer.type
                offerId = offer.offer_id.orEmpty()
            }
        }

    companion object {
        fun newInstance(): HeartOfferFragment = HeartOfferFragment()
    }
}
