package com.lanravio.service.widget.flycotab.listener;

/**
 * Told when a tab is tapped: {@link #onTabSelect} for a tab that was not current,
 * {@link #onTabReselect} for the current one.
 */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
