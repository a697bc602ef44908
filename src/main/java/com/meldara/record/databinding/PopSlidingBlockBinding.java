/*
 * Declares the five views of the pop_sliding_block layout as final fields and provides static
 * factories that create the binding. Every inflate and bind path passes R.layout.pop_sliding_block
 * to ViewDataBinding's static helpers, which build the concrete subclass.
 * PopSlidingBlockBindingImpl is that subclass here: it finds each view by id and hands them to the
 * constructor.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meldara.record.R;
import com.meldara.record.view.SeekBarView;
import com.meldara.record.view.SlideValidateView;

/**
 * Data binding base for the slider captcha layout (pop_sliding_block). It declares no variables;
 * it only holds the views SlidingBlockPop works with.
 */
public abstract class PopSlidingBlockBinding extends ViewDataBinding {
    @NonNull
    public final SeekBarView seekBarView;
    @NonNull
    public final SlideValidateView slide;
    @NonNull
    public final View vBg;
    @NonNull
    public final ImageView vBgSlide;
    @NonNull
    public final View vTouchClose;

    /**
     * Receives views the subclass has already located. _localFieldCount is the number of
     * observable fields the binding watches; PopSlidingBlockBindingImpl passes 0.
     */
    protected PopSlidingBlockBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                     SeekBarView seekBarView, SlideValidateView slide, View vBg, ImageView vBgSlide,
                                     View vTouchClose) {
        super(_bindingComponent, _root, _localFieldCount);
        this.seekBarView = seekBarView;
        this.slide = slide;
        this.vBg = vBg;
        this.vBgSlide = vBgSlide;
        this.vTouchClose = vTouchClose;
    }

    @NonNull
    public static PopSlidingBlockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                 boolean attachToRoot) {
        // Fills in DataBindingUtil's default component and delegates to the four-argument
        // overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PopSlidingBlockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                 boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true, the inflated layout is added to root. With false, root only
        // supplies layout parameters.
        return ViewDataBinding.<PopSlidingBlockBinding>inflateInternal(inflater, R.layout.pop_sliding_block, root, attachToRoot, component);
    }

    @NonNull
    public static PopSlidingBlockBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PopSlidingBlockBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The parent is null and attachToRoot is false, so the returned root view is attached
        // nowhere until the caller adds it.
        return ViewDataBinding.<PopSlidingBlockBinding>inflateInternal(inflater, R.layout.pop_sliding_block, null, false, component);
    }

    public static PopSlidingBlockBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PopSlidingBlockBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells ViewDataBinding which binding class to build for the existing view.
        return (PopSlidingBlockBinding)bind(component, view, R.layout.pop_sliding_block);
    }
}
