/*
 * Shows a purchase page with a looping intro banner and up to three VIP offers read from
 * AppDataManager, lets the user pick one, and starts an in-app purchase for it. Tapping a row
 * restyles all three rows and stores the pick in selectedOffer. The buy button then builds
 * paymentRequest from that pick and calls startPurchase. When onPayResult brings back purchase
 * data and a signature, they are copied into paymentRequest and sent for verification, which is
 * retried once on failure. A verified purchase shows a success dialog whose button reloads app
 * settings and opens MainActivity; a second failed verification shows a failure popup instead.
 */
package com.lanravio.service.review

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.lanravio.common.utils.AppContextHolder
import com.lanravio.common.utils.DeviceUtils
import com.lanravio.common.utils.LocaleUtils
import com.lanravio.common.utils.ScreenUtils
import com.lanravio.common.utils.SpUtils
import com.lanravio.common.utils.ToastUtils
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.service.R
import com.lanravio.service.AppDataManager
import com.lanravio.service.base.activity.BaseActivity
import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.data.bean.reponse.AppSettings
import com.lanravio.service.data.bean.reponse.ReviewVipOffer
import com.lanravio.service.data.bean.request.BuyViewRequest
import com.lanravio.service.data.bean.request.PaymentRequest
import com.lanravio.service.entity.ChangeCoinEvent
import com.lanravio.service.utils.CouponPaymentHelper
import com.lanravio.service.utils.ThreadHelper
import com.lanravio.service.utils.track.EventTracker
import com.lanravio.service.utils.track.TrackEvent
import com.lanravio.service.utils.track.TrackKeys
import com.lanravio.service.main.MainActivity
import com.lanravio.service.widget.MyIndicator
import com.insight.ai.follow.analyzer.follower.app.R as AppR
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * selectedOffer and paymentRequest are shared between the click handlers set up in onCreate and
 * the payment callbacks, so a buy tap must happen before onPayResult can verify anything.
 */
class ReviewVipActivity : BaseActivity() {
    /**
     * Created in onCreate with the fixed image list below, so the banner uses one adapter for the
     * life of the page.
     */
    private var bannerAdapter: MyBannerAdapter ?= null
    /**
     * Null until a row is tapped. The preselection at the end of onCreate sets it to offer2, which
     * is itself null when fewer than two offers exist, and the buy button ignores taps while it is
     * null.
     */
    var selectedOffer: ReviewVipOffer ?= null
    /**
     * Filled by position from the shared offer list: indexes 0, 1 and 2 go to offer1, offer2 and
     * offer3. A list of one offer leaves offer2 and offer3 null, and entries after the third are
     * never shown.
     */
    var offer1: ReviewVipOffer ?= null
    var offer2: ReviewVipOffer ?= null
    var offer3: ReviewVipOffer ?= null

    /**
     * One drawable per banner page; the adapter pairs each one with the title and description at
     * the same position.
     */
    private val bannerImages = listOf(
        AppR.drawable.vip_intro1,
        AppR.drawable.vip_intro2,
        AppR.drawable.vip_intro3,
        AppR.drawable.vip_intro4,
        AppR.drawable.vip_intro5,
        AppR.drawable.vip_intro6,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBar(false, "#00000000")
        setContentView(AppR.layout.activity_review_vip)

        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener {
            finish()
        }

        bannerAdapter = MyBannerAdapter(this, bannerImages)
        // The banner is looked up twice: the adapter is set first, then the lifecycle observer,
        // auto looping and the custom indicator are chained on the second lookup.
        findViewById<Banner<Int, MyBannerAdapter>>(R.id.vip_intro_banner)?.setAdapter(bannerAdapter)
        findViewById<Banner<Int, MyBannerAdapter>>(R.id.vip_intro_banner)?.addBannerLifecycleObserver(this)?.isAutoLoop(true)?.setIndicator(MyIndicator(this))

        // A null result leaves all three offers null, so no row gets text and the buy button never
        // proceeds.
        val offers = AppDataManager.getInstance().getReviewVipOffers()

        if (offers != null) {
            if (offers.isNotEmpty()) {
                offer1 = offers[0]
            }
            if (offers.size > 1) {
                offer2 = offers[1]
            }
            if (offers.size > 2) {
                offer3 = offers[2]
            }
        }

        offer1?.let {
            // The badge shows the remainder of 100, so a discount of 30 displays "70%". The
            // monthly price is shown as given with "/mo" appended, so "$4.99" becomes "$4.99/mo".
            findViewById<TextView>(R.id.discount1)?.text = (100 - it.discount).toString() + "%"
            findViewById<TextView>(R.id.time1)?.text = it.month.toString()
            findViewById<TextView>(R.id.price1_mo)?.text = it.everyMonthPrice + "/mo"
            findViewById<TextView>(R.id.price1)?.text = it.iap
        }

        offer2?.let {
            findViewById<TextView>(R.id.discount2)?.text = (100 - it.discount).toString() + "%"
            findViewById<TextView>(R.id.time2)?.text = it.month.toString()
            findViewById<TextView>(R.id.price2_mo)?.text = it.everyMonthPrice + "/mo"
            findViewById<TextView>(R.id.price2)?.text = it.iap
        }

        offer3?.let {
            findViewById<TextView>(R.id.discount3)?.text = (100 - it.discount).toString() + "%"
            findViewById<TextView>(R.id.time3)?.text = it.month.toString()
            findViewById<TextView>(R.id.price3_mo)?.text = it.everyMonthPrice + "/mo"
            findViewById<TextView>(R.id.price3)?.text = it.iap
        }

        // Each row handler paints its own row's background, prices, month count, label and
        // discount badge with the selected resources and the other two rows with the unselected
        // ones, so exactly one row looks selected, whatever the previous pick was.
        findViewById<RelativeLayout>(R.id.vip1_layout)?.setOnClickListener {
            findViewById<LinearLayout>(R.id.l1)?.setBackgroundResource(AppR.drawable.vip_item_selected_bg)
            findViewById<LinearLayout>(R.id.l2)?.setBackgroundResource(AppR.drawable.vip_item_bg)
            findViewById<LinearLayout>(R.id.l3)?.setBackgroundResource(AppR.drawable.vip_item_bg)

            findViewById<TextView>(R.id.price1)?.setTextColor(resources.getColor(AppR.color.vip_selected))
            findViewById<TextView>(R.id.price2)?.setTextColor(resources.getColor(AppR.color.vip_text_unselected))
            findViewById<TextView>(R.id.price3)?.setTextColor(resources.getColor(AppR.color.vip_text_unselected))
            findViewById<TextView>(R.id.price1_mo)?.setTextColor(resources.getColor(AppR.color.vip_selected))
            findViewById<TextView>(R.id.price2_mo)?.setTextColor(resources.getColor(AppR.color.vip_subtext_unselected))
            findViewById<TextView>(R.id.price3_mo)?.setTextColor(resources.getColor(AppR.color.vip_subtext_unselected))
            findViewById<TextView>(R.id.time1)?.setTextColor(resources.getColor(AppR.color.vip_selected))
            findViewById<TextView>(R.id.time2)?.setTextColor(resources.getColor(AppR.color.vip_subtext_unselected))
            findViewById<TextView>(R.id.time3)?.setTextColor(resources.getColor(AppR.color.vip_subtext_unselected))

            findViewById<TextView>(R.id.time1_label)?.setTextColor(resources.getColor(AppR.color.vip_selected))
            findViewById<TextView>(R.id.time2_label)?.setTextColor(resources.getColor(AppR.color.vip_text_unselected))
            findViewById<TextView>(R.id.time3_label)?.setTextColor(resources.getColor(AppR.color.vip_text_unselected))

            findViewById<TextView>(R.id.discount1)?.setBackgroundResource(AppR.drawable.vip_item_free_off)
            findViewById<TextView>(R.id.discount2)?.setBackgroundResource(AppR.drawable.vip_item_other_off)
            findViewById<TextView>(R.id.discount3)?.setBackgroundResource(AppR.drawable.vip_item_other_off)
            findViewById<TextView>(R.id.discount1)?.setTextColor(resources.getColor(AppR.color.vip_discount_selected))
            findViewById<TextView>(R.id.discount2)?.setTextColor(resources.getColor(AppR.color.vip_discount_unselected))
            findViewById<TextView>(R.id.discount3)?.setTextColor(resources.getColor(AppR.color.vip_discount_unselected))

            // The selection is stored after restyling and before updateSubDescription, which reads
            // it, so these two steps must stay in this order.
            selectedOffer = offer1

            updateSubDescription()
        }

        // Same pattern as the first row, with row two highlighted.
        findViewById<RelativeLayout>(R.id.vip2_layout)?.setOnClickListener {
            findViewById<LinearLayout>(R.id.l1)?.setBackgroundResource(AppR.drawable.vip_item_bg)
            findViewById<LinearLayout>(R.id.l2)?.setBackgroundResource(AppR.drawable.vip_item_selected_bg)
            findViewById<LinearLayout>(R.id.l3)?.setBackgroundResource(AppR.drawable.vip_item_bg)

            findViewById<TextView>(R.id.price1)?.setTextColor(resources.getColor(AppR.color.vip_text_unselected))
            findViewById<TextView>(R.id.price2)?.setTextColor(resources.getColor(AppR.color.vip_selected))
            findViewById<TextView>(R.id.price3)?.setTextColor(resources.getColor(AppR.color.vip_text_unselected))
            findViewById<TextView>(R.id.price1_mo)?.setTextColor(resources.getColor(AppR.color.vip_subtext_unselected))
            findViewById<TextView>(R.id.price2_mo)?.setTextColor(resources.getColor(AppR.color.vip_selected))
            findViewById<TextView>(R.id.price3_mo)?.setTextColor(resources.getColor(AppR.color.vip_subtext_unselected))
            findViewById<TextView>(R.id.time1)?.setTextColor(resources.getColor(AppR.color.vip_subtext_unselected))
            findViewById<TextView>(R.id.time2)?.setTextColor(resources.getColor(AppR.color.vip_selected))
            findViewById<TextView>(R.id.time3)?.setTextColor(resources.getColor(AppR.color.vip_subtext_unselected))

            findViewById<TextView>(R.id.time1_label)?.setTextColor(resources.getColor(AppR.color.vip_text_unselected))
            findViewById<TextView>(R.id.time2_label)?.setTextColor(resources.getColor(AppR.color.vip_selected))
            findViewById<TextView>(R.id.time3_label)?.setTextColor(resources.getColor(AppR.color.vip_text_unselected))

            findViewById<TextView>(R.id.discount1)?.setBackgroundResource(AppR.drawable.vip_item_other_off)
            findViewById<TextView>(R.id.discount2)?.setBackgroundResource(AppR.drawable.vip_item_free_off)
            findViewById<TextView>(R.id.discount3)?.setBackgroundResource(AppR.drawable.vip_item_other_off)
            findViewById<TextView>(R.id.discount1)?.setTextColor(resources.getColor(AppR.color.vip_discount_unselected))
            findViewById<TextView>(R.id.discount2)?.setTextColor(resources.getColor(AppR.color.vip_discount_selected))
            findViewById<TextView>(R.id.discount3)?.setTextColor(resources.getColor(AppR.color.vip_discount_unselected))

            selectedOffer = offer2

            updateSubDescription()
        }

        // Same pattern as the first row, with row three highlighted.
        findViewById<RelativeLayout>(R.id.vip3_layout)?.setOnClickListener {
            findViewById<LinearLayout>(R.id.l1)?.setBackgroundResource(AppR.drawable.vip_item_bg)
            findViewById<LinearLayout>(R.id.l2)?.setBackgroundResource(AppR.drawable.vip_item_bg)
            findViewById<LinearLayout>(R.id.l3)?.setBackgroundResource(AppR.drawable.vip_item_selected_bg)

            findViewById<TextView>(R.id.price1)?.setTextColor(resources.getColor(AppR.color.vip_text_unselected))
            findViewById<TextView>(R.id.price2)?.setTextColor(resources.getColor(AppR.color.vip_text_unselected))
            findViewById<TextView>(R.id.price3)?.setTextColor(resources.getColor(AppR.color.vip_selected))
            findViewById<TextView>(R.id.price1_mo)?.setTextColor(resources.getColor(AppR.color.vip_subtext_unselected))
            findViewById<TextView>(R.id.price2_mo)?.setTextColor(resources.getColor(AppR.color.vip_subtext_unselected))
            findViewById<TextView>(R.id.price3_mo)?.setTextColor(resources.getColor(AppR.color.vip_selected))
            findViewById<TextView>(R.id.time1)?.setTextColor(resources.getColor(AppR.color.vip_subtext_unselected))
            findViewById<TextView>(R.id.time2)?.setTextColor(resources.getColor(AppR.color.vip_subtext_unselected))
            findViewById<TextView>(R.id.time3)?.setTextColor(resources.getColor(AppR.color.vip_selected))

            findViewById<TextView>(R.id.time1_label)?.setTextColor(resources.getColor(AppR.color.vip_text_unselected))
            findViewById<TextView>(R.id.time2_label)?.setTextColor(resources.getColor(AppR.color.vip_text_unselected))
            findViewById<TextView>(R.id.time3_label)?.setTextColor(resources.getColor(AppR.color.vip_selected))

            findViewById<TextView>(R.id.discount1)?.setBackgroundResource(AppR.drawable.vip_item_other_off)
            findViewById<TextView>(R.id.discount2)?.setBackgroundResource(AppR.drawable.vip_item_other_off)
            findViewById<TextView>(R.id.discount3)?.setBackgroundResource(AppR.drawable.vip_item_free_off)
            findViewById<TextView>(R.id.discount1)?.setTextColor(resources.getColor(AppR.color.vip_discount_unselected))
            findViewById<TextView>(R.id.discount2)?.setTextColor(resources.getColor(AppR.color.vip_discount_unselected))
            findViewById<TextView>(R.id.discount3)?.setTextColor(resources.getColor(AppR.color.vip_discount_selected))

            selectedOffer = offer3

            updateSubDescription()
        }

        // Simulates a tap on the second row so the page opens with it selected. It must run after
        // the three listeners are attached and after the offers are read; otherwise nothing would
        // be highlighted and selectedOffer would stay null.
        findViewById<RelativeLayout>(R.id.vip2_layout)?.performClick()

        findViewById<TextView>(R.id.buy_btn)?.setOnClickListener {
            // isFastClick then drops rapid repeated taps, so one press starts one purchase.
            if (selectedOffer == null) return@setOnClickListener
            if (ScreenUtils.isFastClick()) {
                return@setOnClickListener
            }

            // The request carries the chosen offerId plus fixed strings. paymentRequest keeps it
            // so onPayResult can later add the purchase data and signature.
            var buyViewRequest = BuyViewRequest(
                selectedOffer?.offerId, "tiktok_app", "TikTok_Popular", null, ""
            )
            // The environment comes from the config value under "PAY_ENV" and travels inside
            // paymentRequest to the verification call.
            var env: String = DeviceUtils.getConfigValue(this, "PAY_ENV")
            paymentRequest = PaymentRequest(env, selectedOffer?.offerId, buyViewRequest)

            // The offer type is chosen from the id text: an offerId containing "subscription" is
            // bought as "OFFER_TYPE_SUB", and anything else, including a null id, as
            // "OFFER_TYPE_FOLLOWER_LIKE".
            if (selectedOffer?.offerId?.contains("subscription") == true) {
                startPurchase(selectedOffer?.offerId, "OFFER_TYPE_SUB", selectedOffer?.iap)
            } else {
                startPurchase(selectedOffer?.offerId, "OFFER_TYPE_FOLLOWER_LIKE", selectedOffer?.iap)
            }

            // Tracking runs after startPurchase, so any failure while building the event cannot block
            // the purchase.
            try {
                val event = JSONObject()
                event.put(TrackKeys.typeKey, "BUTTON")
                event.put(TrackKeys.nameKey, selectedOffer?.offerId)
                event.put(TrackKeys.actionKey, "VIP_BUY_BTN_CLICK")

                event.put("country_zip_code", LocaleUtils.getCountryZipCode(resources))
                event.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
                event.put("offerId", selectedOffer?.offerId)
                event.put("discount", selectedOffer?.discount)
                // The non-empty check skips income for a blank price; a price of "$12.99" is sent
                // as 12.99.
                if (selectedOffer?.iap != null && selectedOffer?.iap?.isNotEmpty() == true) {
                    event.put("income", selectedOffer!!.iap!!.replace("$", "").toDoubleOrNull())
                }
                EventTracker.Instance.getInstance().trackClick(event)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Counts verification retries for the current payment result; onPayResult resets it to 0
     * before the first attempt.
     */
    private var verifyTimes = 0

    /**
     * Makes the description visible and fills its format string with the selected price, or with
     * an empty string when no offer or price is set. Each row handler calls it after changing
     * selectedOffer.
     */
    private fun updateSubDescription() {
        findViewById<TextView>(R.id.sub_description_tv)?.setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.sub_description_tv)?.text = getString(AppR.string.vip_sub_description, selectedOffer?.iap ?: "")
    }

    /**
     * Handles the result of the purchase flow after the base class has processed it.
     */
    override fun onPayResult(
        responseCode: Int, data: Intent?, priceValue: String, orderId: String, offerId: String
    ) {
        super.onPayResult(responseCode, data, priceValue, orderId, offerId)

        // The work is handed to ThreadHelper.ThreadPool.runOnMain because it writes shared fields
        // and leads on to dialogs and popups.
        ThreadHelper.ThreadPool.runOnMain {
            // Verification goes ahead only when the result carries both purchase data and a
            // signature and a buy tap has already built paymentRequest. Otherwise the result is
            // ignored here.
            if (data != null && data.hasExtra("originalJson") && data.hasExtra("signature") && paymentRequest != null) {
                paymentRequest?.data = (data.getStringExtra("originalJson"))
                paymentRequest?.signature = (data.getStringExtra("signature"))
                verifyTimes = 0
                verifyGooglePay()

                try {
                    CouponPaymentHelper.reportPurchase(
                        this, priceValue.replace("$", "").toDouble(), offerId,orderId
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                try {
                    val event = JSONObject()
                    event.put("country_zip_code", LocaleUtils.getCountryZipCode(resources))
                    event.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
                    // These fields come from selectedOffer, the row selected now, while
                    // reportPurchase above uses the offerId passed in with the result.
                    event.put("offerId", selectedOffer?.offerId)
                    event.put("pay_result", "GOOGLE_PAY_VIP_SUCCESS")
                    if (selectedOffer?.iap != null && selectedOffer?.iap?.isNotEmpty() == true) {
                        event.put("income", selectedOffer!!.iap!!.replace("$", "").toDoubleOrNull())
                    }
                    EventTracker.Instance.getInstance().track(TrackEvent.GOOGLE_PAY_STATUS, event)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Sends paymentRequest, with the data and signature added in onPayResult, to the repository's
     * verification call. Success tracks the purchase, stores the VIP flag and shows the success
     * dialog. Failures go through the retry rule in OnFail, so one payment result is checked at
     * most twice.
     */
    private fun verifyGooglePay() {
        RepositoryNewNew.getInstacne().reviewVipGooglePayCallBack(object :
            Observer<BaseBean<String>>() {
            override fun OnSuccess(baseBean: BaseBean<String>?) {
                try {
                    val obj = JSONObject()
                    obj.put("country_zip_code", LocaleUtils.getCountryZipCode(resources))
                    obj.put("deviceId", DeviceUtils.getDeviceId(this@ReviewVipActivity))
                    obj.put("prd_type", selectedOffer?.type)
                    obj.put("offer_id", selectedOffer?.offerId)
                    obj.put("buy_result", "SUCCESS")
                    // A null iap, or a price that is not a plain number after removing "$", leaves
                    // out the income.
                    obj.put("income", selectedOffer?.iap?.replace("$","")?.toDoubleOrNull())
                    EventTracker.Instance.getInstance().track(TrackEvent.BUY_SUCCESS, obj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // A verified VIP purchase unlocks the VIP-only watermarks of the editor.
                SpUtils.put(this@ReviewVipActivity, "tagIsVIP", true)
                // The flag is stored before the dialog appears, so it is already set when the user
                // moves on.
                showVipDialog()
            }

            override fun OnFail(errorMsg: String) {
                // Retry the verification once, then show the failure popup
                if (verifyTimes < 1) {
                    verifyTimes++
                    verifyGooglePay()
                } else {
                    showPopup()
                }
            }

            override fun OnCompleted() {
            }

            override fun OnDisposable(d: Disposable) {
            }
        }, paymentRequest)
    }

    /**
     * Built by the buy button and completed by onPayResult. While it is null, before the first buy
     * tap, onPayResult skips verification.
     */
    var paymentRequest: PaymentRequest?= null

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Reports a page view every time the page resumes, so the count is per resume rather than per
     * visit.
     */
    override fun onResume() {
        super.onResume()

        try {
            val event = JSONObject()
            event.put("country_zip_code", LocaleUtils.getCountryZipCode(resources))
            event.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
            event.put("page_url", "review_vip_page")
            EventTracker.Instance.getInstance().trackPageView(event)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Counts settings requests across retries; it is raised before each request and never reset.
     */
    private var loadAttempts = 0
    /**
     * Created on the first failed verification and reused after that.
     */
    private var popupWindow : PopupWindow?= null
    /**
     * Shows a full-width, non-cancelable success dialog on a transparent background. Back and
     * outside taps do not close it, so its button is the only way on, and that button starts
     * loadAppSettings before dismissing.
     */
    private fun showVipDialog() {
        val dialog = Dialog(this)
        dialog.window!!.decorView.setBackgroundColor(Color.TRANSPARENT)

        val wl: WindowManager.LayoutParams = dialog.window!!.attributes
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = wl

        val v = LayoutInflater.from(this).inflate(AppR.layout.dialog_vip_purchase_success, null)
        val gifSdv = v.findViewById<View>(AppR.id.vip_purchase_iv) as SimpleDraweeView

        v.findViewById<View>(AppR.id.vip_purchase_btn).setOnClickListener {
            loadAppSettings()
            dialog.dismiss()
        }

        dialog.setContentView(
            v, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Shows the loading layout and requests app settings. Because loadAttempts is raised before
     * each request, failures on attempts 1 and 2 retry and a failure on attempt 3 stops, so at
     * most three requests are made. Each failure shows its message as a toast.
     */
    private fun loadAppSettings() {
        findViewById<LinearLayout>(R.id.loading_layout)?.visibility =
            View.VISIBLE

        loadAttempts ++

        RepositoryNewNew.getInstacne().getAppSetting(object : Observer<BaseBean<AppSettings>>() {
            override fun OnSuccess(appSettingsBaseBean: BaseBean<AppSettings>?) {
                findViewById<LinearLayout>(R.id.loading_layout)?.visibility =
                    View.GONE
                // A response without data only hides the loading layout and leaves the user on
                // this page.
                if (appSettingsBaseBean?.data != null) {
                    AppDataManager.getInstance().setAppSettings(appSettingsBaseBean.data)
                    // The stored settings are posted in a ChangeCoinEvent on the default EventBus,
                    // so listeners see the new data before navigation.
                    EventBus.getDefault().post(
                        ChangeCoinEvent("coinChanged", appSettingsBaseBean.data, true)
                    )

                    // The email flag is written only when true; a false value leaves any earlier
                    // stored value unchanged.
                    if (appSettingsBaseBean.data.ifBindEmail) {
                        SpUtils.put(AppContextHolder.AppContext.getContext(), "SP_IF_BIND_EMAIL", true)
                    }
                    if (appSettingsBaseBean.data.user != null) {
                        AppDataManager.getInstance().setUser(appSettingsBaseBean.data.user)
                    }
                    goToMainActivity(appSettingsBaseBean.data)
                }
            }

            override fun OnFail(errorMsg: String) {
                findViewById<LinearLayout>(R.id.loading_layout)?.visibility =
                    View.GONE
                ToastUtils.show(errorMsg)

                if (loadAttempts <= 2) {
                    loadAppSettings()
                }
            }

            override fun OnCompleted() {
            }

            override fun OnDisposable(d: Disposable) {
            }
        })
    }

    /**
     * Opens MainActivity only when the settings mark the app online; otherwise nothing happens and
     * this page stays open.
     */
    private fun goToMainActivity(appSettings: AppSettings?) {
        appSettings?.let {
            if (it.online) {
                val intent = Intent(this, MainActivity::class.java).apply {
                    // Passes along the settings and, when one exists, the stored review username.
                    // IS_PUSH or IS_INVITE is sent as 1 whenever this page's own intent carried
                    // that key, whatever its value was.
                    putExtra("appSettings", it)
                    val reviewData = AppDataManager.getInstance().getReviewData()
                    if (reviewData != null && reviewData.username != null) {
                        putExtra("username", reviewData.username)
                    }
                    if (this@ReviewVipActivity.intent.hasExtra("IS_PUSH")) {
                        putExtra("IS_PUSH", 1)
                    }
                    if (this@ReviewVipActivity.intent.hasExtra("IS_INVITE")) {
                        putExtra("IS_INVITE", 1)
                    }
                }
                startActivity(intent)
                // A zero transition switches pages without animation. After this page finishes,
                // the string "toFinish" is posted on the default EventBus.
                overridePendingTransition(0, 0)
                finish()
                EventBus.getDefault().post("toFinish")
            }
        }
    }

    /**
     * Adapter for the intro banner. Each page gets its drawable from the image list, and its title
     * and description from two string arrays read once at construction.
     */
    class MyBannerAdapter(context: Context, images: List<Int>) : BannerAdapter<Int, RecyclerView.ViewHolder>(images) {
        val titles = context.resources.getStringArray(AppR.array.vip_intro_titles)
        val descriptions = context.resources.getStringArray(AppR.array.vip_intro_descriptions)

        override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(AppR.layout.item_vip_intro, parent, false)
            return BannerViewHolder(view)
        }

        override fun onBindView(holder: RecyclerView.ViewHolder, data: Int, position: Int, size: Int) {
            val bannerHolder = holder as BannerViewHolder
            if (titles != null && descriptions != null && data != null) {
                // Binds only when the position exists in both arrays, so pages beyond the length
                // of either array get no text or image set here.
                if (position < titles.size && position < descriptions.size) {
                    bannerHolder.topImage.setBackgroundResource(data)
                    bannerHolder.titleView.text = titles[position]
                    bannerHolder.infoView.text = descriptions[position]
                }
            }
        }

        /**
         * Holds the three views of one banner page, looked up once when the holder is created.
         */
        class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val topImage: ImageView = view.findViewById(AppR.id.top_iv)
            val titleView: TextView = view.findViewById(AppR.id.title_tv)
            val infoView: TextView = view.findViewById(AppR.id.info_tv)
        }
    }


    /**
     * Shows the failed-verification popup full screen and focusable, centered on the title view.
     * The window is built only once. The dismiss listener is set on every call, so any dismissal,
     * by the button or otherwise, calls restoreBackground.
     */
    private fun showPopup() {
        if (popupWindow == null) {
            val contentView =
                LayoutInflater.from(this).inflate(AppR.layout.popup_vip_purchase_failed, null)

            popupWindow = PopupWindow(
                contentView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true
            )

            popupWindow!!.isOutsideTouchable = false
            popupWindow!!.isClippingEnabled = false

            contentView.background = null

            contentView.findViewById<View>(AppR.id.vip_failed_btn).setOnClickListener {
                restoreBackground()
                popupWindow?.dismiss()
            }

        }
        popupWindow?.setOnDismissListener {
            restoreBackground()
        }

        // The showing check stops repeated failures from dimming the background again or showing
        // the popup a second time.
        if (!(popupWindow?.isShowing ?: false)) {
            dimBackground()
            popupWindow?.showAtLocation(findViewById<TextView>(R.id.title_tv), Gravity.CENTER, 0, 0)
        }
    }
}
