/*
 * Plugin whose init is empty, so loading it performs no setup.
 */
package com.welnelin.mishifeng.city;

import org.cn.plugin.Plugin;

public class CityPlugin implements Plugin {

    @Override
    public void init() {
    }
}
