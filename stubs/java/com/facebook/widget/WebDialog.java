/*
 * Stand-in for the Facebook SDK's share dialog (the Facebook service is not rebuilt here): a plain
 * dialog that shows the link that would be shared.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.Session;

public class WebDialog extends Dialog {

    public WebDialog(Context context, String link) {
        super(context);
        setTitle("แชร์ไปยัง Facebook");
        TextView text = new TextView(context);
        text.setText(link);
        text.setPadding(32, 32, 32, 32);
        setContentView(text);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle params;

        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public WebDialog build() {
            return new WebDialog(context, params.getString("link"));
        }
    }
}
