// Stand-in for LoadSir (com.kingja.loadsir): Callback, one state page (loading, empty, error...) of a LoadService.
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.View;

public abstract class Callback {
    public interface OnReloadListener {
        void onReload(View v);
    }

    /** The layout of this state page. */
    protected abstract int onCreateView();

    /** Called once after the page is inflated. */
    protected void onViewCreate(Context context, View view) {
    }

    /** Called on a tap on the page; true consumes it, false passes it on to the OnReloadListener. */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }

    public View createView(Context context, OnReloadListener reloadListener) {
        View view = View.inflate(context, onCreateView(), null);
        view.setOnClickListener(v -> {
            if (!onReloadEvent(context, view) && reloadListener != null) reloadListener.onReload(v);
        });
        onViewCreate(context, view);
        return view;
    }
}
