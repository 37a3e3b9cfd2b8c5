package com.talranor.demo.home;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * Turns off the shifting mode of a BottomNavigationView, so that every tab keeps its label and
 * all tabs have the same width however many there are. Uses the public API of support design
 * 28.0.0.
 */
public class BottomNavigationViewHelper {

    private BottomNavigationViewHelper() {
    }

    /**
     * Shows the labels of all items and stops the selected item from moving sideways. Call it
     * after the menu items have been added.
     */
    public static void removeShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
