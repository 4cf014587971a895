/*
 * Inflates a page whose watermark button starts HomeActivity; the fragment keeps no state and
 * takes no arguments.
 */
package com.lanravio.service.watermark.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.insight.ai.follow.analyzer.follower.app.R;

/**
 * A review home page: the entry to the watermark editor.
 */
public class SquareFragment extends Fragment {

    public static SquareFragment newInstance() {
        return new SquareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_square, container, false);
        // requireContext is called when the tap happens, and throws IllegalStateException if the
        // fragment is no longer attached by then.
        view.findViewById(R.id.square_watermark).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), HomeActivity.class)));
        return view;
    }
}
