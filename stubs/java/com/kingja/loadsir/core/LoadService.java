// Stand-in for LoadSir (com.kingja.loadsir): LoadService, the layer put in the target's place that
// shows either the target (success) or one registered state page over it.
package com.kingja.loadsir.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadService<T> {
    private final FrameLayout loadLayout;
    private final View target;
    private final List<Callback> callbacks;
    private final Callback.OnReloadListener reloadListener;
    private final Map<Class<? extends Callback>, View> pages = new HashMap<>();
    private Class<? extends Callback> current;

    LoadService(Object target, List<Callback> callbacks, Class<? extends Callback> defaultCallback,
                Callback.OnReloadListener reloadListener) {
        View view = target instanceof Activity
                ? ((ViewGroup) ((Activity) target).findViewById(android.R.id.content)).getChildAt(0)
                : (View) target;
        this.target = view;
        // These Callback objects are shared by every target registered through the same LoadSir;
        // LoadSir copies each callback for every registered target.
        this.callbacks = callbacks;
        this.reloadListener = reloadListener;
        Context context = view.getContext();
        loadLayout = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(loadLayout, index, lp);
        }
        loadLayout.setId(View.generateViewId());
        loadLayout.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (defaultCallback != null) showCallback(defaultCallback);
    }

    public void showSuccess() {
        hideCurrent();
        target.setVisibility(View.VISIBLE);
    }

    /**
     * Switches pages on the calling thread; LoadSir posts the switch to the main thread when it is
     * called from another thread.
     */
    public void showCallback(Class<? extends Callback> callbackClass) {
        Callback callback = find(callbackClass);
        if (callback == null) {
            throw new IllegalArgumentException("The Callback (" + callbackClass.getName() + ") is nonexistent.");
        }
        if (callbackClass.equals(current)) return;
        hideCurrent();
        View page = pages.get(callbackClass);
        if (page == null) {
            page = callback.createView(loadLayout.getContext(), reloadListener);
            pages.put(callbackClass, page);
            loadLayout.addView(page, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        target.setVisibility(View.INVISIBLE);
        page.setVisibility(View.VISIBLE);
        current = callbackClass;
    }

    /** The callback page showing now, or null while the target shows. */
    public Class<? extends Callback> getCurrentCallback() {
        // After showSuccess() this stub gives null, while LoadSir gives SuccessCallback.class.
        return current;
    }

    public FrameLayout getLoadLayout() {
        return loadLayout;
    }

    private void hideCurrent() {
        if (current == null) return;
        View page = pages.get(current);
        if (page != null) page.setVisibility(View.GONE);
        current = null;
    }

    private Callback find(Class<? extends Callback> callbackClass) {
        for (Callback callback : callbacks) {
            if (callback.getClass().equals(callbackClass)) return callback;
        }
        return null;
    }
}
