/*
 * Holds the fixed int ids that bindings use to name their variables. _all takes 0 and the other
 * names run from 1 to 13 with no gap or repeat, so each id picks exactly one variable.
 */
package com.welnelin.mishifeng.main;

/**
 * The data binding ids of the main module, as data binding's compiler generates them: those of
 * the modules it depends on and of its own layouts (the mapper's InnerBrLookup lists the first
 * eleven).
 */
public class BR {
    /**
     * Id 0 is the one data binding uses to report a change of every variable at once.
     */
    public static final int _all = 0;
    public static final int albumName = 1;
    public static final int albumCount = 2;
    public static final int albumPath = 3;
    public static final int viewModel = 4;
    public static final int selectCount = 5;
    public static final int title = 6;
    public static final int listAdapter = 7;
    public static final int menu = 8;
    public static final int gridAdapter = 9;
    public static final int itemClickListener = 10;
    public static final int clickListener = 11;
    public static final int listMenuModel = 12;
    public static final int menuModel = 13;
}
