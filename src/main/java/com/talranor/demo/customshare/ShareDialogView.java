/*
 * Contract for a share chooser: build targets, fill a list, show the dialog, supply the send
 * intent.
 */
package com.talranor.demo.customshare;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

public interface ShareDialogView {
    List<ShareIntentModel> generateShareIntents();

    void populateList(ListView shareIntentsListView);

    void showDialog();

    Intent getShareIntent();
}
