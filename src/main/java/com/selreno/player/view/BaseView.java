/*
 * Implemented by both fragments, which call these around their data loads.
 */
package com.selreno.player.view;

/**
 * loading接口，用于fragment在初始化数据时调用，实现base中的方法
 */
public interface BaseView {

    void loading();

    void reLoad();

    void loadFinish();


}
