// Stand-in for the SmartRefreshLayout library: makes the header for every refresh layout created later.
package com.scwang.smartrefresh.layout.listener;

import android.content.Context;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
