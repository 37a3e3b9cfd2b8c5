package com.talranor.demo.widgets;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * Multi-line EditText whose keyboard still shows the Done action. The text wraps over several
 * lines; the action key reports IME_ACTION_DONE to the OnEditorActionListener instead of adding
 * a new line.
 */
public class MutliLineEditText extends GmEdittext {

    public MutliLineEditText(Context context) {
        super(context);
        init();
    }

    public MutliLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MutliLineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if ((getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        if ((getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_UNSPECIFIED) {
            setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_DONE);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // A multi-line field asks the keyboard for an Enter key; ask for the action key instead.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }
}
