// Replacement for SmartRefreshLayout 1.1's OnLoadMoreListener: called on a pull up (stubs/).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
