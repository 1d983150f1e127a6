package com.welnelin.mishifeng.common.provider;

/**
 * 搜索模块
 */
public interface ISearch {

    /**
     * @return 搜索框当前处于可用状态
     */
    boolean isEnabled();

    /**
     * @return 搜索框提示内容
     */
    String getHint();

    /**
     * @return 搜索框当前已填写的内容
     */
    String getKeyword();

    /**
     * 设定搜索框当前展示的内容，但是此方法不会触发搜索
     * @param keyword 制定内容
     */
    void setKeyword(String keyword);

    /**
     * 设定搜索框是否可以显示历史搜索
     * @param showHistory show
     */
    void setShowHistory(boolean showHistory);
}
