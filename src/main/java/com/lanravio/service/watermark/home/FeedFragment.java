package com.lanravio.service.watermark.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lanravio.service.watermark.detail.TagCatalog;
import com.lanravio.service.watermark.detail.TagDetailActivity;
import com.insight.ai.follow.analyzer.follower.app.R;

/**
 * A review home page: the tag categories; a tap opens that category's tags.
 */
public class FeedFragment extends Fragment {

    /**
     * kind is the tab the page sits under ("hot" or "new"); both list the same categories.
     */
    public static FeedFragment newInstance(String kind) {
        return new FeedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_feed, container, false);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, TagCatalog.TYPES));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(requireContext(), TagDetailActivity.class);
            intent.putExtra("type", TagCatalog.TYPES[position]);
            startActivity(intent);
        });
        return list;
    }
}
