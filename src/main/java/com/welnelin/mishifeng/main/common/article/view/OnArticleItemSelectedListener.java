/*
 * Callback interface through which a list of article cards reports a chosen card or a deleted card
 * to the code that hosts it.
 */
package com.welnelin.mishifeng.main.common.article.view;

import com.welnelin.mishifeng.main.common.article.model.Article;

/**
 * 笔记点击监听类
 */
public interface OnArticleItemSelectedListener {

    void onArticleSelected(Article article);

    /**
     * The selected card's delete button: the article is deleted and its card leaves the list.
     */
    void onArticleUnselected(Article article);

}
