/*
 * Supplies OfferListFragment with one row per entry of AppDataManager's viewOffers, each paired
 * with an OrderItem of buy type 0.
 */
package com.lanravio.service.main.post

import com.lanravio.service.AppDataManager
import com.lanravio.service.data.OrderItem

/**
 * The follower offers (buy type 0). The coin offer with an empty id is the free package.
 */
class FollowerOfferFragment : OfferListFragment() {

    override fun offerRows(): List<Pair<String, OrderItem>> =
        AppDataManager.getInstance().viewOffers.orEmpty().map { offer ->
            val free = offer.offer_id.isNullOrEmpty()
            val price = if (free) "Free" else if (offer.type == "iap") offer.iap else "${offer.coins} coins"
            "+${offer.follow} Followers   $price" to OrderItem().apply {
                isFree = free
                buyType = 0
                offerType = offer.type
                // A null id becomes "", so a free item always carries an empty offerId.
                offerId = offer.offer_id.orEmpty()
            }
        }

    companion object {
        fun newInstance(): FollowerOfferFragment = FollowerOfferFragment()
    }
}
