/*
 * Checks that the order-history list adapter binds five orders parsed from JSON: each row's status
 * text, follower count and offer-kind layout. It also checks that a tap on the row's customService
 * view reports that row's index. Each order is bound into a fresh holder, so each row's assertions
 * see only its own binding.
 */
package com.lanravio.service.main.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.service.data.bean.reponse.Order;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryAdapterTest {

    @Test
    public void rowsShowTheirStatusKindAndReportClicks() {
        Context context = RuntimeEnvironment.getApplication();
        // Fresco can be initialized only once per process, and another test in the same run may
        // already have done it.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context);
        }
        String[] statuses = {"pending", "processing", "finished", "failure", "queued"};
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < statuses.length; i++) {
            // Gson's default lenient parsing accepts the unquoted keys and single quotes. Only
            // order 0 gets a like offer, so it alone should show the like layout and hide the
            // follow layout.
            json.append(i == 0 ? "" : ",").append("{viewOffer:{offer_id:'").append(i == 0 ? "like_iap_1000" : "follow_iap_500")
                    .append("',iap:'$4.99',follow:500},media:{picture:'file:///none.jpg'},orderStatus:'")
                    .append(statuses[i]).append("'}");
        }
        List<Order> orders = new Gson().fromJson(json.append("]").toString(), new TypeToken<List<Order>>() {
        }.getType());
        OrderHistoryAdapter adapter = new OrderHistoryAdapter(context, orders);
        // A one-element array lets the listener lambda record the index it was handed.
        int[] clicked = {-1};
        adapter.setOnOrderClickListener((order, index) -> clicked[0] = index);
        // The four known statuses map to resource strings, while an unknown status such as queued
        // is expected to appear as its raw text.
        String[] expected = {context.getString(R.string.jg), context.getString(R.string.jh),
                context.getString(R.string.jf), context.getString(R.string.ji), "queued"};
        FrameLayout parent = new FrameLayout(context);
        for (int i = 0; i < orders.size(); i++) {
            OrderHistoryAdapter.OrderHistoryHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals(expected[i], holder.tvState.getText().toString());
            assertEquals("500", holder.tvFollowerCount.getText().toString());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, holder.like_layout.getVisibility());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, holder.follow_layout.getVisibility());
            holder.customService.performClick();
            assertEquals(i, clicked[0]);
        }
    }
}
