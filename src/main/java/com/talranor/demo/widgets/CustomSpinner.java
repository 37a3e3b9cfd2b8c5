package com.talranor.demo.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * A Spinner that also tells its OnItemSelectedListener when the item that is already selected is
 * chosen again (a plain Spinner stays silent then), so choosing the current sort again can, for
 * example, flip the order. A selection is reported once, also where the platform itself reports
 * it.
 */
public class CustomSpinner extends AppCompatSpinner {

    private OnItemSelectedListener userListener;
    private boolean selectionReported;

    private final OnItemSelectedListener forwarder = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectionReported = true;
            if (userListener != null) {
                userListener.onItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (userListener != null) {
                userListener.onNothingSelected(parent);
            }
        }
    };

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        userListener = listener;
        super.setOnItemSelectedListener(listener == null ? null : forwarder);
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        selectionReported = false;
        super.setSelection(position);
        if (sameSelected) {
            reportReselection(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        selectionReported = false;
        super.setSelection(position, animate);
        if (sameSelected) {
            reportReselection(position);
        }
    }

    private void reportReselection(int position) {
        if (!selectionReported && userListener != null) {
            forwarder.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
