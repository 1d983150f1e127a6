/*
 * Click callback that receives the clicked item as a plain Object, which each implementer casts to
 * its own model.
 */
package com.welnelin.mishifeng.main.message.adapter;

/**
 * 消息
 */
public interface CustomClickListener {
    void onItemClick(Object object);
}
