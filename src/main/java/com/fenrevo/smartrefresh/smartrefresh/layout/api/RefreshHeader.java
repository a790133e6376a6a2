package com.fenrevo.smartrefresh.smartrefresh.layout.api;

/**
 * 刷新头部
 * Refresh header
 */
public interface RefreshHeader {
}
