// Stand-in for NetEase quick login's authorisation page config (a sign-in service, not rebuilt): only what
// QuickLoginUiConfig sets, the dialog form and custom views with their click listeners.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class UnifyUiConfig {
    final Context context;
    final boolean dialogMode;
    final Map<View, CustomViewListener> customViews;

    private UnifyUiConfig(Builder builder, Context context) {
        this.context = context;
        this.dialogMode = builder.dialogMode;
        this.customViews = builder.customViews;
    }

    public interface CustomViewListener {
        void onClick(Context context, View view);
    }

    public static class Builder {
        private boolean dialogMode;
        private final Map<View, CustomViewListener> customViews = new LinkedHashMap<>();

        public Builder setDialogMode(boolean dialogMode) {
            this.dialogMode = dialogMode;
            return this;
        }

        public Builder addCustomView(View view, CustomViewListener listener) {
            customViews.put(view, listener);
            return this;
        }

        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig(this, context);
        }
    }
}
