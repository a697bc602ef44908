/*
 * Row view that inflates a name/value pair of text views into itself. The name is read once from
 * the first ItemView styleable attribute in XML, and the value is set later in code through
 * setValue.
 */
package com.meldara.record.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldara.record.R;

public class ItemView extends RelativeLayout {
    private Context mContext;
    private TextView tvName, tvValue;

    public ItemView(Context context){
        this(context, null, 0);
    }

    public ItemView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_item, this, true);
        tvName = view.findViewById(R.id.tv_name);
        tvValue = view.findViewById(R.id.tv_value);
        TypedArray ta = mContext.obtainStyledAttributes(attrs,R.styleable.ItemView);
        // Index 0 of the ItemView styleable. When the attribute is absent, getString returns null
        // and the name text is left empty.
        String value = ta.getString(0);
        tvName.setText(value);
        ta.recycle();
    }

    public void setValue(String value){
        tvValue.setText(value);
    }
}
