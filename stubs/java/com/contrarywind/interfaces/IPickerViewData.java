/*
 * Stand-in for the wheel view of Android-PickerView (com.contrarywind:wheelview), which no
 * registry serves. An option that gives the picker its own label; other options show toString().
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
