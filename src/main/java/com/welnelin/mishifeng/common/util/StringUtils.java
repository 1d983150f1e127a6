/*
 * String helpers: finding every position of a keyword, parsing a query string into a map,
 * formatting a distance in meters, and turning snake_case into camelCase. Each works only on its
 * own arguments and shares no state.
 */
package com.welnelin.mishifeng.common.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StringUtils {

    public static int[] indexesOf(String text, String keyword) {
        // A null or empty text gives an empty array; keyword must not be null.
        if (TextUtils.isEmpty(text) || keyword.isEmpty()) {
            return new int[0];
        }
        int index = text.indexOf(keyword);
        if (index < 0) {
            return new int[0];
        }
        int[] list = new int[0];
        // Each match restarts the search one keyword length past it, so matches never overlap:
        // "aaaa" with "aa" gives [0, 2]. The array is copied one slot larger per match.
        for (; index < text.length(); index += keyword.length()) {
            int found = text.indexOf(keyword, index);
            if (found >= 0) {
                list = Arrays.copyOf(list, list.length + 1);
                list[list.length - 1] = found;
                index = found;
            }
        }
        return list;
    }

    public static Map<String, String> parseQuery(String query) {
        String[] items = query.split("&");
        Map<String, String> arguments = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // Splitting on every '=' and re-joining the rest keeps values that contain '=', so
            // "a=b=c" maps a to "b=c". Pairs with no '=' or with an empty value are dropped, and a
            // repeated key keeps its last value.
            String[] arr = items[i].split("=");
            if (arr.length >= 2) {
                String key = arr[0], value = arr[1];
                for (int j = 2; j < arr.length; j++) {
                    value += "=" + arr[j];
                }
                arguments.put(key, value);
            }
        }
        return arguments;
    }

    public static String formatDistance(long distance){
        if (distance < 1000){
            // 小于1千米用米显示
            return distance + "m";
        }
        if (distance < 20000){
            // 小于20千米用千米显示，保留一位小数
            return distance/1000 + "." + distance%1000/100 + "km";
        }
        if (distance < 100000){
            return distance/1000 + "km";
        }

        return ">100km";
    }
    public static String toCamelCase(String s){
        StringBuilder sb = new StringBuilder();
        if(s!=null&&s.length()>0){
            boolean upperCase = false;
            for(int i=0;i<s.length();i++){
                char c = s.charAt(i);
                // Underscores are dropped and the next character is uppercased, so "user_name"
                // gives "userName"; a trailing underscore simply vanishes.
                if("_".charAt(0) == c){
                    upperCase = true;
                }else{
                    if(upperCase){
                        sb.append(Character.toUpperCase(c));
                        upperCase = false;
                    }else{
                        sb.append(c);
                    }

                }

            }
        }
        return sb.toString();
    }
}
