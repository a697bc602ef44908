// Stand-in for the SmartRefreshLayout library: the handle a header is given at initialisation (no header here calls into it).
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
