/*
 * Callback that fills the SwipeMenu it is handed with items.
 */
package com.norribex.ictt.ui.menulistview;

/**
 * 创建列表项的侧滑菜单
 * SwipeMenuCreator
 *
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
