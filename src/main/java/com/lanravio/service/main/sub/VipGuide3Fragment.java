/*
 * Builds another guide page like the other guide fragments, using its own layout and string
 * resource: it inflates the view, binds the text and image views, and sets the text from HTML
 * markup.
 */
package com.lanravio.service.main.sub;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanravio.service.base.fragment.BaseFragment;
import com.insight.ai.follow.analyzer.follower.app.R;

public class VipGuide3Fragment extends BaseFragment {
    @BindView(R.id.aa4)
    TextView vipContentStr;
    @BindView(R.id.qc)
    ImageView adPic;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in, container, false);
        // Must run before setText, since vipContentStr is only assigned by this binding.
        ButterKnife.bind(this, view);
        // fromHtml renders the markup in the resource as styled text instead of raw tags.
        vipContentStr.setText(Html.fromHtml(getString(R.string.qy)));
        return view;
    }
}
