/*
 * Callback letting a slider host switch into its empty placeholder state.
 */
package com.talranor.demo.propertychapterdetail;

public interface ImageSliderEmptyValuesListener {
    void setEmptyValues();
}
