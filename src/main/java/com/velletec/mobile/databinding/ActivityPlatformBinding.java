/*
 * Binds the inflated platform layout to typed fields for its root FrameLayout, a ProgressBar and a
 * GabaWebView. inflate loads the layout, attaches it to the parent if asked, then passes it to
 * bind, which looks up both children by ID and throws a NullPointerException naming the first
 * missing one.
 */
package com.velletec.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velletec.mobile.GabaWebView;
import com.velletec.mobile.R;

public final class ActivityPlatformBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final ProgressBar platformLoading;
    public final GabaWebView platformWebView;

    private ActivityPlatformBinding(
            FrameLayout rootView,
            ProgressBar platformLoading,
            GabaWebView platformWebView) {
        this.rootView = rootView;
        this.platformLoading = platformLoading;
        this.platformWebView = platformWebView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityPlatformBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, leaving the root detached.
        return inflate(inflater, null, false);
    }

    public static ActivityPlatformBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Attachment is done once, explicitly, below; parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_platform, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * root must be the layout's FrameLayout, or the cast throws ClassCastException.
     */
    public static ActivityPlatformBinding bind(View root) {
        int id = R.id.platformLoading;
        ProgressBar loading = ViewBindings.findChildViewById(root, id);
        if (loading != null) {
            // id is reassigned before each lookup so that, on failure, it holds the missing view's
            // ID; a missing loading bar yields platformLoading in the message.
            id = R.id.platformWebView;
            GabaWebView web = ViewBindings.findChildViewById(root, id);
            if (web != null) {
                return new ActivityPlatformBinding((FrameLayout) root, loading, web);
            }
        }
        String missing = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missing));
    }
}
