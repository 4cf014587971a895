/*
 * Shows coin packs in a two-column grid, lets the user pick one in a full-window popup that may
 * suggest the next larger pack, and runs the purchase and its server verification. Offers come
 * first from the AppDataManager cache and then from RepositoryNewNew, and store display prices and
 * pre-discount prices are merged into the CoinOffer objects in place. Tapping a pack sets
 * selectedOffer and opens the popup. The buy button builds paymentRequest, and onPayResult or
 * onActivityResult adds the receipt and sends it for verification. A verified purchase sets getWay
 * and refreshes settings, and the settings observer then animates the balance and logs the gain
 * once. EventBus delivers coupon choices and price-update strings between the registration in
 * onCreate and the removal in onDestroy.
 */
package com.lanravio.service.main

import android.animation.Animator
import android.app.Dialog
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.common.utils.AppContextHolder
import com.lanravio.common.utils.DeviceUtils
import com.lanravio.common.utils.EmailValidator
import com.lanravio.common.utils.LocaleUtils
import com.lanravio.common.utils.ScreenUtils
import com.lanravio.common.utils.SpUtils
import com.lanravio.common.utils.ToastUtils
import com.lanravio.service.AppDataManager
import com.lanravio.service.base.activity.BaseActivity
import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.data.bean.reponse.AppSettings
import com.lanravio.service.data.bean.reponse.CoinOffer
import com.lanravio.service.data.bean.request.PaymentRequest
import com.lanravio.service.data.viewmodel.AppSettingViewModel
import com.lanravio.service.entity.ChooseCouponEvent
import com.lanravio.service.main.adapter.CoinOfferAdapter
import com.lanravio.service.main.store.CouponUseActivity
import com.lanravio.service.utils.CoinAnimUtils
import com.lanravio.service.utils.CouponPaymentHelper
import com.lanravio.service.utils.ThreadHelper
import com.lanravio.service.utils.track.EventTracker
import com.lanravio.service.utils.track.TrackEvent
import com.lanravio.service.utils.track.TrackKeys
import com.lanravio.service.widget.NumberAnimTextView
import com.insight.ai.follow.analyzer.follower.app.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import org.apache.commons.lang3.StringUtils
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Collections
import com.lanravio.service.R as ServiceR

/**
 * Most fields are written by one flow and read by another: the offer popup writes selectedOffer,
 * selectedCouponId and paymentRequest, and the payment callbacks and coupon subscriber read them
 * later.
 */
class CoinBuyActivity : BaseActivity() {

    /**
     * Set to "cash_buy" only after the server accepts a purchase. The settings observer reads it
     * once to tag the coin-gain event and then resets it to empty, so later balance increases are
     * animated but not logged as purchases.
     */
    private var getWay = ""
    private var adapter: CoinOfferAdapter? = null
    /**
     * The offer popup currently or last shown. It is replaced each time showOfferDialog runs, and
     * the coupon subscriber and payment result handlers use it to find views or to dismiss it.
     */
    private var coinPopup: PopupWindow? = null
    /**
     * Holds the same CoinOffer objects as offers in a separate list sorted by effect ascending. It
     * is used only to find the next larger pack to suggest.
     */
    private var sortedOffers: ArrayList<CoinOffer>? = null
    /**
     * Either the cached list or the last accepted network result. The price passes change its
     * elements in place.
     */
    private var offers: List<CoinOffer>? = null
    /**
     * Next larger pack for the tapped one, or null when the tapped pack has the largest effect.
     * Recomputed on each dialog opening.
     */
    private var bonusOffer: CoinOffer? = null
    /**
     * The pack the buy button will purchase: the tapped pack, or bonusOffer once the upgrade area
     * is chosen.
     */
    private var selectedOffer: CoinOffer? = null
    /**
     * Coupon chosen for the open dialog, or null for none. showOfferDialog clears it on each
     * opening.
     */
    private var selectedCouponId: Int? = null
    private var settingViewModel: AppSettingViewModel? = null
    /**
     * Built on the first verification failure and reused afterwards.
     */
    private var promoPopup: PopupWindow? = null
    /**
     * Built when the buy button is clicked. onPayResult and onActivityResult add the receipt data
     * and signature before sending it, and do nothing while it is still null.
     */
    private var paymentRequest: PaymentRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a7)
        // EventBus throws when an already registered subscriber registers again, hence the guard.
        // The matching unregister is in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        sortedOffers = ArrayList()
        // initViews must run before loadCoinOffers because it creates the adapter. Without it, the
        // network callback's adapter?.setData would be skipped.
        initViews()
        loadCoinOffers()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // The back listener is set again on every resume. Each resume also sends a Buy_Coins page
        // view, including a return from CouponUseActivity.
        findViewById<ImageView>(ServiceR.id.back)?.setOnClickListener(View.OnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        })
        // Tracking errors are only printed, so a JSON or device-id failure doesn't stop the screen
        // from resuming.
        try{
            val json = JSONObject()
            json.put("country_zip_code",LocaleUtils.getCountryZipCode(resources))
            json.put("deviceId",DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
            json.put("page_url","Buy_Coins")
            EventTracker.Instance.getInstance().trackPageView(json)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Fetches the offer list. On success it caches the list in AppDataManager, merges local store
     * prices into each offer, hands the list to the adapter and rebuilds sortedOffers.
     */
    private fun loadCoinOffers() {
        RepositoryNewNew.getInstacne().getCoinBuyList(object : Observer<BaseBean<List<CoinOffer>>>() {
            override fun OnSuccess(coinsOfferListRespBaseBean: BaseBean<List<CoinOffer>>?) {
                // The loading view is hidden on every success callback, even when the response is
                // rejected below.
                findViewById<View>(ServiceR.id.common_loading)?.visibility = View.GONE
                // Only a code of 0 with a non-empty list is accepted. Any other response leaves
                // whatever the adapter already shows unchanged.
                if (coinsOfferListRespBaseBean != null
                        && coinsOfferListRespBaseBean.code == 0
                        && !coinsOfferListRespBaseBean.data.isNullOrEmpty()) {
                    // The fresh list goes into the AppDataManager cache that initViews reads on
                    // the next opening and that OnFail checks before showing a toast.
                    AppDataManager.getInstance().setCoinOffers(coinsOfferListRespBaseBean.data)
                    offers = coinsOfferListRespBaseBean.data
                    // First pass: display price strings from the in-app price map, matched by
                    // comparing offerIdForGP with the map key. Empty values are skipped, so an
                    // earlier price is kept.
                    if (AppDataManager.getInstance().getInAppPriceMap() != null
                            && AppDataManager.getInstance().getInAppPriceMap().isNotEmpty()) {
                        for (j in AppDataManager.getInstance().getInAppPriceMap()) {
                            if (offers != null) {
                                offers?.forEach{
                                    if (it != null && j != null && it.offerIdForGP == j.key) {
                                        if (!TextUtils.isEmpty(j.value)) {
                                            it.originalPrice = j.value
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Second pass: offers with a positive discount get oldPrice from the in-app
                    // store details with the same sku. Offers with no matching sku keep their
                    // current oldPrice.
                    if (AppDataManager.getInstance().getInAppSkuDetails() != null
                            && AppDataManager.getInstance().getInAppSkuDetails().isNotEmpty()) {
                        for (j in AppDataManager.getInstance().getInAppSkuDetails()) {
                            if (offers != null) {
                                offers?.forEach{
                                    if (it != null
                                            && it.discount > 0
                                            && j != null
                                            && it.offerIdForGP == j.sku) {
                                        if (j.priceAmountMicros > 0) {
                                            // price before the discount, from the store price in micros
                                            val price = j.priceAmountMicros / 1E6 * 100.0 / it.discount
                                            // Example: 4,990,000 micros with discount 50 gives
                                            // 4.99 * 100 / 50 = 9.98, shown as the currency symbol
                                            // followed by 9.98. The formula treats discount as the
                                            // percent actually paid, so 50 means half price.
                                            it.oldPrice = AppDataManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(price)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The third and fourth passes repeat the same matching with the subscription
                    // price map and details. They run after the in-app passes, so an offer matched
                    // in both keeps the subscription values.
                    if (AppDataManager.getInstance().getSubPriceMap() != null
                            && AppDataManager.getInstance().getSubPriceMap().isNotEmpty()) {
                        for (j in AppDataManager.getInstance().getSubPriceMap()) {
                            if (offers != null) {
                                offers?.forEach{
                                    if (it != null && j != null && it.offerIdForGP == j.key) {
                                        if (!TextUtils.isEmpty(j.value)) {
                                            it.originalPrice = j.value
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (AppDataManager.getInstance().getSubSkuDetails() != null
                            && AppDataManager.getInstance().getSubSkuDetails().isNotEmpty()) {
                        for (j in AppDataManager.getInstance().getSubSkuDetails()) {
                            if (offers != null) {
                                offers?.forEach{
                                    if (it != null
                                            && it.discount > 0
                                            && j != null
                                            && it.offerIdForGP == j.sku) {
                                        if (j.priceAmountMicros > 0) {
                                            // Same formula as the in-app pass. For example,
                                            // 9,990,000 micros with discount 80 gives about
                                            // 12.4875, formatted as 12.49.
                                            val price = j.priceAmountMicros / 1E6 * 100.0 / it.discount
                                            it.oldPrice = AppDataManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(price)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The adapter gets the list in server order; only sortedOffers is reordered.
                    adapter?.setData(offers)
                    // sortedOffers is cleared and refilled on each accepted response. Because it
                    // is a separate list, sorting it leaves offers in its original order.
                    if (sortedOffers == null || sortedOffers!!.isEmpty()) {
                        sortedOffers = ArrayList()
                    }
                    sortedOffers?.clear()
                    offers?.forEach {
                        sortedOffers?.add(it)
                    }
                    if (sortedOffers != null && sortedOffers!!.isNotEmpty()) {
                        // Ascending by effect; for example, effects 500, 100, 1000 become 100,
                        // 500, 1000.
                        Collections.sort(sortedOffers, Comparator<CoinOffer> { o1, o2 -> o1.effect - o2.effect })
                    }
                }
            }

            // On failure the loading view is hidden on the main thread. A toast appears only when
            // there is no cached list, so a failed refresh over cached offers is silent.
            override fun OnFail(errorMsg: String?) {
                ThreadHelper.ThreadPool.runOnMain {
                    findViewById<View>(ServiceR.id.common_loading)?.visibility = View.GONE
                }
                if (AppDataManager.getInstance().getCoinOffers() == null || AppDataManager.getInstance().getCoinOffers().isEmpty()) {
                    ToastUtils.showLong(getString(R.string.q0))
                }
            }

            override fun OnCompleted() {

            }

            override fun OnDisposable(disposable: Disposable?) {

            }
        })
    }

    /**
     * Builds the adapter and its tap handler, binds the settings observer that animates balance
     * changes, shows cached offers at once and attaches the two-column grid.
     */
    private fun initViews() {
        // Stays visible until loadCoinOffers reports success or failure.
        findViewById<View>(ServiceR.id.common_loading)?.visibility = View.VISIBLE
        adapter = CoinOfferAdapter(object : CoinOfferAdapter.OnOfferClickListener {
            // A tap logs a BUY_COINS event with the pack's fields and then opens the purchase
            // dialog for it. A null offer is logged and then ignored by showOfferDialog.
            override fun onOfferClick(offer: CoinOffer?) {
                try {
                    val json = JSONObject()
                    json.put(TrackKeys.typeKey, "BUTTON")
                    json.put(TrackKeys.nameKey,offer?.offer_id)
                    json.put(TrackKeys.actionKey, "BUY_COINS")
                    json.put("country_zip_code",LocaleUtils.getCountryZipCode(resources))
                    json.put("deviceId",DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
                    json.put("iap",offer?.iap)
                    json.put("discount",offer?.discount)
                    json.put("is_best_deal",offer?.is_best_deal)
                    json.put("effect",offer?.effect)
                    EventTracker.Instance.getInstance().track(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val map: MutableMap<String,String> = HashMap()
                val channel = if (!TextUtils.isEmpty(SpUtils.getString(this@CoinBuyActivity,"SP_GP_REFER",""))){
                    SpUtils.getString(this@CoinBuyActivity,"SP_GP_REFER","")
                }else{
                    DeviceUtils.getConfigValue(this@CoinBuyActivity, "UMENG_CHANNEL")
                }
                map["channel"] = channel
                map["amount"] = "${offer?.effect}"
                showOfferDialog(offer)
            }
        })
        // refreshAppSetting is called after a verified purchase, and the observer below compares
        // the user's new balance with the number currently shown.
        settingViewModel = ViewModelProviders.of(this).get(AppSettingViewModel::class.java)
        // Starting balance comes from the stored user. With no user, the text becomes "null",
        // which the observer counts as 0.
        findViewById<NumberAnimTextView>(ServiceR.id.tv_coin_count).text = (AppDataManager.getInstance().getUser()?.coins).toString()
        settingViewModel?.appSettings?.observe(this, androidx.lifecycle.Observer<AppSettings> {
            if (it != null) {
                // The shown text is the baseline. Empty or non-numeric text counts as 0, so "null"
                // makes the whole new balance count as added coins. StringUtils.isNumeric rejects
                // signs and decimal points, so "-5" also gives 0.
                val coin = if(!TextUtils.isEmpty(findViewById<NumberAnimTextView>(ServiceR.id.tv_coin_count).text.toString()) && StringUtils.isNumeric(findViewById<NumberAnimTextView>(ServiceR.id.tv_coin_count).text.toString())) (findViewById<NumberAnimTextView>(ServiceR.id.tv_coin_count).text.toString()).toInt() else 0
                val userInfo = it.user
                if (userInfo != null) {
                    val userCoin = userInfo.coins
                    // Example: shown 1200 and new balance 1750 gives addedCoins 550, which starts
                    // the animation. A result of 0 or a drop just writes the new balance.
                    val addedCoins = userCoin - coin
                    if (addedCoins > 0) {
                        // The purchase event is logged only when a verified purchase has set
                        // getWay. Income is parsed from iap after removing "$". An iap in any
                        // other format throws, and the whole event is skipped, although getWay is
                        // still reset.
                        if (!getWay.isEmpty()) {
                            try {
                                val json = JSONObject()
                                json.put("page_url_parameter", "title=cash_buy_coin")
                                json.put("page_url", "coin_buy")
                                json.put("get_way", getWay)
                                json.put("coin_count", addedCoins)
                                json.put("country_zip_code", LocaleUtils.getCountryZipCode(resources))
                                json.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
                                json.put("result", "GET_COIN_SUCCESS")
                                if (getWay == "cash_buy") {
                                    json.put("buy_result", "SUCCESS")
                                    // selectedOffer still holds the pack from the dialog that
                                    // started the purchase, since only showOfferDialog and the two
                                    // row handlers change it.
                                    val boughtOffer = selectedOffer
                                    if (boughtOffer != null) {
                                        val price = boughtOffer.iap?.replace("$", "")?.toDouble()
                                        json.put("income", price)
                                        json.put("buy_coin_count", boughtOffer.effect)
                                        json.put("offer_id", boughtOffer.offer_id)
                                    }
                                }
                                EventTracker.Instance.getInstance().track(TrackEvent.GET_COIN_SUCCESS, json)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            getWay = ""
                        }
                        // Listeners are cleared before one is added so repeated balance changes
                        // don't stack end handlers. The counter jumps to the new balance only when
                        // the animation ends.
                        findViewById<LottieAnimationView>(ServiceR.id.coin_animation).loop(false)
                        findViewById<LottieAnimationView>(ServiceR.id.coin_animation).playAnimation()
                        findViewById<LottieAnimationView>(ServiceR.id.coin_animation).removeAllAnimatorListeners()
                        findViewById<LottieAnimationView>(ServiceR.id.coin_animation)
                                .addAnimatorListener(object : Animator.AnimatorListener {
                                    override fun onAnimationRepeat(animation: Animator) {

                                    }

                                    override fun onAnimationEnd(animation: Animator) {
                                        findViewById<NumberAnimTextView>(ServiceR.id.tv_coin_count).text = userCoin.toString()
                                    }

                                    override fun onAnimationCancel(animation: Animator) {

                                    }

                                    override fun onAnimationStart(animation: Animator) {

                                    }

                                })
                        // The floating label, e.g. "+550", is filled before CoinAnimUtils animates
                        // it.
                        findViewById<TextView>(ServiceR.id.tv_added_coin).text = "+$addedCoins"
                        CoinAnimUtils.showAddedCoin(AppContextHolder.AppContext.getContext(), findViewById<TextView>(ServiceR.id.tv_added_coin))
                    }else{
                        findViewById<NumberAnimTextView>(ServiceR.id.tv_coin_count).text = userCoin.toString()
                    }
                }
            }
        })
        // Cached offers are shown before the network result arrives. offers and cachedOffers are the
        // same list, so prices filled in below also reach the adapter through initData(cachedOffers).
        val cachedOffers = AppDataManager.getInstance().getCoinOffers()
        if (cachedOffers != null) {
            offers = cachedOffers
            // For cached offers with no display price, the price stored under SP_COIN_OFFERS for
            // the same offer_id is copied in. Offers that already have one keep it. If several
            // stored entries match, the last non-blank one wins.
            val localList = SpUtils.getList(AppContextHolder.AppContext.getContext(), "SP_COIN_OFFERS", CoinOffer::class.java)
            if (localList != null && localList.isNotEmpty()) {
                offers?.forEach {
                    if (it.originalPrice.isNullOrBlank()) {
                        if (localList != null
                                && localList.isNotEmpty()) {
                            localList.forEach { i ->
                                if (it.offer_id == i.offer_id
                                        && !i.originalPrice.isNullOrBlank()) {
                                    it.originalPrice = i.originalPrice
                                }
                            }
                        }
                    }
                }
            }
            adapter?.initData(cachedOffers)
        }
        // The adapter is attached after initData, so the grid starts with the cached packs. The
        // layout is a two-column grid with fixed size.
        findViewById<RecyclerView>(ServiceR.id.rv_coins).adapter = adapter
        findViewById<RecyclerView>(ServiceR.id.rv_coins).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(ServiceR.id.rv_coins).setHasFixedSize(true)
    }

    /**
     * Opens the full-window purchase popup for a tapped pack. It fills the coin row, discount
     * badge and prices, offers the next larger pack as an upgrade when one exists, and wires the
     * coupon and buy buttons. Returns at once for a null offer.
     */
    private fun showOfferDialog(data: CoinOffer?) {
        if (data == null) {
            return
        }
        // Each opening starts with no coupon and with the tapped pack selected, so a coupon from
        // an earlier dialog is not reused.
        selectedCouponId = null
        selectedOffer = data
        val rootView = LayoutInflater.from(this).inflate(R.layout.hq, null)
        val rlCoinContainer = rootView.findViewById<LinearLayout>(R.id.iz)
        val haveTv = rootView.findViewById<TextView>(R.id.y0)
        val originTv = rootView.findViewById<TextView>(R.id.a0l)
        val close = rootView.findViewById<ImageView>(R.id.gi)
        val couponTv = rootView.findViewById<TextView>(R.id.y4)

        close.visibility = View.GONE
        rootView.findViewById<FrameLayout>(R.id.np).visibility = View.GONE
        val couponRl = rootView.findViewById<RelativeLayout>(R.id.hz)
        val couponTagIv = rootView.findViewById<ImageView>(R.id.hw)
        val couponTagTv = rootView.findViewById<TextView>(R.id.hy)
        val couponContentTv = rootView.findViewById<TextView>(R.id.i1)
        val couponAddTv = rootView.findViewById<TextView>(R.id.rt)
        val couponSubTv = rootView.findViewById<TextView>(R.id.rv)

        val couponSave = rootView.findViewById<TextView>(R.id.w8)

        couponAddTv.text = resources.getString(R.string.`as`)
        couponSubTv.visibility = View.VISIBLE
        couponSubTv.text = resources.getString(R.string.at)+"\n\n"+resources.getString(R.string.bo)

        val payPriceTv = rootView.findViewById<TextView>(R.id.z7)

        val couponClose = rootView.findViewById<ImageView>(R.id.qt)
        couponClose.visibility = View.GONE


        val tvSplit = rootView.findViewById<View>(R.id.c7)

        val currentOfferRl = rootView.findViewById<RelativeLayout>(R.id.c6)
        val currentOfferTv = rootView.findViewById<TextView>(R.id.ca)
        val currentDescTv = rootView.findViewById<TextView>(R.id.c4)
        val currentGoodTv = rootView.findViewById<TextView>(R.id.cb)
        val currentOfferResultTv = rootView.findViewById<TextView>(R.id.c3)

        val betterOfferLl = rootView.findViewById<LinearLayout>(R.id.c2)
        val vLine = rootView.findViewById<View>(R.id.to)

        val betterOfferRl = rootView.findViewById<LinearLayout>(R.id.by)
        val betterOfferTv = rootView.findViewById<TextView>(R.id.bw)
        val betterOfferIv = rootView.findViewById<ImageView>(R.id.f6)
        val betterDescTv = rootView.findViewById<TextView>(R.id.bx)
        val betterGoodTv = rootView.findViewById<TextView>(R.id.c0)
        val betterOfferResultTv = rootView.findViewById<TextView>(R.id.bz)

        val btnGp = rootView.findViewById<RelativeLayout>(R.id.eu)
        val gpTextTv = rootView.findViewById<TextView>(R.id.a8d)
        // The buy label prefers the store display price and falls back to the server iap string.
        // The two row handlers repeat this whenever the selection changes.
        if (selectedOffer != null) {
            if (selectedOffer?.originalPrice == null
                    || selectedOffer?.originalPrice!!.isEmpty()) {
                gpTextTv.text = selectedOffer?.iap
            }else{
                gpTextTv.text = selectedOffer?.originalPrice
            }
        }
        // the next larger offer by coin count is suggested as an upgrade
        bonusOffer = null
        if (sortedOffers != null
                && sortedOffers!!.isNotEmpty()) {
            for ((i,e) in sortedOffers!!.withIndex()) {
                // When several packs share an effect, the first one in sorted order is the match.
                // A tapped pack of the largest size gets no suggestion.
                if (e.effect == data.effect
                        && i + 1 < (sortedOffers?.size?:0)) {
                    bonusOffer = sortedOffers!![i+ 1]
                    break
                }
            }
        }
        // Without a larger pack, the upgrade rows are hidden and the dialog shows only the tapped
        // pack.
        if (bonusOffer != null) {
            betterOfferTv.text = "Coins"
            currentOfferTv.text = "Get more coins"
            currentGoodTv.text = " coins"
            var suggestedLevelBonus = 0
            var tappedLevelBonus = 0
            // Level bonus: level 2 adds 5% and level 3 or more adds 10% of each pack, truncated;
            // other levels add nothing. Example at level 3 with 500 tapped and 1000 suggested:
            // 1000 + 100 - 500 - 50 gives diff 550.
            if (AppDataManager.getInstance().getAppSettings()?.level == 2) {
                suggestedLevelBonus = ((bonusOffer?.effect ?: 0) * 0.05).toInt()
                tappedLevelBonus = (data.effect * 0.05).toInt()
            } else if ((AppDataManager.getInstance().getAppSettings()?.level
                            ?: 0) >= 3) {
                suggestedLevelBonus = ((bonusOffer?.effect ?: 0) * 0.1).toInt()
                tappedLevelBonus = (data.effect * 0.1).toInt()
            }
            val diff = (bonusOffer?.effect ?: 0) + suggestedLevelBonus - data.effect - tappedLevelBonus
            currentDescTv.text = diff.toString()

            betterDescTv.text = "+$diff"
            // For the suggested pack, discount 80 shows "20%off" and, when oldPrice is known, the
            // struck-through pre-discount price. A discount of 100 or more hides both.
            if ((bonusOffer?.discount?:0) < 100) {
                betterOfferResultTv?.visibility = View.VISIBLE
                betterOfferResultTv?.text = "${100-(bonusOffer?.discount?:0)}%off"

                if (bonusOffer?.oldPrice == null
                        || bonusOffer?.oldPrice!!.isEmpty()) {
                    couponSave?.visibility = View.GONE
                }else {
                    couponSave?.visibility = View.VISIBLE
                    couponSave?.text = "${bonusOffer?.oldPrice}"
                    couponSave.paintFlags = couponSave.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            } else {
                betterOfferResultTv.visibility = View.GONE
                couponSave?.visibility = View.GONE
            }
            // Both iap strings are parsed first, so if BigDecimal cannot parse either one, the
            // whole block is skipped, store path included, and both cost texts keep their inflated
            // values. Otherwise, the cost comes from store prices when both packs have in-app
            // details and the larger pack costs more, e.g. 9.99 - 4.99 shows the currency symbol
            // with 5.00. In all other cases it is the iap difference with a "$" prefix.
            try {
                val selectedPrice = BigDecimal(selectedOffer?.iap?.replace("$", ""))
                val bonusPrice = BigDecimal(bonusOffer?.iap?.replace("$", ""))

                if (AppDataManager.getInstance().getInAppSkuDetails() != null
                        && AppDataManager.getInstance().getInAppSkuDetails().isNotEmpty()) {
                    var cur = 0.0
                    var next = 0.0
                    AppDataManager.getInstance().getInAppSkuDetails()?.forEach {
                        // Because of the else-if, a sku matching both packs fills only cur. cur
                        // and next stay 0 when no detail matches, which leads to the iap fallback.
                        if (selectedOffer?.offerIdForGP == it?.sku) {
                            cur = it!!.priceAmountMicros.toDouble()/1000000
                        }else if (bonusOffer?.offerIdForGP == it?.sku){
                            next = it!!.priceAmountMicros.toDouble()/1000000
                        }
                    }
                    if (cur > 0 && next > 0 && next > cur) {
                        val currencySymbol = AppDataManager.getInstance().getCurrencySymbol()
                        val price = (next-cur)
                        val priceFormat = DecimalFormat("0.00")
                        betterGoodTv.text = "${currencySymbol}${priceFormat.format(price)}"
                        currentOfferResultTv.text = "Add for ${AppDataManager.getInstance().getCurrencySymbol()}${DecimalFormat("0.00").format(price)}"
                    } else {
                        betterGoodTv.text = "$${bonusPrice.subtract(selectedPrice)}"
                        currentOfferResultTv.text = "Add for $${bonusPrice.subtract(selectedPrice)}"
                    }
                }else {
                    betterGoodTv.text = "$${bonusPrice.subtract(selectedPrice)}"
                    currentOfferResultTv.text = "Add for $${bonusPrice.subtract(selectedPrice)}"
                }
            }catch (ex:Exception){
                ex.printStackTrace()
            }
            // Tapping the upgrade area selects bonusOffer through onBestOfferClick, while
            // betterOfferIv switches back to the tapped pack through onCurrentOfferClick.
            betterOfferLl?.setOnClickListener {
                onBestOfferClick(currentOfferRl,tvSplit,betterOfferRl,vLine,gpTextTv,it)
            }
            betterOfferIv?.setOnClickListener {
                onCurrentOfferClick(currentOfferRl,tvSplit,betterOfferRl,vLine,data,gpTextTv,it)
            }
            // A simulated click puts the dialog in the tapped-pack state: the current-offer row is
            // shown and selectedOffer is data. This also sends a BUY_COINS_CANCEL_BTN_CLICK event
            // on every opening that has a suggestion.
            betterOfferIv?.performClick()
        } else {
            tvSplit?.visibility = View.GONE
            currentOfferRl?.visibility = View.GONE
            vLine?.visibility = View.GONE
            betterOfferRl?.visibility = View.GONE
        }

        // MATCH_PARENT both ways, so the popup covers the whole window. The true flag makes it
        // focusable, which the coupon and keyboard settings rely on.
        coinPopup = PopupWindow(rootView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true)
        // Outside touches dismiss the popup. The empty BitmapDrawable is set because PopupWindow
        // needs a background for outside-touch dismissal on older platform versions.
        coinPopup!!.isOutsideTouchable = true
        // The popup resizes for the soft keyboard and accepts input-method focus.
        coinPopup!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        coinPopup!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        coinPopup!!.setBackgroundDrawable(BitmapDrawable())
        // The reward container is emptied so only one coin row is shown.
        rlCoinContainer.removeAllViews()
        val goldView = createRewardRow("Coin", selectedOffer?.effect?:0)
        rlCoinContainer.addView(goldView)

        // Badge for the tapped pack: discount 80 shows "20%off" plus the struck-through oldPrice
        // when known. A discount of 0, or 100 and above, hides both the badge and the old price.
        if (selectedOffer?.discount != 0 &&
                (100 - (selectedOffer?.discount ?: 0)) > 0) {
            haveTv.visibility = View.VISIBLE

            haveTv.text = "${100-(selectedOffer?.discount?:0)}%off"
            // The badge text is the same for every language, except that "ru" hides it. The
            // language defaults to "en" when none is stored.
            val language: String? = SpUtils.getString(AppContextHolder.AppContext.getContext(), "language", "en")
            if (!TextUtils.isEmpty(language)) {
                if (language == "pt" || language == "es" || language == "de" || language == "fr"){
                    haveTv.text = "${100-(selectedOffer?.discount?:0)}%off"
                }
                if (language == "ru"){
                    haveTv.visibility = View.GONE
                }
            }
            if (selectedOffer?.oldPrice == null
                    || selectedOffer?.oldPrice!!.isEmpty()) {
                couponTv.visibility = View.GONE
            }else {
                couponTv.visibility = View.VISIBLE
                couponTv.text = "${selectedOffer?.oldPrice}"
                couponTv.paintFlags = couponTv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        } else {
            haveTv.visibility = View.GONE
            couponTv.visibility = View.GONE
        }
        // Both price lines show the R.string.k1 text followed by the store display price when
        // known, otherwise by iap.
        if (!TextUtils.isEmpty(selectedOffer?.originalPrice)) {
            originTv.text = "${getString(R.string.k1)}  ${selectedOffer?.originalPrice}"
            payPriceTv.text = "${getString(R.string.k1)}  ${selectedOffer?.originalPrice}"
        }else {
            originTv.text = "${getString(R.string.k1)}  ${selectedOffer?.iap}"
            payPriceTv.text = "${getString(R.string.k1)}  ${selectedOffer?.iap}"
        }

        rootView.findViewById<View>(com.luck.picture.lib.R.id.back).setOnClickListener(View.OnClickListener {
            coinPopup!!.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        })

        // Opens CouponUseActivity for this pack and passes any coupon already chosen. The choice
        // comes back as a ChooseCouponEvent, which chooseCouponEvent applies while this popup is
        // showing.
        couponRl.setOnClickListener(View.OnClickListener {
            val useIntent = Intent(AppContextHolder.AppContext.getContext(), CouponUseActivity::class.java)
            useIntent.putExtra("offerId",selectedOffer?.offer_id)
            if (selectedCouponId != null) {
                useIntent.putExtra("couponId",selectedCouponId!!)
            }
            startActivity(useIntent)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        })
        btnGp.setOnClickListener(View.OnClickListener {
            // The request is built before checkout so that onPayResult can attach the receipt
            // to it. The offer used is whichever pack is selected at the time of the click, which
            // may be the suggested one.
            paymentRequest = PaymentRequest(DeviceUtils.getConfigValue(this, "PAY_ENV"), selectedOffer?.offer_id)
            // The coupon is copied in at click time. A coupon picked later reaches the request
            // through chooseCouponEvent.
            if (selectedCouponId != null) {
                paymentRequest?.setCouponId(selectedCouponId!!)
            }
            // onPayResult accepts a result only when its offerType extra equals this same
            // "OFFER_TYPE_COINS" string.
            startPurchase(selectedOffer?.offerIdForGP,"OFFER_TYPE_COINS",selectedOffer?.iap)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        })

        if (!coinPopup!!.isShowing) {
            // The popup is centered in the window, using the grid as its anchor view.
            coinPopup!!.showAtLocation(findViewById<RecyclerView>(ServiceR.id.rv_coins), Gravity.CENTER,0,0)
        }
    }

    /**
     * Selects the tapped pack: shows the current-offer row and separator, hides the upgrade row
     * and line, and updates the buy label. It then logs a cancel event on the background pool.
     */
    private fun onCurrentOfferClick(currentOfferRl:RelativeLayout
                                    ,tvSplit:View
                                    ,betterOfferRl:LinearLayout
                                    ,vLine:View
                                    ,data:CoinOffer?
                                    ,gpTextTv:TextView
                                    ,it:View) {
        currentOfferRl.visibility = View.VISIBLE
        tvSplit.visibility = View.VISIBLE
        betterOfferRl.visibility = View.GONE
        vLine.visibility = View.GONE
        selectedOffer = data

        if (selectedOffer != null) {
            if (selectedOffer?.originalPrice == null
                    || selectedOffer?.originalPrice!!.isEmpty()) {
                gpTextTv.text = selectedOffer?.iap
            }else{
                gpTextTv.text = selectedOffer?.originalPrice
            }
        }
        // The tracking block reads selectedOffer on the background thread. An iap of "$4.99" logs
        // income 4.99, and a non-numeric iap drops the event.
        ThreadHelper.ThreadPool.runOnBackground {
            try{
                val json = JSONObject()
                json.put(TrackKeys.typeKey,"BUTTON")
                json.put(TrackKeys.nameKey,selectedOffer?.offer_id)
                json.put(TrackKeys.actionKey,"BUY_COINS_CANCEL_BTN_CLICK")
                json.put("country_zip_code",LocaleUtils.getCountryZipCode(resources))
                json.put("deviceId",DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
                json.put("offerId",selectedOffer?.offer_id)
                json.put("discount",selectedOffer?.discount)
                if (!TextUtils.isEmpty(selectedOffer?.iap)){
                    json.put("income",selectedOffer?.iap?.replace("$","")?.toDouble())
                }
                EventTracker.Instance.getInstance().track(json)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    /**
     * Counterpart of onCurrentOfferClick: it selects bonusOffer, shows the upgrade row and line,
     * and logs BUY_COINS_ADD_BTN_CLICK, so the buy button then purchases the larger pack.
     */
    private fun onBestOfferClick(currentOfferRl:RelativeLayout
                                 ,tvSplit:View
                                 ,betterOfferRl:LinearLayout
                                 ,vLine:View
                                 ,gpTextTv:TextView
                                 ,view:View) {
        currentOfferRl.visibility = View.GONE
        tvSplit.visibility = View.GONE
        betterOfferRl.visibility = View.VISIBLE
        vLine.visibility = View.VISIBLE

        selectedOffer = bonusOffer

        if (selectedOffer != null) {
            if (selectedOffer?.originalPrice == null
                    || selectedOffer?.originalPrice!!.isEmpty()) {
                gpTextTv.text = selectedOffer?.iap
            }else{
                gpTextTv.text = selectedOffer?.originalPrice
            }
        }

        ThreadHelper.ThreadPool.runOnBackground {
            try{
                val json = JSONObject()
                json.put(TrackKeys.typeKey,"BUTTON")
                json.put(TrackKeys.nameKey,selectedOffer?.offer_id)
                json.put(TrackKeys.actionKey,"BUY_COINS_ADD_BTN_CLICK")
                json.put("country_zip_code",LocaleUtils.getCountryZipCode(resources))
                json.put("deviceId",DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
                json.put("offerId",selectedOffer?.offer_id)
                json.put("discount",selectedOffer?.discount)
                if (!TextUtils.isEmpty(selectedOffer?.iap)){
                    json.put("income",selectedOffer?.iap?.replace("$","")?.toDouble())
                }
                EventTracker.Instance.getInstance().track(json)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Builds one reward row with the label, "+value" and the level bonus. Example for 500 coins:
     * level 2 shows "+25", level 3 or more shows "+50", and other levels hide the bonus. The icon
     * and preview views are always hidden.
     */
    private fun createRewardRow(
            feature: String,
            value: Int
    ): View {
        val remainView = LayoutInflater.from(AppContextHolder.AppContext.getContext()).inflate(R.layout.g1, null, false)
        val llVipRemainRewardContainer = remainView.findViewById<LinearLayout>(R.id.v5)
        val cTxt = remainView.findViewById<TextView>(R.id.ix)
        val bonusTxt = remainView.findViewById<TextView>(R.id.iv)
        val levelbonusTxt = remainView.findViewById<TextView>(R.id.ac6)
        val iv = remainView.findViewById<ImageView>(R.id.iy)
        val previewTxt = remainView.findViewById<TextView>(R.id.iw)
        llVipRemainRewardContainer.setPadding(0, ScreenUtils.dp2px(10f), 0, 0)

        iv.visibility = View.GONE
        previewTxt.visibility = View.GONE

        cTxt.text = feature
        bonusTxt.text = "+$value"
        if (AppDataManager.getInstance().getAppSettings()?.level == 2) {
            levelbonusTxt.visibility = View.VISIBLE
            levelbonusTxt.text = "+${(value * 0.05).toInt()}"
        } else if ((AppDataManager.getInstance().getAppSettings()?.level?:0) >= 3) {
            levelbonusTxt.visibility = View.VISIBLE
            levelbonusTxt.text = "+${(value * 0.1).toInt()}"
        } else {
            levelbonusTxt.visibility = View.GONE
        }
        return remainView
    }

    /**
     * Shown after a failed verification. Confirming restores the background and reopens the
     * purchase dialog.
     */
    private fun showOfferPopup(offer: CoinOffer?) {
        // Built once and kept in promoPopup. Later calls only reset the dismiss listener and show
        // the popup again if it is hidden.
        if (promoPopup == null) {
            val promoView = LayoutInflater.from(this).inflate(R.layout.b0, null)
            promoPopup = PopupWindow(promoView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true)
            promoPopup!!.isOutsideTouchable = false
            promoPopup!!.isClippingEnabled = false
            promoView.setBackgroundDrawable(null)
            val tvConfirm = promoView.findViewById<View>(R.id.zu)
            tvConfirm.setOnClickListener {
                restoreBackground()
                promoPopup?.dismiss()
                showOfferDialog(offer)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
        // The dismiss listener is reset on every call, so restoreBackground runs however the popup
        // closes.
        promoPopup?.setOnDismissListener {
            restoreBackground()
        }
        promoPopup?.let {
            if (!it.isShowing) {
                // The keyboard is hidden first, then the popup is centered over the progress
                // layout.
                hideKeyboard()
                it.showAtLocation(findViewById<FrameLayout>(ServiceR.id.progressBarLayout), Gravity.CENTER, 0, 0)
            }
        }
    }

    /**
     * A non-cancelable, full-width dialog with wrapped height. Only the R.id.eh view closes it,
     * and any failure to dismiss or show is swallowed.
     */
    private fun showEmailBoundDialog(type: Int) {
        val dialog = Dialog(this)
        val window = dialog.window ?: return
        // Color 0 is transparent, so only the inflated layout is drawn.
        window.decorView.setBackgroundColor(0)
        val attributes = window.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = attributes
        val view = LayoutInflater.from(this).inflate(R.layout.hd, null) ?: return
        val headIv = view.findViewById<View>(R.id.ex) as SimpleDraweeView
        view.findViewById<View>(R.id.eh).setOnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        dialog.setCancelable(false)
        try {
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Asks for an email after a purchase. When ifBindEmail() is true, the bound dialog is shown
     * instead. The field is prefilled with the stored email only when AppDataManager allows it and
     * one is stored.
     */
    private fun showEmailBindDialogFor(type: Int) {
        if (ifBindEmail()) {
            showEmailBoundDialog(type)
            return
        }
        val dialog = Dialog(this)
        val window = dialog.window!!
        window.decorView.setBackgroundColor(0)
        val attributes = window.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = attributes
        val view = LayoutInflater.from(this).inflate(R.layout.b2, null)
        val headIv = view.findViewById<View>(R.id.ex) as SimpleDraweeView
        val emailEt = view.findViewById<View>(R.id.kh) as EditText
        val savedEmail = SpUtils.getString(this, "SP_USER_EMAIL", "")
        if (AppDataManager.getInstance().shouldFillEmail() && !TextUtils.isEmpty(savedEmail)) {
            emailEt.setText(savedEmail)
            emailEt.setSelection(emailEt.text.length, emailEt.text.length)
        }
        view.findViewById<View>(R.id.e_).setOnClickListener {
            // Rapid repeat taps are tracked but otherwise ignored.
            if (ScreenUtils.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            val emailStr = emailEt.text.toString()
            // A valid email that differs from the stored one is sent in the background. The dialog
            // closes for any valid email, even an unchanged one, while an empty or invalid entry
            // shows a toast and keeps it open.
            if (!TextUtils.isEmpty(emailStr) && EmailValidator.isValid(emailStr)) {
                if (emailStr != savedEmail) {
                    ThreadHelper.ThreadPool.runOnBackground {
                        bindEmail(emailStr)
                    }
                }
                dialog.dismiss()
            } else {
                ToastUtils.show(getString(R.string.dc))
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Nothing is shown once the activity is finishing.
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * Sends the email. On success it stores the email and a bound flag, then shows the success
     * dialog on the main thread. Failures are ignored without a message.
     */
    private fun bindEmail(emailStr: String) {
        RepositoryNewNew.getInstacne().bindEmail(object : Observer<BaseBean<String>>() {
            override fun OnSuccess(stringBaseBean: BaseBean<String>?) {
                SpUtils.put(this@CoinBuyActivity, "SP_USER_EMAIL", emailStr)
                SpUtils.put(this@CoinBuyActivity, "SP_IF_BIND_EMAIL", true)
                ThreadHelper.ThreadPool.runOnMain {
                    showBindEmailSuccessDialog()
                }
            }

            override fun OnCompleted() {

            }

            override fun OnDisposable(disposable: Disposable) {

            }

            override fun OnFail(errorMsg: String) {

            }
        }, emailStr)
    }

    /**
     * A full-screen, non-cancelable confirmation that closes only through the R.id.e_ view.
     */
    private fun showBindEmailSuccessDialog() {
        val dialog = Dialog(this)
        val window = dialog.window!!
        window.decorView.setBackgroundColor(0)
        val attributes = window.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = attributes
        val view = LayoutInflater.from(this).inflate(R.layout.ax, null)
        view.findViewById<View>(R.id.e_).setOnClickListener {
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dialog.setCancelable(false)
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * Handles a finished checkout on the main thread and closes the popup. For a coins result with
     * originalJson and signature extras, it attaches them to paymentRequest and sends it for
     * verification. The purchase is reported to CouponPaymentHelper as soon as that request is
     * started, without waiting for its answer.
     */
    override fun onPayResult(requestCode: Int, data: Intent?, price: String, orderId: String, offerId: String) {
        super.onPayResult(requestCode, data, price, orderId, offerId)
        ThreadHelper.ThreadPool.runOnMain {
            if (coinPopup != null && coinPopup!!.isShowing) {
                coinPopup!!.dismiss()
            }
            if (data != null && data.hasExtra("offerType") && !TextUtils.isEmpty(data.getStringExtra("offerType"))) {
                // A result that arrives before any buy click, with paymentRequest still null, is
                // ignored.
                if (paymentRequest != null
                        && (TextUtils.equals("OFFER_TYPE_COINS", data.getStringExtra("offerType")))) {
                    if (data.hasExtra("originalJson") && data.hasExtra("signature")) {
                        paymentRequest!!.setData(data.getStringExtra("originalJson"))
                        paymentRequest!!.setSignature(data.getStringExtra("signature"))
                        findViewById<FrameLayout>(ServiceR.id.progressBarLayout).visibility = View.VISIBLE
                        RepositoryNewNew.getInstacne().googlePayCallBack(object : Observer<BaseBean<String?>>() {
                            override fun OnSuccess(stringBaseBean: BaseBean<String?>?) {
                                // getWay is set before refreshAppSetting, so the settings observer
                                // logs this purchase when the balance rises. The coinChanged and
                                // buyViews strings notify other subscribers.
                                getWay = "cash_buy"
                                showEmailBindDialogFor(3)
                                settingViewModel?.refreshAppSetting()
                                EventBus.getDefault().post("coinChanged")
                                EventBus.getDefault().post("buyViews")
                            }

                            override fun OnFail(errorMsg: String) {
                                // A failed verification shows the confirm popup, which can reopen
                                // the dialog for the selected pack. OnCompleted hides the progress
                                // layout.
                                showOfferPopup(selectedOffer)
                            }

                            override fun OnCompleted() {
                                findViewById<FrameLayout>(ServiceR.id.progressBarLayout).visibility = View.GONE
                            }

                            override fun OnDisposable(disposable: Disposable) {

                            }
                        }, paymentRequest)
                        try{
                            // A price of "$4.99" is reported as 4.99. Any other format throws, and
                            // the error is only printed.
                            CouponPaymentHelper.reportPurchase(this@CoinBuyActivity,price.replace("$","").toDouble(),offerId,orderId)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }

                    }
                }
            }
        }

    }

    /**
     * Applies a chosen coupon on the main thread. It acts only for the "chooseCoupon" event with
     * couponInfo present, a selected pack and a showing popup, storing the coupon id and redrawing
     * the coupon row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chooseCouponEvent(wantUseEvent: ChooseCouponEvent?) {
        if (wantUseEvent == null) {
            return
        }
        if (selectedOffer == null ) {
            return
        }

        if ("chooseCoupon" == wantUseEvent.getEvent()) {
            val couponInfo = wantUseEvent.couponInfo?:return
            if (coinPopup != null && coinPopup!!.isShowing) {
                // paymentRequest exists only after a buy click, so the id is also kept in
                // selectedCouponId for the next click.
                if (paymentRequest != null) {
                    paymentRequest!!.setCouponId(couponInfo.getId())
                }
                selectedCouponId = couponInfo.getId()

                val couponIv = coinPopup?.contentView?.findViewById<ImageView>(R.id.hw)
                val couponTv = coinPopup?.contentView?.findViewById<TextView>(R.id.hy)
                val couponContent = coinPopup?.contentView?.findViewById<TextView>(R.id.i1)
                if (couponIv == null
                        || couponTv == null
                        || couponContent == null) {
                    return
                }
                couponContent.setTextColor(resources.getColor(R.color.c6))
                couponContent.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                // "pcs" shows the coupon value as is. "pct" shows that percent of the pack, e.g.
                // 20 on 500 coins gives "+100". Other types keep the earlier content text, still
                // bold and recolored.
                if (TextUtils.equals("pcs", couponInfo.getType())) {
                    couponContent.text = "+${couponInfo.getValue()}"
                }else if (TextUtils.equals("pct", couponInfo.getType())) {

                    val share = couponInfo.getValue().toDouble()/100

                    if (selectedOffer!!.effect > 0) {
                        couponContent.text = "+"+(selectedOffer!!.effect*share).toInt()
                    }
                }
                // Icon and label depend on the coupon offer type. Unknown types get their own icon
                // with the "Coin" label.
                when(couponInfo.getOfferType()) {
                    "coin" -> {
                        couponIv.setImageResource(R.drawable.fa)
                        couponTv.text = "Coin"
                    }
                    "follow" -> {
                        couponIv.setImageResource(R.drawable.fb)
                        couponTv.text = "Follow"
                    }
                    "like" -> {
                        couponIv.setImageResource(R.drawable.fd)
                        couponTv.text = "Like"
                    }
                    "view" -> {
                        couponIv.setImageResource(R.drawable.fe)
                        couponTv.text = "View"
                    }
                    else -> {
                        couponIv.setImageResource(R.drawable.fc)
                        couponTv.text = "Coin"
                    }
                }
            }
        }
    }

    /**
     * Handles three request and result code pairs. 1009 with 1010 shows the email dialog and
     * refreshes settings, 1009 with 1011 posts a failure string on EventBus, and 1014 with 0
     * verifies a receipt the same way onPayResult does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1009 && resultCode == 1010) {
            showEmailBindDialogFor(3)
            settingViewModel?.refreshAppSetting()
        }
        if (requestCode == 1009 && resultCode == 1011) {
            EventBus.getDefault().post("PayPalBuyFail")
        }
        // This path refreshes settings and shows the email dialog, but unlike onPayResult it
        // posts no EventBus events and logs no purchase.
        if (requestCode == 1014 && resultCode == 0) {
            // The popup is dismissed before the extras are checked, even when the receipt is
            // missing.
            coinPopup!!.dismiss()
            if (data!=null) {
                if (data.hasExtra("originalJson") && data.hasExtra("signature")) {
                    if (paymentRequest != null) {
                        paymentRequest!!.setData(data.getStringExtra("originalJson"))
                        paymentRequest!!.setSignature(data.getStringExtra("signature"))
                        findViewById<FrameLayout>(ServiceR.id.progressBarLayout).visibility = View.VISIBLE
                        RepositoryNewNew.getInstacne().googlePayCallBack(object : Observer<BaseBean<String?>>() {
                            override fun OnSuccess(stringBaseBean: BaseBean<String?>?) {
                                getWay = "cash_buy"
                                settingViewModel?.refreshAppSetting()
                                showEmailBindDialogFor(3)
                            }

                            override fun OnFail(errorMsg: String) {
                                showOfferPopup(selectedOffer)
                            }

                            override fun OnCompleted() {
                                findViewById<FrameLayout>(ServiceR.id.progressBarLayout).visibility = View.GONE
                            }

                            override fun OnDisposable(disposable: Disposable) {

                            }
                        }, paymentRequest)
                    }
                }
            }
        }
    }

    /**
     * Receives every String posted on EventBus, including "coinChanged" and "buyViews" from this
     * class, which match neither branch and are ignored. The two price-update strings rerun the
     * price passes over offers and redraw the grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun strEvent(event: String) {
        if (TextUtils.equals("InAppUpdatePrice",event)) {
            if (AppDataManager.getInstance().getInAppPriceMap() != null
                    && AppDataManager.getInstance().getInAppPriceMap().isNotEmpty()) {
                for (j in AppDataManager.getInstance().getInAppPriceMap()) {
                    if (!offers.isNullOrEmpty()) {
                        offers?.forEach {
                            if (it != null && j != null && it.offerIdForGP == j.key) {
                                if (!TextUtils.isEmpty(j.value)) {
                                    it.originalPrice = j.value
                                }
                            }
                        }
                    }
                }
                // The oldPrice pass sits inside the price-map check, so it runs only when the
                // in-app price map is non-empty. The subscription branch works the same way.
                if (AppDataManager.getInstance().getInAppSkuDetails() != null
                        && AppDataManager.getInstance().getInAppSkuDetails().isNotEmpty()) {
                    for (j in AppDataManager.getInstance().getInAppSkuDetails()) {
                        if (!offers.isNullOrEmpty()) {
                            offers?.forEach {
                                if (it != null
                                        && it.discount > 0
                                        && j != null
                                        && it.offerIdForGP == j.sku) {
                                    if (j.priceAmountMicros > 0) {
                                        val price = j.priceAmountMicros / 1E6 * 100.0 / it.discount
                                        it.oldPrice = AppDataManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(price)
                                    }
                                }
                            }
                        }
                    }
                }
                // The offers were changed in place, so only a redraw is requested.
                adapter?.notifyDataSetChanged()
            }
        }else if (TextUtils.equals("SubUpdatePrice",event)) {
            // SubUpdatePrice applies the subscription price map and details in the same two steps.
            if (AppDataManager.getInstance().getSubPriceMap() != null
                    && AppDataManager.getInstance().getSubPriceMap().isNotEmpty()) {
                for (j in AppDataManager.getInstance().getSubPriceMap()) {
                    if (!offers.isNullOrEmpty()) {
                        offers?.forEach {
                            if (it != null && j != null && it.offerIdForGP == j.key) {
                                if (!TextUtils.isEmpty(j.value)) {
                                    it.originalPrice = j.value
                                }
                            }
                        }
                    }
                }
                if (AppDataManager.getInstance().getSubSkuDetails() != null
                        && AppDataManager.getInstance().getSubSkuDetails().isNotEmpty()) {
                    for (j in AppDataManager.getInstance().getSubSkuDetails()) {
                        if (!offers.isNullOrEmpty()) {
                            offers?.forEach {
                                if (it != null
                                        && it.discount > 0
                                        && j != null
                                        && it.offerIdForGP == j.sku) {
                                    if (j.priceAmountMicros > 0) {
                                        val price = j.priceAmountMicros / 1E6 * 100.0 / it.discount
                                        it.oldPrice = AppDataManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(price)
                                    }
                                }
                            }
                        }
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        }

    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering to a destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
