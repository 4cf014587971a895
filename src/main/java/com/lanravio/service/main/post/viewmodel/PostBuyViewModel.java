package com.lanravio.service.main.post.viewmodel;

import androidx.lifecycle.ViewModel;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.request.BuyViewRequest;

/**
 * Orders of the post pages that the server settles without the store: buying an offer with coins
 * and claiming the free package.
 */
public class PostBuyViewModel extends ViewModel {

    /**
     * Claims the free package for {@code media}.
     *
     * @param platform the service, "tiktok_app" or "instagram_follow"
     * @param category the category, for example "TikTok_Popular"
     */
    public void claimFreeOffer(Observer<BaseBean<String>> observer, String platform, String category,
                               FeedTask.Media media, String userId) {
        RepositoryNewNew.getInstacne().claimFreeOffer(observer,
                new BuyViewRequest(null, platform, category, media, ""), userId);
    }

    /**
     * Buys offer {@code offerId} for {@code media} with coins; the server checks and debits the
     * balance.
     *
     * @param platform the service, for example "tiktok_app" or "tiktok_like"
     * @param couponId the coupon to apply, or null
     */
    public void buyWithCoins(Observer<BaseBean<String>> observer, String offerId, String platform, String category,
                             FeedTask.Media media, String userId, Integer couponId) {
        RepositoryNewNew.getInstacne().buyWithCoins(observer,
                new BuyViewRequest(offerId, platform, category, media, ""), userId, couponId);
    }
}
