package com.fenrevo.smartrefresh.smartrefresh.layout.api;

/**
 * 加载更多底部
 * Load-more footer
 */
public interface RefreshFooter {

    /**
     * 设置数据全部加载完成，将不能再次触发加载功能
     * @return 是否支持全部加载完成的状态
     */
    boolean setNoMoreData(boolean noMoreData);
}
