/*
 * Shows a purchase page for one offer and drives the Google Play purchase for it. onCreate reads
 * "offer_id" and "platform" from the intent, and loadBuyInsData fetches the offer; refreshUi then
 * fills the layout and hides the shared progress overlay. A valid buy click builds paymentRequest
 * and starts the purchase. onPayResult hands the Play receipt to handlePurchaseResult, which puts
 * it into paymentRequest and posts it through submitGooglePayCallback. On server success the
 * settings are refreshed and the email or banner dialog opens; after a failed retry a full-screen
 * popup opens instead. Cancelled and unavailable purchases arrive as EventBus string events, so
 * the activity is registered from onCreate until onDestroy.
 */
package com.lanravio.service.main.followers

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.common.utils.AppContextHolder
import com.lanravio.common.utils.DeviceUtils
import com.lanravio.common.utils.ScreenUtils
import com.lanravio.common.utils.LocaleUtils
import com.lanravio.common.utils.EmailValidator
import com.lanravio.common.utils.SpUtils
import com.lanravio.common.utils.ToastUtils
import com.lanravio.service.AppDataManager
import com.lanravio.service.R as ServiceR
import com.lanravio.service.base.activity.BaseActivity
import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.data.bean.reponse.AppSettings
import com.lanravio.service.data.bean.reponse.FeedTask
import com.lanravio.service.data.bean.reponse.InsData
import com.lanravio.service.data.bean.reponse.OfferTabs
import com.lanravio.service.data.bean.request.BuyViewRequest
import com.lanravio.service.data.bean.request.PaymentRequest
import com.lanravio.service.utils.LinkUtils
import com.lanravio.service.utils.CouponPaymentHelper
import com.lanravio.service.utils.ThreadHelper
import com.lanravio.service.utils.track.TrackEvent
import com.lanravio.service.utils.track.TrackKeys
import com.lanravio.service.utils.track.EventTracker
import com.insight.ai.follow.analyzer.follower.app.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

class BuyDetailFromBannerActivity : BaseActivity(), View.OnClickListener {
    /**
     * Counts attempts made by fetchAppSettings and is not reset in this class. The first call sets
     * it to 1, and failures retry while it is at most 2, so a run of failures makes three requests
     * in total. A later call after that run starts at 4 and does not retry.
     */
    private var appSettingRetryCount: Int = 0
    var guideAdapter: TextListAdapter? = null
        private set
    var insData: InsData? = null
    var introAdapter: TextListAdapter? = null
        private set
    /**
     * Set on a valid buy click from insData.offerId, or "" when that is null, and read by the
     * BUY_SUCCESS event after the server confirms.
     */
    var offerId: String = ""
        private set
    /**
     * Built on each valid buy click and completed by handlePurchaseResult with the Play receipt
     * data and signature. It is the body that submitGooglePayCallback sends.
     */
    var paymentRequest: PaymentRequest? = null
        private set
    /**
     * Created on the first failed callback and reused afterwards, so its content view and close
     * listener are set up only once.
     */
    private var popupWindow: PopupWindow? = null
    var platform: String? = null
    /**
     * Reset to 0 by handlePurchaseResult before each submission. The first failure raises it to 1
     * and resubmits; a second failure shows the popup. That makes at most two requests per
     * purchase.
     */
    private var googlePayRetryCount: Int = 0
    /**
     * The offer id taken from the launch intent, used only to load the page data. The offerId
     * field above comes from the loaded data instead.
     */
    var extraOfferId: String? = null

    /**
     * Requests the app settings and stores them in AppDataManager, where showBannerDialog and
     * showEmailBindDialog later read the banner configuration.
     */
    private fun fetchAppSettings() {
        appSettingRetryCount++
        RepositoryNewNew.getInstacne().getAppSetting(object : Observer<BaseBean<AppSettings?>?>() {
            override fun OnFail(errorMsg: String) {
                // Every failed attempt shows its own toast, so up to three toasts can appear for
                // one run of failures.
                ToastUtils.show(
                    errorMsg
                )
                if (appSettingRetryCount <= 2) {
                    fetchAppSettings()
                }
            }

            override fun OnSuccess(bean: BaseBean<AppSettings?>?) {
                // A response with no data leaves the stored settings unchanged and does not retry.
                if (bean != null && bean.data != null) {
                    AppDataManager.getInstance().setAppSettings(
                        bean.data!!
                    )
                }
            }

            override fun OnCompleted() {
            }

            override fun OnDisposable(b: Disposable) {
            }
        })
    }

    /**
     * Posts paymentRequest to the server to confirm the Google Play purchase. On success it tracks
     * BUY_SUCCESS and opens the email form; after the retry allowed by googlePayRetryCount is used
     * up, it opens the payment popup.
     */
    private fun submitGooglePayCallback() {
        RepositoryNewNew.getInstacne().googlePayCallBack(object : Observer<BaseBean<String?>?>() {
            override fun OnFail(errorMsg: String) {
                if (googlePayRetryCount < 1) {
                    googlePayRetryCount++
                    submitGooglePayCallback()
                } else {
                    // The progress overlay shown by the buy click is hidden here on final failure.
                    // The popup opens only while the activity is still alive, so no window is
                    // attached to an activity that is finishing or destroyed.
                    findViewById<FrameLayout?>(ServiceR.id.progress_bar_layout)?.visibility = View.GONE
                    if (!isFinishing && !isDestroyed) showPaymentPopup()
                }
            }

            override fun OnSuccess(bean: BaseBean<String?>?) {
                try {
                    val json = JSONObject()
                    json.put("country_zip_code", LocaleUtils.getCountryZipCode(this@BuyDetailFromBannerActivity.resources))
                    json.put("deviceId", DeviceUtils.getDeviceId(this@BuyDetailFromBannerActivity))
                    // This event uses the key "offer_id" and the offerId field set at click time,
                    // while the Google Pay status events use "offerId" read from insData.
                    json.put("offer_id", offerId)
                    json.put("buy_result", "SUCCESS")
                    EventTracker.Instance.getInstance().track(TrackEvent.BUY_SUCCESS, json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // The settings are refreshed after a successful purchase, and then, unless the page
                // was closed meanwhile, the email form or banner is shown with order flag 3.
                fetchAppSettings()
                findViewById<FrameLayout?>(ServiceR.id.progress_bar_layout)?.visibility = View.GONE
                if (!isFinishing && !isDestroyed) showEmailBindDialog(3)
            }

            override fun OnCompleted() {
            }

            override fun OnDisposable(b: Disposable) {
            }
        }, paymentRequest)
    }

    /**
     * Shows the full-screen popup after the server rejects the purchase, dimming the background
     * first. The dismiss listener is attached on every call and restores the background however
     * the popup closes.
     */
    private fun showPaymentPopup() {
        if (null == popupWindow) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.b0, null)
            popupWindow = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true
            )
            // The constructor made the popup focusable, so the back key can dismiss it, while
            // touches outside it cannot.
            popupWindow!!.isOutsideTouchable = false
            // With clipping disabled the popup may extend past the screen bounds, for example
            // under the status bar.
            popupWindow!!.isClippingEnabled = false
            contentView.background = null
            contentView.findViewById<View>(R.id.zu)
                .setOnClickListener { view: View -> this.onPopupCloseClick(view) }
        }
        popupWindow!!.setOnDismissListener(PopupWindow.OnDismissListener { onPopupDismiss() })
        // A second failure while the popup is still open does not dim the background again or show
        // the popup a second time.
        if (!popupWindow!!.isShowing) {
            dimBackground()
            // title_tv only provides the window token for the popup.
            popupWindow!!.showAtLocation(findViewById<View>(ServiceR.id.title_tv), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Handles the popup's close button: it restores the background, dismisses the popup and then
     * reports the click to Sensors Analytics.
     */
    private fun onPopupCloseClick(view: View?) {
        onPopupDismiss()
        popupWindow?.dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onPopupDismiss() {
        restoreBackground()
    }

    /**
     * Shows the overlay without touching anything else, so the input and price stay visible
     * underneath while Google Pay runs.
     */
    private fun showProgressBarOnly() {
        findViewById<FrameLayout?>(ServiceR.id.progress_bar_layout)?.visibility = View.VISIBLE
    }

    /**
     * Opens a dialog that can show the configured banner image. The image shows only for a custom
     * banner, and when that banner is limited to cash items, only for orderFlag 3. For example,
     * customBanner true with onlyCashItem true shows it for flag 3 but not for flag 1. With no
     * banner configuration, the image keeps the visibility set in the layout.
     */
    private fun showBannerDialog(orderFlag: Int) {
        val dialog = Dialog(this)
        val window = dialog.window!!
        // A colour value of 0 is fully transparent, so only the inflated layout is visible and not
        // the default dialog frame.
        window.decorView.setBackgroundColor(0)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        val view = LayoutInflater.from(this).inflate(R.layout.hd, null)
        val photoDrawee = view.findViewById<SimpleDraweeView>(R.id.ex)
        view.findViewById<View>(R.id.eh).setOnClickListener { v ->
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        dialog.setContentView(
            view, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // Not cancelable, so the back key and outside touches leave it open and only the close
        // view dismisses it.
        dialog.setCancelable(false)

        val bannerConfig = AppDataManager.getInstance().getBanner()
        if (bannerConfig != null) {
            if (bannerConfig.customBanner) {
                if (bannerConfig.onlyCashItem) {
                    if (orderFlag == 3) {
                        photoDrawee.visibility = View.VISIBLE
                        sizeBannerOnce(view, photoDrawee)
                        val customBanner =
                            AppDataManager.getInstance().getBanner()
                        if (customBanner != null) {
                            photoDrawee.setImageURI(customBanner.coverUrl)
                        }
                        photoDrawee.setOnClickListener { v -> openBannerLink(v) }
                    }
                } else {
                    photoDrawee.visibility = View.VISIBLE
                    sizeBannerOnce(view, photoDrawee)
                    val customBanner =
                        AppDataManager.getInstance().getBanner()
                    if (customBanner != null) {
                        photoDrawee.setImageURI(customBanner.coverUrl)
                    }
                    photoDrawee.setOnClickListener { v -> openBannerLink(v) }
                }
            }
        }

        dialog.show()
    }

    /**
     * Reads the banner again at click time rather than capturing it. The click listener exists
     * only when the dialog found a banner, so the lookup has one in that case.
     */
    private fun openBannerLink(v: View) {
        val bannerConfig = AppDataManager.getInstance().getBanner()
        val link = bannerConfig!!.clickUrl
        LinkUtils.openLink(AppContextHolder.AppContext.getContext(), link)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Asks for an email address after a purchase. If ifBindEmail reports one is already bound, it
     * opens the banner dialog with flag 3 instead, whatever orderFlag was passed.
     */
    private fun showEmailBindDialog(orderFlag: Int) {
        val isBindEmail = ifBindEmail()
        if (isBindEmail) {
            showBannerDialog(3)
            return
        }

        val dialog = Dialog(this)
        val window = dialog.window!!
        window.decorView.setBackgroundColor(0)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Unlike the banner dialog, this one fills the whole height so that the form covers the
        // page.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
        val view = LayoutInflater.from(this).inflate(R.layout.b2, null)
        val photoDrawee = view.findViewById<SimpleDraweeView>(R.id.ex)
        val emailEt = view.findViewById<EditText>(R.id.kh)
        // The last email stored by bindEmail, or "" if none was stored. It is used to pre-fill the
        // field and to skip a repeated binding request.
        val userEmail = SpUtils.getString(
            AppContextHolder.AppContext.getContext(), "SP_USER_EMAIL", ""
        )
        val config = AppDataManager.getInstance()
        // The field is pre-filled only when the configuration asks for it and an email is stored.
        // The cursor is then placed after the last character so the user can keep typing.
        if (config.shouldFillEmail()) {
            if (!TextUtils.isEmpty(userEmail)) {
                emailEt.setText(userEmail)
                emailEt.setSelection(emailEt.text.length, emailEt.text.length)
            }
        }
        view.findViewById<View>(R.id.e_).setOnClickListener { it: View? ->
            if (ScreenUtils.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            val emailAddr = emailEt.text.toString()
            // An empty or invalid address shows a toast and leaves the dialog open so the user can
            // correct it.
            if (!TextUtils.isEmpty(emailAddr) && EmailValidator.isValid(emailAddr)) {
                // An address equal to the stored one sends no request, but the dialog still closes
                // as if it had been submitted.
                if (emailAddr != userEmail) {
                    // bindEmail runs off the UI thread, so its success path has to hop back to
                    // show a dialog.
                    ThreadHelper.ThreadPool
                        .runOnBackground {
                            bindEmail(
                                emailAddr,
                                this@BuyDetailFromBannerActivity
                            )
                        }
                }
                dialog.dismiss()
            } else {
                ToastUtils.show(getString(R.string.dc))
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        dialog.setContentView(
            view, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        // Same banner rules as showBannerDialog, applied to the image inside this form.
        val bannerConfig = AppDataManager.getInstance().getBanner()
        if (bannerConfig != null) {
            if (bannerConfig.customBanner) {
                if (bannerConfig.onlyCashItem) {
                    if (orderFlag == 3) {
                        photoDrawee.visibility = View.VISIBLE
                        sizeBannerOnce(view, photoDrawee)
                        val customBanner =
                            AppDataManager.getInstance().getBanner()
                        if (customBanner != null) {
                            photoDrawee.setImageURI(customBanner.coverUrl)
                        }
                        photoDrawee.setOnClickListener { v -> openBannerLink(v) }
                    }
                } else {
                    photoDrawee.visibility = View.VISIBLE
                    sizeBannerOnce(view, photoDrawee)
                    val customBanner =
                        AppDataManager.getInstance().getBanner()
                    if (customBanner != null) {
                        photoDrawee.setImageURI(customBanner.coverUrl)
                    }
                    photoDrawee.setOnClickListener { v -> openBannerLink(v) }
                }
            }
        }
        dialog.show()
    }

    /**
     * Loads the offer data for the page. A null response, a non-zero code, missing data or a
     * transport failure each show a toast, using the server message when there is one. In those
     * cases insData stays null and the progress overlay from onCreate stays visible, because only
     * refreshUi hides it.
     */
    private fun loadBuyInsData(offerId: String?, platform: String?) {
        RepositoryNewNew.getInstacne().getBuyInsData(object : Observer<BaseBean<InsData?>?>() {
            override fun OnSuccess(bean: BaseBean<InsData?>?) {
                if (null == bean) {
                    ToastUtils.show(getString(R.string.nd))
                    return
                }

                if (bean.code != 0 || null == bean.data) {
                    ToastUtils.show(
                        bean.msg
                            ?: getString(R.string.nd)
                    )
                    return
                }

                // Stored before refreshUi runs because refreshUi and the buy click read every
                // value from this field.
                insData = bean.data
                refreshUi()
            }

            override fun OnCompleted() {
            }

            override fun OnDisposable(d: Disposable) {
            }

            override fun OnFail(errorMsg: String?) {
                ToastUtils.show(errorMsg ?: getString(R.string.nd))
            }
        }, offerId, platform)
    }

    /**
     * Binds the email on the server. On success it records the address and the bound flag in
     * shared preferences, then shows the success dialog on the main thread through the passed
     * activity. Failures are silent.
     */
    private fun bindEmail(
        email: String,
        activity: BuyDetailFromBannerActivity
    ) {
        RepositoryNewNew.getInstacne().bindEmail(object : Observer<BaseBean<String?>?>() {
            override fun OnSuccess(bean: BaseBean<String?>?) {
                SpUtils.put(
                    AppContextHolder.AppContext.getContext(), "SP_USER_EMAIL", email
                )
                SpUtils.put(
                    AppContextHolder.AppContext.getContext(), "SP_IF_BIND_EMAIL", true
                )
                // The observer may be called off the UI thread, because the request starts from a
                // background task, so the dialog is posted to the main thread.
                ThreadHelper.ThreadPool.runOnMain {
                    activity.showSuccessDialog()
                }

            }

            override fun OnCompleted() {

            }

            override fun OnDisposable(b: Disposable) {
            }

            override fun OnFail(errorMsg: String) {
            }
        }, email)


    }

    /**
     * Sizes the banner once the dialog is laid out: width = view width minus 30dp, height = a third
     * of that. For example, a 1080px view at density 3 gives a width of 990 and a height of 330. The
     * listener removes itself, because setting the size lays the dialog out again.
     */
    private fun sizeBannerOnce(view: View, photoDrawee: View) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val params = photoDrawee.layoutParams as LinearLayout.LayoutParams
                // The also block assigns the full value to the width before the division, so the
                // width is the view width minus 30dp and the height is a third of that.
                params.height = (view.width - ScreenUtils.dp2px(30f)).also { params.width = it } / 3
                params.gravity = Gravity.CENTER
                photoDrawee.layoutParams = params
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Confirms that the email was bound. It is not cancelable, so only the button closes it.
     */
    private fun showSuccessDialog() {
        val dialog = Dialog(this)
        val window = dialog.window!!
        window.decorView.setBackgroundColor(0)
        val attrs = window.attributes
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
        attrs.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = attrs
        val view = LayoutInflater.from(this).inflate(R.layout.ax, null)
        val got = view.findViewById<View>(R.id.e_)
        got.setOnClickListener { v ->
            dialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(
                v
            )
        }
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Copies insData into the page. It returns at once while nothing has loaded. Example: buyCount
     * 500, price 4.99 and discount 80 give "+500", "4.99" and "20%off". A discount of 100 or more
     * hides the off label.
     */
    private fun refreshUi() {
        if (insData == null) return

        findViewById<TextView?>(ServiceR.id.count_tv)?.text = "+" + insData!!.buyCount
        findViewById<TextView?>(ServiceR.id.real_price_tv)?.text = insData!!.price.toString()
        if (insData!!.discount < 100) {
            findViewById<TextView?>(ServiceR.id.off_tv)?.visibility = View.VISIBLE
            findViewById<TextView?>(ServiceR.id.off_tv)?.text =
                (100 - insData!!.discount).toString() + "%off"
        } else {
            findViewById<TextView?>(ServiceR.id.off_tv)?.visibility = View.GONE
        }
        val firstTabName = insData!!.firstTabName
        // The title and the count heading both show the tab name followed by the raw type string,
        // separated by a space.
        findViewById<TextView?>(ServiceR.id.title_tv)?.text = firstTabName + " " + insData!!.type
        findViewById<TextView?>(ServiceR.id.count_title)?.text = firstTabName + " " + insData!!.type

        // Glide refuses to start a load for a destroyed activity, so the guide image is skipped if
        // the response arrives after the page was closed.
        if (!isDestroyed) {
            val glide = Glide.with(this)
                .load(insData!!.guideImage)
                .dontAnimate()
            glide.into(
                findViewById<ImageView>(ServiceR.id.guide_iv)
            )
        }

        val type = insData!!.type
        if (type == "follow") {
            findViewById<RelativeLayout?>(ServiceR.id.toggle_post_layout)?.visibility = View.GONE
            findViewById<RecyclerView?>(ServiceR.id.ins_post_rv)?.visibility = View.GONE
            findViewById<View?>(ServiceR.id.ins_post_line)?.visibility = View.GONE

            findViewById<LinearLayout?>(ServiceR.id.link_layout)?.visibility = View.VISIBLE
            findViewById<ImageView?>(ServiceR.id.toggle_iv)?.visibility = View.GONE
            findViewById<TextView?>(ServiceR.id.type_title_tv)?.text = "@"

            findViewById<TextView?>(ServiceR.id.enter_info_tv)?.text =
                "Enter Your ${firstTabName} Username"
            findViewById<EditText?>(ServiceR.id.enter_et)?.hint =
                firstTabName + " Username"
        } else {
            findViewById<RelativeLayout?>(ServiceR.id.toggle_post_layout)?.visibility = View.GONE
            findViewById<RecyclerView?>(ServiceR.id.ins_post_rv)?.visibility = View.GONE
            findViewById<View?>(ServiceR.id.ins_post_line)?.visibility = View.GONE

            findViewById<LinearLayout?>(ServiceR.id.link_layout)?.visibility = View.VISIBLE
            findViewById<ImageView?>(ServiceR.id.toggle_iv)?.visibility = View.GONE
            findViewById<TextView?>(ServiceR.id.enter_info_tv)?.text =
                "Enter Your ${firstTabName} Post Link"
            findViewById<TextView?>(ServiceR.id.type_title_tv)?.text = "https://"
            findViewById<EditText?>(ServiceR.id.enter_et)?.hint =
                firstTabName + " Post Link"
        }

        // The guide list comes from the offer, but the introduction list comes from the offer tabs
        // in AppDataManager, which may be null.
        guideAdapter?.setData(insData!!.guideText)
        val offerTabs: OfferTabs? = AppDataManager.getInstance().getOfferTabs()
        introAdapter?.setData(offerTabs?.introductionList)

        findViewById<EditText?>(ServiceR.id.enter_et)?.requestFocus()
        // Hiding the overlay here marks the page as loaded. The buy click shows it again while
        // Google Pay and the server check run.
        findViewById<FrameLayout?>(ServiceR.id.progress_bar_layout)?.visibility =
            View.GONE
    }

    /**
     * Calls super first, then moves the receipt handling to the main thread because it touches
     * views and starts requests.
     */
    override fun onPayResult(
        requestCode: Int,
        data: Intent?,
        priceValue: String,
        orderId: String,
        offerId: String
    ) {
        super.onPayResult(requestCode, data, priceValue, orderId, offerId)
        ThreadHelper.ThreadPool.runOnMain {
            handlePurchaseResult(data, this, priceValue, offerId, orderId)
        }
    }

    // Sends the Google Play receipt to the server and reports the purchase.
    private fun handlePurchaseResult(
        data: Intent?,
        activity: BuyDetailFromBannerActivity,
        priceValue: String,
        pOfferId: String,
        orderId: String
    ) {
        // Only a result carrying both the receipt JSON and its signature is handled. Any other
        // result does nothing here and leaves the progress overlay visible.
        if (data != null && data.hasExtra("originalJson") && data.hasExtra("signature")) {
            // Without a request from the buy click there is nothing to send, so the method returns
            // before any reporting.
            if (activity.paymentRequest != null) {
                activity.paymentRequest?.setData(data.getStringExtra("originalJson"))
                activity.paymentRequest?.setSignature(data.getStringExtra("signature"))
            } else {
                return
            }
            // The count is reset so that every purchase gets its own retry.
            activity.googlePayRetryCount = 0
            activity.submitGooglePayCallback()
            try {
                CouponPaymentHelper.reportPurchase(
                    activity,
                    priceValue.replace("$", "").toDouble(),
                    pOfferId,
                    orderId
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            try {
                val jo = JSONObject()
                jo.put("country_zip_code", LocaleUtils.getCountryZipCode(activity.resources))
                jo.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
                jo.put("offerId", activity.insData?.offerId)
                jo.put("pay_result", "GOOGLE_PAY_SUCCESS")
                // Income is added only for a non-empty price; "$9.99" is sent as 9.99. A value
                // that does not parse aborts the whole event through the catch.
                if (!activity.insData?.price.isNullOrEmpty()) {
                    jo.put(
                        "income",
                        activity.insData?.price?.replace("$", "")?.toDouble() ?: 0.0
                    )
                }
                EventTracker.Instance.getInstance().track(TrackEvent.GOOGLE_PAY_STATUS, jo)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            ServiceR.id.back_ib -> finish()
            ServiceR.id.buy_tv -> {
                val text =
                    findViewById<EditText>(ServiceR.id.enter_et).text.toString()
                // Empty input scrolls back to the field at the top and shows a hint instead of
                // buying.
                if (text.isEmpty()) {
                    findViewById<ScrollView?>(ServiceR.id.scroll_view)?.scrollTo(0, 0)
                    ToastUtils.show(getString(R.string.am))
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                } else {
                    if ((insData?.type != "follow") && (!text.startsWith("http://", true)) && (!text.startsWith(
                            "https://",
                            true
                        ))
                    ) {
                        findViewById<ScrollView?>(ServiceR.id.scroll_view)?.scrollTo(0, 0)
                        ToastUtils.show(getString(R.string.rw))
                    } else {
                        val offerIdForGP =
                            insData?.offerIdForGP
                        val oid = insData?.offerId
                        val price = insData?.price

                        offerId = insData?.offerId ?: ""
                        val media =
                            FeedTask.Media()
                        // The entered text is always the media id. For a follow offer it is also
                        // sent as the user name.
                        media.id = text

                        if (insData?.type == "follow") {
                            media.user_name = text
                        }
                        val buyViewRequest =
                            BuyViewRequest(oid, "tiktok_app", "TikTok_Popular", media, "")
                        // Built before startPurchase because handlePurchaseResult fills its data
                        // and signature from the Play result and returns early if it is still
                        // null.
                        paymentRequest = PaymentRequest(
                            DeviceUtils.getConfigValue(this, "PAY_ENV"),
                            oid,
                            buyViewRequest
                        )

                        // Without a Play product id, the request is built but no purchase starts,
                        // no overlay shows and no click is tracked.
                        if (offerIdForGP != null && !offerIdForGP.isBlank()) {
                            ThreadHelper.ThreadPool.runOnMain { showProgressBarOnly() }
                            // The outcome returns through onPayResult on success, or through the
                            // EventBus strings handled by purchaseCancelled.
                            startPurchase(
                                offerIdForGP,
                                "OFFER_TYPE_FOLLOWER_LIKE",
                                price
                            )

                            try {
                                val json = JSONObject()
                                json.put(TrackKeys.typeKey, "BUTTON")
                                json.put(TrackKeys.nameKey, oid)
                                json.put(TrackKeys.actionKey, "GOODS_BUY_BTN_CLICK")
                                json.put("country_zip_code", LocaleUtils.getCountryZipCode(resources))
                                json.put(
                                    "deviceId",
                                    DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext())
                                )
                                json.put("offerId", oid)
                                json.put("discount", insData?.discount)
                                EventTracker.Instance.getInstance().trackClick(json)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets up the page. It registers for EventBus first, sets the content view before any view
     * lookups, shows the progress overlay until refreshUi hides it, and creates both adapters
     * before requesting data so that refreshUi has them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setStatusBar(false, "#788AF7")
        setContentView(R.layout.a6)
        findViewById<FrameLayout?>(ServiceR.id.progress_bar_layout)?.visibility =
            View.VISIBLE
        findViewById<ImageButton?>(ServiceR.id.back_ib)?.setOnClickListener(this)
        findViewById<TextView?>(ServiceR.id.buy_tv)?.setOnClickListener(this)

        guideAdapter =
            TextListAdapter(this, true)
        findViewById<RecyclerView?>(ServiceR.id.guide_rv)?.setLayoutManager(
            LinearLayoutManager(
                this
            )
        )
        findViewById<RecyclerView?>(ServiceR.id.guide_rv)?.adapter =
            guideAdapter
        introAdapter =
            TextListAdapter(this, false)
        findViewById<RecyclerView?>(ServiceR.id.intro_rv)?.setLayoutManager(
            LinearLayoutManager(
                this
            )
        )
        findViewById<RecyclerView?>(ServiceR.id.intro_rv)?.adapter =
            introAdapter
        val bundle = intent?.extras
        // Without extras no data is requested, so insData stays null and the overlay stays on
        // screen.
        if (bundle != null) {
            extraOfferId = bundle.getString("offer_id")
            platform = bundle.getString("platform")

            loadBuyInsData(extraOfferId, platform)
        }
        findViewById<EditText?>(ServiceR.id.enter_et)?.setOnEditorActionListener { textView, actionId, event ->
            // Scroll to the bottom and hide the keyboard when the input is confirmed.
            if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                // Posted so that the scroll runs after the pending layout pass and reaches the
                // real bottom.
                findViewById<ScrollView?>(ServiceR.id.scroll_view)?.post {
                    findViewById<ScrollView?>(ServiceR.id.scroll_view)
                        ?.fullScroll(View.FOCUS_DOWN)
                }
                try {
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                    val view = this.window?.peekDecorView()
                    if (null != view) {
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            // Returning false leaves the action unconsumed, so the editor's default behaviour
            // still runs after this handler.
            false
        }

        try {
            val jo = JSONObject()
            jo.put("country_zip_code", LocaleUtils.getCountryZipCode(resources))
            jo.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
            jo.put("page_url", "buy_detail_page")
            EventTracker.Instance.getInstance().trackPageView(jo)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives purchase outcome strings from EventBus. With the default thread mode it runs on the
     * posting thread, which is why the view change is posted to the main thread. Strings other
     * than the two handled here are ignored.
     */
    @Subscribe
    fun purchaseCancelled(eventMsg: String) {
        if (eventMsg == "purchase_cancelled") {
            ThreadHelper.ThreadPool.runOnMain {
                findViewById<FrameLayout?>(ServiceR.id.progress_bar_layout)?.visibility =
                    View.GONE
            }

            try {
                val jo = JSONObject()
                jo.put("country_zip_code", LocaleUtils.getCountryZipCode(resources))
                jo.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
                jo.put("offerId", insData?.offerId)
                // Both handled outcomes hide the overlay and send the same GOOGLE_PAY_STATUS
                // event. Only the pay_result value differs.
                jo.put("pay_result", "GOOGLE_PAY_CANCELLED")
                if (!insData?.price.isNullOrEmpty()) {
                    jo.put(
                        "income",
                        insData?.price?.replace("$", "")?.toDouble() ?: 0.0
                    )
                }
                EventTracker.Instance.getInstance().track(TrackEvent.GOOGLE_PAY_STATUS, jo)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else if (eventMsg == "purchase_item_unavailable") {
            ThreadHelper.ThreadPool.runOnMain {
                findViewById<FrameLayout?>(ServiceR.id.progress_bar_layout)?.visibility =
                    View.GONE
            }
            try {
                val jo = JSONObject()
                jo.put("country_zip_code", LocaleUtils.getCountryZipCode(resources))
                jo.put("deviceId", DeviceUtils.getDeviceId(AppContextHolder.AppContext.getContext()))
                jo.put("offerId", insData?.offerId)
                jo.put("pay_result", "GOOGLE_PAY_ITEM_UNAVAILABLE")
                if (!insData?.price.isNullOrEmpty()) {
                    jo.put(
                        "income",
                        insData?.price?.replace("$", "")?.toDouble() ?: 0.0
                    )
                }
                EventTracker.Instance.getInstance().track(TrackEvent.GOOGLE_PAY_STATUS, jo)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the activity after it is
        // destroyed, which balances the registration in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
