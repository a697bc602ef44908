// Stand-in for the SmartRefreshLayout library: how a header moves while the content is pulled.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle { Translate }
