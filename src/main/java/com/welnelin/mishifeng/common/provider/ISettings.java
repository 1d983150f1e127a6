package com.welnelin.mishifeng.common.provider;

import java.util.HashMap;

/**
 * 配置项
 */
public interface ISettings {

    /**
     * 获取指定url对应的cookies数据
     * @param url url
     * @return map
     */
    HashMap<String, String> getCookies(String url);

    /**
     * 从加密存储中获取数据
     * @param key key
     * @param defValue 默认值
     * @return value or defValue
     */
    String getString(String key, String defValue);

    /**
     * 以加密的方式存储
     * @param key key
     * @param value value
     * @return 是否保存成功
     */
    boolean putString(String key, String value);

}
