/*
 * Picks a random article placeholder drawable from a fixed table of six, and holds a shared
 * empty-string constant.
 */
package com.welnelin.mishifeng.main.common.util;

import com.welnelin.mishifeng.main.common.R;

import java.util.Random;

public class ArticleUtils {

    public static String emptyText = "";

    private static int[] placeholderImages = new int[]{
            R.drawable.ic_main_article_placeholder_1,
            R.drawable.ic_main_article_placeholder_2,
            R.drawable.ic_main_article_placeholder_3,
            R.drawable.ic_main_article_placeholder_4,
            R.drawable.ic_main_article_placeholder_5,
            R.drawable.ic_main_article_placeholder_6,
    };

    private static Random random = new Random();

    public static int randomPlaceholder() {
        // nextInt(length) returns 0 to 5 for the six entries, so each drawable is equally likely
        // and the index always stays in range.
        return placeholderImages[random.nextInt(placeholderImages.length) % placeholderImages.length];
    }
}
