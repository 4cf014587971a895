/*
 * Shows one category of tag entries in a vertical list, with a coin count and buttons that open
 * the tag store, the VIP screen, or close the screen. The launching intent's "type" extra picks
 * which TagCatalog list is shown, and that list is handed to TagDetailAdapter. onCreate binds the
 * views, registers with EventBus, chooses the list and only then builds the views. The coin count
 * is read under the key "tagCoin" when the screen is set up, and read again whenever a
 * "refreshTagCoins" string event is posted.
 */
package com.lanravio.service.watermark.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.watermark.store.TagStoreActivity;
import com.lanravio.service.review.ReviewVipActivity;
import com.lanravio.service.widget.NumberAnimTextView;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TagDetailActivity extends AppCompatActivity {

    @BindView(R.id.a20)
    RecyclerView rvTagDetails;

    @BindView(R.id.u1)
    LinearLayout coinWrapper;

    @BindView(R.id.qd)
    ImageView ivBack;

    @BindView(R.id.a9c)
    NumberAnimTextView tvCoinNum;

    @BindView(R.id.rf)
    ImageView ivVip;


    /**
     * Refers to one of TagCatalog's static lists rather than a copy of it. The adapter keeps this
     * same list object.
     */
    private List<TagDetailAdapter.TagItem> tags;

    private TagDetailAdapter adapter;

    /**
     * Needs the ButterKnife-bound views and a chosen tags list, so onCreate calls it after bind
     * and loadTagsForType.
     */
    private void initView() {
        adapter = new TagDetailAdapter(this, tags);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(this.getResources().getDrawable(R.drawable.oy));
        rvTagDetails.addItemDecoration(dividerItemDecoration);
        rvTagDetails.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView that changes to the adapter's contents do not change the list's own
        // size, so it can skip some layout passes.
        rvTagDetails.setHasFixedSize(true);
        rvTagDetails.setAdapter(adapter);
        coinWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Intent intent = new Intent(TagDetailActivity.this, TagStoreActivity.class);
                startActivity(intent);
                // Reports the click to the analytics SDK after the store screen is started.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        int coin = (int) SpUtils.get(this, "tagCoin", 0);
        // Appending "" turns the int into a String. With a stored 25, the text is "25"; passing
        // the bare int would pick setText's resource-id overload instead.
        tvCoinNum.setText(coin + "");

        ivVip.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Intent intent = new Intent(TagDetailActivity.this, ReviewVipActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private void loadTagsForType() {
        // The category label chosen by the caller. Each case below matches one label exactly and
        // is case-sensitive, for example "Food" selects TagCatalog.food.
        String type = getIntent().getStringExtra("type");
        switch (type) {
            case "All Tags":
                tags = TagCatalog.allTags;
                break;
            case "Photograph":
                tags = TagCatalog.photograph;
                break;
            case "Food":
                tags = TagCatalog.food;
                break;
            case "Fashion":
                tags = TagCatalog.fashion;
                break;
            case "Travel":
                tags = TagCatalog.travel;
                break;
            case "Weather":
                tags = TagCatalog.weather;
                break;
            case "Celebrate":
                tags = TagCatalog.celebrate;
                break;
            case "Art":
                tags = TagCatalog.art;
                break;
        }
    }

    /**
     * EventBus delivers every String posted to the default bus here. Only "refreshTagCoins" causes
     * the stored coin count to be read again and shown.
     */
    @Subscribe
    public void handleEvent(String event) {
        if ("refreshTagCoins".equals(event)) {
            int coin = (int) SpUtils.get(this, "tagCoin", 0);
            tvCoinNum.setText(coin + "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao);
        ButterKnife.bind(this);
        // Registering here and unregistering in onDestroy limits event delivery to the activity's
        // lifetime.
        EventBus.getDefault().register(this);
        // Must run before initView, because the adapter is built from tags.
        loadTagsForType();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no further events reach the views being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
