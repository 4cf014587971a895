/*
 * Supplies OfferListFragment with one row per entry of AppDataManager's subscribeOffers, each
 * paired with an OrderItem of buy type 2.
 */
package com.lanravio.service.main.post

import com.lanravio.service.AppDataManager
import com.lanravio.service.data.OrderItem

/**
 * The weekly subscriptions (buy type 2), paid through the store.
 */
class SubscribeOfferFragment : OfferListFragment() {

    /**
     * A null list gives no rows. Example: followCount 100, coinCount 20, iap "$4.99" gives "100
     * Followers + 20 coins a day   $4.99 / week".
     */
    override fun offerRows(): List<Pair<String, OrderItem>> =
        AppDataManager.getInstance().subscribeOffers.orEmpty().map { offer ->
            "${offer.followCount} Followers + ${offer.coinCount} coins a day   ${offer.iap} / week" to OrderItem().apply {
                buyType = 2
                // offerType is always "sub", whatever the offer itself reports.
                offerType = "sub"
                offerId = offer.offer_id.orEmpty()
            }
        }

    companion object {
        fun newInstance(): SubscribeOfferFragment = SubscribeOfferFragment()
    }
}
