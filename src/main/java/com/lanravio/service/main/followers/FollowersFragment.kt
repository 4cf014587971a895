/*
 * Hosts a tab strip and pager of follower pages built from the offer configuration, shows a
 * one-time limited offer dialog, and reports the purchase flow that dialog starts. onViewCreated
 * builds one FollowerTabFragment and one title per configured offer service and binds them to the
 * pager and tab strip; jumpEvent later moves the pager when asked over EventBus. onResume shows
 * the offer dialog once, and its confirm button creates paymentRequest and starts a purchase.
 * onPayResult fills paymentRequest with the store's originalJson and signature and sends it
 * through requestGooglePayCallback, which retries once on failure. EventBus registration spans
 * onCreate to onDestroy, and each stage reports its outcome to EventTracker as a JSON object.
 */
package com.lanravio.service.main.followers

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.common.utils.AppContextHolder
import com.lanravio.common.utils.DeviceUtils
import com.lanravio.common.utils.LocaleUtils
import com.lanravio.common.utils.ToastUtils
import com.lanravio.service.AppDataManager
import com.lanravio.service.R
import com.lanravio.service.base.fragment.BaseFragment
import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.data.bean.request.PaymentRequest
import com.lanravio.service.entity.TabJumpEvent
import com.lanravio.service.utils.CouponPaymentHelper
import com.lanravio.service.utils.ThreadHelper
import com.lanravio.service.utils.track.EventTracker
import com.lanravio.service.utils.track.TrackEvent
import com.lanravio.service.utils.track.TrackKeys
import com.lanravio.service.widget.LimitOfferDialog
import com.lanravio.service.widget.flycotab.NewSlidingTabLayout
import com.insight.ai.follow.analyzer.follower.app.R as AppR
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

class FollowersFragment : BaseFragment() {
    /**
     * Parallel to titles: the page at index i is labelled by titles[i]. Both are refilled in
     * onViewCreated and read live by the pager adapter, so changing one without the other
     * misaligns tabs and pages.
     */
    val fragments = ArrayList<Fragment>()
    val titles = ArrayList<String>()
    private var pendingDialog = true//是否有待处理的弹窗
    /**
     * Kept so onDestroy can dismiss a dialog still on screen; stays null when no offer dialog was
     * shown.
     */
    private var limitOfferDialog: LimitOfferDialog? = null
    companion object Factory {
        /**
         * 创建FollowersFragment
         */
        @JvmStatic
        fun create(): FollowersFragment {
            return FollowersFragment()
        }
    }

    override fun onPayResult(
        requestCode: Int,
        data: Intent?,
        priceValue: String,
        orderId: String,
        offerId: String
    ) {
        // Calls the base handler first, then does the rest through ThreadHelper's background
        // runner. Nothing more happens unless the result Intent carries both originalJson and
        // signature and a paymentRequest was created by the offer dialog's confirm button.
        super.onPayResult(requestCode, data, priceValue, orderId, offerId)
        ThreadHelper.ThreadPool.runOnBackground {
            if (data != null){
                if (data.hasExtra("originalJson") && data.hasExtra("signature")){
                    //校验成功后再发请求
                    if (paymentRequest != null){
                        paymentRequest?.setData(
                            data.getStringExtra(
                                "originalJson"
                            )
                        )
                        paymentRequest?.setSignature(
                            data.getStringExtra(
                                "signature"
                            )
                        )
                        // Reset before the first server call so OnFail in requestGooglePayCallback
                        // gets exactly one retry for this purchase, even if an earlier purchase
                        // already used its retry.
                        retryCount = 0
                        requestGooglePayCallback()
                        //上报一下
                        try {
                            CouponPaymentHelper.reportPurchase(
                                context,
                                priceValue.replace("$", "").toDouble(),
                                offerId,
                                orderId
                            )
                        } catch (e: Exception){
                            e.printStackTrace()
                        }
                        // Tracked right after requestGooglePayCallback is called, independent of
                        // the server's answer, which the Observer tracks separately. The offer id
                        // comes from the current discount dialog config, not from paymentRequest.
                        try {
                            val json = JSONObject()
                            json.put(
                                "country_zip_code",
                                LocaleUtils.getCountryZipCode(
                                    resources
                                )
                            )
                            json.put(
                                "deviceId",
                                DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext())
                            )
                            json.put(
                                "offerId",
                                AppDataManager.getInstance().getOfferTabs()?.discountDialog?.offerId
                            )
                            json.put("pay_result", "GOOGLE_PAY_LIMIT_SUCCESS")
                            EventTracker.Instance.getInstance().track(
                                TrackEvent.GOOGLE_PAY_STATUS,
                                json
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestGooglePayCallback() {
        // Sends paymentRequest as it stands at each call, so callers must have set its data and
        // signature first. Success and final failure are each tracked once; OnDisposable and
        // OnCompleted do nothing.
        RepositoryNewNew.getInstacne().googlePayCallBack(object : Observer<BaseBean<String?>>() {
            // Tracks BUY_SUCCESS whatever the bean holds, since the response body is not checked.
            // This event uses the key offer_id where the others use offerId.
            override fun OnSuccess(bean: BaseBean<String?>?) {
                //购买成功上报下
                try {
                    val json = JSONObject()
                    json.put(
                        "country_zip_code",
                        LocaleUtils.getCountryZipCode(
                            resources
                        )
                    )
                    json.put(
                        "deviceId",
                        DeviceUtils.getDeviceId(
                            AppContextHolder.AppContext.getContext()
                        )
                    )
                    json.put(
                        "offer_id",
                        AppDataManager.getInstance().getOfferTabs()?.discountDialog
                            ?.offerId
                    )
                    json.put("buy_result", "SUCCESS")
                    EventTracker.Instance.getInstance()
                        .track(TrackEvent.BUY_SUCCESS, json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun OnFail(errorMsg: String) {
                // One retry only: with retryCount reset to 0 by onPayResult, the first failure
                // sets it to 1 and resends; a second failure takes the else branch and reports
                // BUY_BANNER_LIMIT_FAIL with the error message.
                if (retryCount < 1) {
                    retryCount += 1
                    requestGooglePayCallback()
                } else {
                    try {
                        val json = JSONObject()
                        json.put(
                            "country_zip_code",
                            LocaleUtils.getCountryZipCode(
                                resources
                            )
                        )
                        json.put(
                            "deviceId",
                            DeviceUtils.getDeviceId(
                                AppContextHolder.AppContext.getContext()
                            )
                        )
                        json.put(
                            "offerId",
                            AppDataManager.getInstance().getOfferTabs()?.discountDialog
                                ?.offerId
                        )
                        json.put("fail_msg", errorMsg)
                        json.put("buy_result", "BUY_BANNER_LIMIT_FAIL")
                        EventTracker.Instance.getInstance().track(
                            TrackEvent.BUY_STATUS,
                            json
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun OnDisposable(d: Disposable) {}
            override fun OnCompleted() {}
        }, paymentRequest)
    }

    /**
     * Created by the offer dialog's confirm listener and completed by onPayResult; it stays set
     * after use, so a later pay result reuses the same object.
     */
    var paymentRequest: PaymentRequest? = null
    /**
     * Failure count for the current server callback, read and bumped by OnFail.
     */
    private var retryCount = 0

    @Subscribe
    fun event(event: String) {
        // Receives plain string events over EventBus; only the two purchase tags below are acted
        // on and any other string is ignored. Both just report a GOOGLE_PAY_STATUS result through
        // ThreadHelper's main runner.
        if (event == "purchase_cancelled_fragment") {
            ThreadHelper.ThreadPool.runOnMain {
                try {
                    val json = JSONObject()
                    json.put(
                        "country_zip_code",
                        LocaleUtils.getCountryZipCode(
                            resources
                        )
                    )
                    json.put(
                        "deviceId",
                        DeviceUtils.getDeviceId(
                            AppContextHolder.AppContext.getContext()
                        )
                    )
                    json.put(
                        "offerId",
                        AppDataManager.getInstance().getOfferTabs()?.discountDialog
                            ?.offerId
                    )
                    json.put("pay_result", "GOOGLE_PAY_LIMIT_CANCELLED")
                    EventTracker.Instance.getInstance().track(
                        TrackEvent.GOOGLE_PAY_STATUS,
                        json
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } else if (event == "purchase_item_unavailable_fragment") {
            ThreadHelper.ThreadPool.runOnMain {
                try {
                    val json = JSONObject()
                    json.put(
                        "country_zip_code",
                        LocaleUtils.getCountryZipCode(
                            resources
                        )
                    )
                    json.put(
                        "deviceId",
                        DeviceUtils.getDeviceId(
                            AppContextHolder.AppContext.getContext()
                        )
                    )
                    json.put(
                        "offerId",
                        AppDataManager.getInstance().getOfferTabs()?.discountDialog
                            ?.offerId
                    )
                    json.put("pay_result", "GOOGLE_PAY_LIMIT_ITEM_UNAVAILABLE")
                    EventTracker.Instance.getInstance().track(
                        TrackEvent.GOOGLE_PAY_STATUS,
                        json
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    @Subscribe
    fun jumpEvent(jumpEvent: TabJumpEvent) {
        // Returns quietly when the fragment has no view yet or its view is destroyed, since
        // registration lasts from onCreate to onDestroy and events can arrive in between.
        val followersVp =
            view?.findViewById<ViewPager>(R.id.followers_vp) ?: return
        val adapter = followersVp.adapter
        var count = 0
        if (adapter == null) {
            count = 0
        } else {
            count = adapter.count
        }
        // An unset or empty adapter means the pages were never built (see onViewCreated), so there
        // is nothing to select.
        if (count == 0) {
            return
        }
        val tabIndex = jumpEvent.tabIndex
        var realIndex = 0
        // Out-of-range indexes fall back to the first page: with 3 pages, tabIndex 5 gives 0,
        // tabIndex -2 gives 0, and tabIndex 1 stays 1.
        realIndex = if (tabIndex >= count) {
            0
        } else {
            tabIndex
        }
        if (realIndex < 0) {
            realIndex = 0
        }
        view?.findViewById<ViewPager>(R.id.followers_vp)?.setCurrentItem(realIndex)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here rather than with the view so events reach the fragment for its whole
        // lifetime; onDestroy unregisters to match.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        limitOfferDialog?.dismiss()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(AppR.layout.c5, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (pendingDialog) {
            // Cleared before the config check, so the dialog is tried only on this instance's
            // first resume; if no discount dialog is configured then, none is shown on later
            // resumes either.
            pendingDialog = false
            val discountDialog = AppDataManager.getInstance().getOfferTabs()?.discountDialog
            // Skips the dialog when there is no activity or it is finishing, so no dialog is
            // created against a closing activity.
            if (discountDialog != null && activity != null && !activity!!.isFinishing) {
                val limitDialog = LimitOfferDialog(context)
                limitDialog.setup()
                limitDialog.setCancelable(true)
                limitDialog.setData(
                    discountDialog.buyCount.toString(), discountDialog.title,
                    discountDialog.price, discountDialog.discount
                )
                // The listener captures this discountDialog, so the purchase uses the offer as it
                // was configured when the dialog was shown.
                limitDialog.setOnConfirmListener {
                    // Created before the purchase starts so that onPayResult can attach the
                    // store data to it. It is set even when no purchase follows.
                    paymentRequest = PaymentRequest(
                        "live",
                        discountDialog.offerId
                    )
                    // A purchase and its click report happen only when a store product id is
                    // configured; otherwise confirming just sets paymentRequest.
                    if (!discountDialog.offerIdForGP.isNullOrEmpty()){
                        //发起购买
                        startPurchase(
                            discountDialog.offerIdForGP, "OFFER_TYPE_FOLLOWER_LIKE",
                            discountDialog.price
                        )
                        // The click is reported after startPurchase is called, posted through
                        // ThreadHelper's main runner, with page_url fixed to followers_page.
                        ThreadHelper.ThreadPool.runOnMain {
                            try {
                                val json = JSONObject()
                                json.put(TrackKeys.typeKey, "BUTTON")
                                json.put(
                                    TrackKeys.nameKey,
                                    discountDialog.offerId
                                )
                                json.put(
                                    TrackKeys.actionKey,
                                    "LIMIT_DIALOG_BTN_CLICK"
                                )
                                json.put(
                                    "country_zip_code",
                                    LocaleUtils.getCountryZipCode(
                                        resources
                                    )
                                )
                                json.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
                                json.put(
                                    "offerId",
                                    discountDialog.offerId
                                )
                                json.put(
                                    "discount",
                                    discountDialog.discount
                                )
                                json.put("page_url", "followers_page")
                                EventTracker.Instance.getInstance()
                                    .trackClick(json)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                limitDialog.show()
                limitOfferDialog = limitDialog
            }
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lists are fields of the fragment and outlive its view, so they are cleared each
        // time the view is rebuilt; otherwise the tabs would be appended after the earlier ones.
        titles.clear()
        fragments.clear()
        val offerTabs = AppDataManager.getInstance().getOfferTabs()
        //此处是响应配置中的值
        if (offerTabs != null && offerTabs.offerServices != null && offerTabs.offerServices.size > 0){
            val offerServices = offerTabs.offerServices
            // One title and one page per offer service, in config order; each page is created with
            // its position index.
            for ((index, offerService) in offerServices.withIndex()) {
                titles.add(offerService.firstTabName)
                val create = FollowerTabFragment.newInstance("", "", index)
                fragments.add(create)
            }
        }
        // With no offer services the pager gets no adapter and a message is shown; jumpEvent then
        // finds no adapter and does nothing.
        if (titles.isEmpty() || fragments.isEmpty()){
            ToastUtils.show(resources.getString(AppR.string.nd))
            return
        }
        //设置adapter
        val followersVp = this.view?.findViewById<ViewPager>(R.id.followers_vp)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed and the
        // others stop at STARTED. Pages come from the fragments list, so its order sets page
        // order.
        followersVp?.adapter = object : FragmentPagerAdapter(
            childFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(i: Int): Fragment {
                return fragments[i]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        // The tab strip gets the titles as an array in the same order as fragments, so tab i
        // labels page i.
        this.view?.findViewById<NewSlidingTabLayout>(R.id.followers_tab)
            ?.setViewPager(
                this.view?.findViewById(R.id.followers_vp),
                titles.toTypedArray()
            )
        // Opens on the default page index from the offer config.
        this.view?.findViewById<ViewPager>(R.id.followers_vp)
            ?.setCurrentItem(AppDataManager.getInstance().getOfferTabs()?.defaultIndex!!)
        this.view?.findViewById<NewSlidingTabLayout>(R.id.followers_tab)
            ?.notifyDataSetChanged()
        this.view?.findViewById<NewSlidingTabLayout>(R.id.followers_tab)
            ?.setCurrentTabUpdate(0)
    }
}
