package com.lanravio.service.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.base.PurchaseFlow;
import com.lanravio.service.ins.InstagramSession;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.utils.Logger;

/**
 * Base of the app's fragments: the TikTok and Instagram accounts, screen helpers and the Google
 * Play purchase of an offer.
 */
public class BaseFragment extends Fragment {

    /** The TikTok account (login by user name, session, videos). Set from onAttach. */
    public TikTokAppNew tikTokApp;
    /** The Instagram account. Set from onAttach. */
    protected InstagramSession insAccountManager;
    /** The Play Billing flow; its onPurchasesUpdated is the listener billing calls. */
    protected PurchaseFlow purchaseFlow;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (tikTokApp == null) {
            tikTokApp = new TikTokAppNew(context);
        }
        insAccountManager = InstagramSession.getInstance(context);
        if (purchaseFlow == null) {
            purchaseFlow = new PurchaseFlow(context, this::onPayResult, "_fragment");
        }
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * Buys the store product skuId through Google Play. The purchase comes back through
     * onPayResult; a cancelled purchase posts "purchase_cancelled_fragment", any other failure
     * "purchase_item_unavailable_fragment" on EventBus.
     */
    public void startPurchase(String skuId, String offerType, String price) {
        purchaseFlow.start(getActivity(), skuId, offerType, price);
    }

    /**
     * A bought purchase: data carries "offerType", "originalJson" and "signature"; requestCode is
     * the billing response code (BillingResponseCode.OK); price is the price given to
     * startPurchase, orderId the store order id, offerId the store product id.
     */
    protected void onPayResult(int requestCode, Intent data, String price, String orderId, String offerId) {
    }

    public void endBillingConnection() {
        if (purchaseFlow != null) {
            purchaseFlow.end();
        }
    }

    protected void logPaymentStart(String orderId) {
        Logger.log("BaseFragment", "payment verification started for order " + orderId);
    }

    /** Dims the window behind a popup. */
    public void dimBackground() {
        setWindowAlpha(0.5f);
    }

    public void restoreBackground() {
        setWindowAlpha(1f);
    }

    private void setWindowAlpha(float alpha) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /** Whether the user has bound an e-mail address (the flag the settings load stores). */
    public boolean ifBindEmail() {
        return (boolean) SpUtils.get(getContext(), "SP_IF_BIND_EMAIL", false);
    }

    /**
     * Which native ad views take clicks: "all", "bt", "b" or "bti". No setting carries the mode,
     * so every ad view takes clicks.
     */
    protected String getAdClickMode() {
        return "all";
    }

    /** A user name was entered for a TikTok login. */
    protected void onLoginStart() {
        Activity activity = getActivity();
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /** The TikTok profile was read: the account is a normal (not placeholder) login. */
    protected void onLoginSuccess() {
        if (getContext() != null) {
            new TikTokSessionNew(getContext()).putIsLoginNormal(true);
        }
    }

    /** The TikTok login of userName failed for reason: the dialogs close and the user is told. */
    protected void handleLoginFailure(String userName, String reason) {
        Logger.log("BaseFragment", "login failed for " + userName + ": " + reason);
        if (tikTokApp != null) {
            tikTokApp.pubCloseProgress();
            tikTokApp.pubCloseWebDialog();
        }
        if (getContext() != null) {
            ToastUtils.show(getString(R.string.io));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        endBillingConnection();
    }
}
