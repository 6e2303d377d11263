/*
 * Supplies a wheel's items as text by index, along with their count and a maximum length.
 */
package com.melravan.norrazo.view;

public interface WheelAdapter {

    int getItemsCount();

    String getItem(int i);

    int getMaxLength();
}
