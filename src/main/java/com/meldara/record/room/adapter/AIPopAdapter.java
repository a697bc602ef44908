/*
 * Binds a list of QualityEntity rows into two layouts chosen by each item's type. Type 0 rows show
 * a process name with a status icon, and type 1 rows show that name joined to an error message.
 * The base adapter calls convert once per visible row, with a holder already inflated from the
 * layout registered for that type.
 */
package com.meldara.record.room.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.meldara.record.R;
import com.meldara.record.room.entity.QualityEntity;

import java.util.List;

public class AIPopAdapter extends BaseMultiItemQuickAdapter<QualityEntity, BaseViewHolder> {

    /**
     * Type keys compared with QualityEntity.getItemType(). Each one needs a layout registered
     * through addItemType before rows are bound.
     */
    private int parent = 0;
    private int child = 1;

    public AIPopAdapter(List<QualityEntity> data) {
        super(data);
        addItemType(parent, R.layout.item_ai_pop_parent);
        addItemType(child, R.layout.item_ai_pop_child);
    }

    @Override
    protected void convert(BaseViewHolder helper, QualityEntity item) {
        if (item.getItemType() == parent) {
            TextView tvName = helper.getView(R.id.tv_name);
            ImageView imageState = helper.getView(R.id.image_state);
            tvName.setText(item.getSegment().getProcName());
            // The icon is hidden when getState() is true, so it marks only rows whose state is
            // false.
            if (item.getSegment().getState()) {
                imageState.setVisibility(View.GONE);
            } else {
                imageState.setVisibility(View.VISIBLE);
            }
        } else {
            TextView tvName = helper.getView(R.id.tv_name);
            // Child rows accept a null segment and fall back to the plain string resource. For
            // example, procName "Scan" with errmsg "timeout" shows "Scan:timeout".
            if (item.getSegment() != null && !TextUtils.isEmpty(item.getSegment().getErrmsg())) {
                tvName.setText(item.getSegment().getProcName() + ":" + item.getSegment().getErrmsg());
            } else {
                tvName.setText(item.getSegment() == null ? mContext.getString(R.string.c0081)
                        : item.getSegment().getProcName() + ":" + mContext.getString(R.string.c0081));
            }
        }
    }
}
