/*
 * Base bottom sheet fragment that implements the request and dialog-selection callbacks as empty
 * methods, so subclasses override only the ones they use. It holds no state and adds nothing to
 * the bottom sheet fragment's lifecycle.
 */
package com.talranor.demo.common;

import android.support.design.widget.BottomSheetDialogFragment;

import com.talranor.demo.utils.DataSelectionCallback;
import com.talranor.demo.webservice.RequestListener;

/**
 * Base bottom sheet dialog fragment with no-op request and dialog callbacks.
 */
public class BottomSheetDialogFragmentParent extends BottomSheetDialogFragment implements RequestListener, DataSelectionCallback {

    @Override
    public void dataSelection(int dialogId, int postion) {

    }

    /**
     * Responses and errors are ignored unless a subclass overrides these two methods.
     */
    @Override
    public void onSuccessResponse(String tag,int id, String response) {
    }

    @Override
    public void onErrorResponse(String tag, int id, String error) {
    }

    @Override
    public void alertPositiveBtn(int dialogId, int pasition, String result) {

    }

    @Override
    public void alertNegativeBtn(int dialogId, int position) {

    }

    @Override
    public void alertNeutralBtn(int dialogId, int position) {

    }

    @Override
    public void alertPositiveBtnWithValue(int id, int position, String value) {
    }

    @Override
    public void onResetWebservice(Boolean reset) {
    }

    @Override
    public void onReConnect(int id) {
    }

    @Override
    public void onOffline() {
    }

}
