/*
 * Each constant names one bindable variable, and binding code refers to that variable by the
 * number. _all, which is 0, stands for every variable at once.
 */
package com.welnelin.mishifeng.publish;

/**
 * The data binding ids of the publish module, as data binding's compiler generates them: the
 * values the module's mapper lists (InnerBrLookup).
 */
public class BR {
    public static final int _all = 0;
    public static final int albumName = 1;
    public static final int albumCount = 2;
    public static final int albumPath = 3;
    public static final int viewModel = 4;
    public static final int selectCount = 5;
}
