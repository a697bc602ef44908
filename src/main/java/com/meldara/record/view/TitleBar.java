/*
 * A title bar that inflates a fixed layout holding a back icon, left text, title, right text and
 * right icon. Its setters set the content, visibility and click callback of each. Text setters
 * show their view for non-empty text and hide it for empty text, and image setters show the icon
 * they set. Click setters wrap the callback so it receives the child view, and some forward only
 * when ClickCheck.isFastClick() returns true. Every constructor calls init to look up the
 * children, so setters work right after construction.
 */
package com.meldara.record.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldara.common.utils.ClickCheck;
import com.meldara.record.R;

public class TitleBar extends RelativeLayout {
    private Context mContext;

    //返回按钮、左边text，中间标题、右边text、右边图标
    private ImageView btnBack, rightImage;
    private TextView leftText, titleText, rightText;

    public TitleBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // With attachToRoot true the layout's contents go under this bar, so the returned view is
        // the bar itself and the lookups search its new children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_title_bar_layout, this, true);

        btnBack = view.findViewById(R.id.iv_back);
        leftText = view.findViewById(R.id.tv_left);
        titleText = view.findViewById(R.id.tv_title);
        rightText = view.findViewById(R.id.tv_right);
        rightImage = view.findViewById(R.id.iv_right);
    }

    public void setBtnBackClickListener(OnClickListener onClickListener) {
        btnBack.setVisibility(VISIBLE);
        // Forwards every click with no ClickCheck guard, unlike the overload that also sets an
        // image.
        btnBack.setOnClickListener(view -> onClickListener.onClick(btnBack));
    }

    public void setBtnBackClickListener(int id, OnClickListener onClickListener) {
        btnBack.setImageResource(id);
        btnBack.setVisibility(VISIBLE);
        btnBack.setOnClickListener(view -> {
            // The callback runs only when ClickCheck.isFastClick() returns true.
            if (ClickCheck.isFastClick()) {
                onClickListener.onClick(btnBack);
            }
        });
    }

    public void setRightImageClickListener(OnClickListener onClickListener) {
        //右侧图片 ,  默认隐藏 , 只需要传入onClickListener 以设置为显示可点即可
        rightImage.setVisibility(VISIBLE);
        rightImage.setOnClickListener(view -> {
            if (ClickCheck.isFastClick()) {
                onClickListener.onClick(rightImage);
            }
        });
    }

    public void setRightImageVisibility(boolean isShow) {
        if (isShow) {
            rightImage.setVisibility(VISIBLE);
        } else {
            rightImage.setVisibility(GONE);
        }
    }

    public void setLeftTextImageVisibility(boolean isShow) {
        if (isShow) {
            btnBack.setVisibility(VISIBLE);
        } else {
            btnBack.setVisibility(GONE);
        }
    }

    public void setRightImageClickListener(int id, OnClickListener onClickListener) {
        //右侧图片 , 需要传入图片以及 onClickListener ,默认显示可点击
        rightImage.setImageResource(id);
        rightImage.setVisibility(VISIBLE);
        // Unlike the one-argument overload, this forwards every click with no ClickCheck guard.
        rightImage.setOnClickListener(view -> onClickListener.onClick(rightImage));
    }

    public void setRightImage(int id) {
        //右侧图片 , 需要传入图片 ,默认显示
        rightImage.setImageResource(id);
        rightImage.setVisibility(VISIBLE);
    }

    public void setbtnBackImage(int id) {
        //返回按钮 , 需要传入图片 ,默认显示
        btnBack.setImageResource(id);
        btnBack.setVisibility(VISIBLE);
    }

    public void setRightTextVisibility(boolean isShow) {
        if (isShow) {
            rightText.setVisibility(VISIBLE);
        } else {
            rightText.setVisibility(GONE);
        }
    }

    public void setRightTextOnClickListener(OnClickListener onclickListener) {
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclickListener.onClick(rightText);
            }
        });
    }

    public void setLeftTextOnClickListener(OnClickListener onclickListener) {
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclickListener.onClick(leftText);
            }
        });
    }

    public void setLeftText(String text) {
        // text must be non-null; an empty string hides the view and leaves its previous text in
        // place.
        if (!text.isEmpty()) { //左边的text ,隐藏和显示仅根据text变化，无需隐藏功能

            leftText.setText(text);
            leftText.setVisibility(VISIBLE);
        } else {
            leftText.setVisibility(GONE);
        }
    }

    public void setLeftDrawablesText(int textsize, String text, Drawable drawable) {
        if (!text.isEmpty()) { //左边的text ,隐藏和显示仅根据text变化，无需隐藏功能

            leftText.setText(text);
            // setTextSize(float) takes sp, so textsize is in sp.
            leftText.setTextSize(textsize);
            // setCompoundDrawables draws with the bounds set here, so the drawable is sized to
            // 24dp square and placed to the right of the text.
            drawable.setBounds(0, 0, dip2px(getContext(), 24), dip2px(getContext(), 24));
            leftText.setCompoundDrawables(null, null, drawable, null);
            leftText.setVisibility(VISIBLE);
        } else {
            leftText.setVisibility(GONE);
        }
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 15dp at density 1.5 is 22.5, and
        // adding 0.5 then truncating gives 23.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setTitleTextBold() {
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * Returns the title view so callers can style it further.
     */
    public TextView setTitleText(String text) {
        //中间的text ,隐藏和显示仅根据text变化，无需隐藏功能
        if (text.isEmpty()) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setVisibility(VISIBLE);
            titleText.setText(text);
        }

        return titleText;
    }

    public TextView setTitleText(int id) {
        // Resolves the string resource, then applies the same empty-hides rule as the String
        // overload.
        String text = getContext().getString(id);
        //中间的text ,隐藏和显示仅根据text变化，无需隐藏功能
        if (text.isEmpty()) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setVisibility(VISIBLE);
            titleText.setText(text);
        }

        return titleText;
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
        // Also switches the right text to bold.
        rightText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setRightText(String text) {
        //右边的text ,隐藏和显示仅根据text变化，无需隐藏功能
        if (text.isEmpty()) {
            rightText.setVisibility(GONE);
        } else {
            rightText.setVisibility(VISIBLE);
            rightText.setText(text);
        }
    }

    public void setRightTextSize(float size) {
        rightText.setTextSize(size);
    }

    public ImageView getBtnBack() {
        return btnBack;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getRightText() {
        return rightText;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    /**
     * Because it is declared here, it hides the inherited View.OnClickListener inside this class.
     * Every unqualified OnClickListener above means this interface, and platform listeners are
     * written as View.OnClickListener.
     */
    public interface OnClickListener {
        //点击回调
        void onClick(View v);
    }
}
