/*
 * Declares callbacks for a list selection, the three alert buttons, reconnect and reset requests,
 * and going offline; most take an int key and position.
 */
package com.talranor.demo.utils;

public interface DataSelectionCallback {

    void dataSelection(int key, int pos);

    void alertPositiveBtn(int key, int pos, String value);

    void alertPositiveBtnWithValue(int key, int pos, String value);

    void alertNegativeBtn(int key, int pos);

    void alertNeutralBtn(int key, int pos);

    void onReConnect(int request);

    void onResetWebservice(Boolean reset);

    void onOffline();
}
