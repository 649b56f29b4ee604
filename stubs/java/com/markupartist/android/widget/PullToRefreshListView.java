/*
 * Stand-in for the pull-to-refresh list widget that the app's screens use; the original library
 * is not available here. It is a plain ListView with one header row (so the screens subtract 1
 * from a clicked position): tapping the header starts a refresh, onRefreshComplete() resets it.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final String TAP_LABEL = "แตะเพื่อรีเฟรช";
    private static final String REFRESHING_LABEL = "กำลังโหลด...";

    private final TextView header;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setText(TAP_LABEL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 24, 0, 24);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRefreshListener != null) {
                    header.setText(REFRESHING_LABEL);
                    onRefreshListener.onRefresh();
                }
            }
        });
        addHeaderView(header);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        header.setText(TAP_LABEL);
    }
}
