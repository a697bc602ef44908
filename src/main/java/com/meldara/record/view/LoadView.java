/*
 * Container for loading, error, empty, blank and network-error states, each inflated from its own
 * layout into this view. The constructors inflate the loading layout and cache its retry button,
 * state image and two text views. showError makes all four visible, setError hides the load text
 * and sets the error message, and showNetError adds a separate message layout. setTvRetryClick
 * works only after tvRetry has been found, which every constructor ensures.
 */
package com.meldara.record.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldara.record.R;

public class LoadView extends RelativeLayout {

    private View errorView, emptyView, blankView, netError;
    private Context mContext;
    private TextView tvRetry, tvLoad, tvError;
    private ImageView imageState;

    public LoadView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public LoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public void initView(){
        // Inflating with attachToRoot true returns the root, so errorView is this LoadView itself
        // and the cached views are found among its children.
        errorView = LayoutInflater.from(mContext).inflate(R.layout.view_loading, this, true);
        tvRetry = errorView.findViewById(R.id.tv_retry);
        imageState = errorView.findViewById(R.id.image_state);
        tvLoad = errorView.findViewById(R.id.tv_load);
        tvError = errorView.findViewById(R.id.tv_error);
    }

    public void setImageState(Drawable drawable){
        imageState.setImageDrawable(drawable);
    }

    public void setTextLoad(String text){
        tvLoad.setText(text);
    }

    public void setError(String text){
        tvLoad.setVisibility(GONE);
        tvError.setText(text);
    }

    public void showError(){
        if (errorView == null){
            initView();
        }
        tvRetry.setVisibility(VISIBLE);
        imageState.setVisibility(VISIBLE);
        tvLoad.setVisibility(VISIBLE);
        tvError.setVisibility(VISIBLE);
    }

    public void setTvRetryClick(final OnClickListener listener){
        if (tvRetry != null){
            tvRetry.setOnClickListener(v -> listener.onClick(tvRetry));
        }
    }

    public void showEmpty(){
        // Here too the returned view is this LoadView, so VISIBLE applies to the whole container.
        // Each call inflates and attaches another copy of the empty layout.
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.item_empty, this, true);
        emptyView.setVisibility(VISIBLE);
    }

    public void showBlank(){
        blankView = LayoutInflater.from(mContext).inflate(R.layout.item_blank, this, true);
    }

    public void showNetError(String msg){
        // The layout is added once and kept, so a later call sets its message and adds no copy.
        if (netError == null) {
            // Inflating without attaching returns the layout's own root, so netError refers to
            // that layout and its visibility can be set on its own.
            netError = LayoutInflater.from(mContext).inflate(R.layout.item_net_error, this, false);
            addView(netError);
        }
        netError.setVisibility(VISIBLE);
        TextView tvMessage = netError.findViewById(R.id.tv_message);
        tvMessage.setText(msg);
    }

    public interface OnClickListener {

        void onClick(View imageError);
    }
}
