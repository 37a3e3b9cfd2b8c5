/*
 * Screen contract for the section and chapter list. The presenter calls these methods to report
 * request start, success, failure, offline state, forced logout or registration, and paging
 * changes. The remaining methods cover setup and navigation on the view side.
 */
package com.talranor.demo.section;

import com.talranor.demo.models.SectionChapter;

public interface SectionChapterView {

    void initialize();

    void showOfflineDataAvailableSnack();

    void parseDataFromIntent();

    void initializeList();

    void callSectionListAPIEnd();

    void callSectionListAPiStarted();

    void refreshList();

    void fetchingSuccess();

    void setSectionChapterAdapter();

    /**
     * The presenter passes false when the course has sections and true when it is content only.
     */
    void showCourseName(String courseName, Boolean isSections);

    void showInternetSnackbar();

    /**
     * Called after the presenter has removed the null placeholder row, so the list can drop its
     * spinner.
     */
    void removeLoadMoreProgress();

    void callMaintainanceAPI(String ramzApiTag, int statusCode, String responseString);

    void fetchSectionDetails(Boolean isRefreshLayout);

    void fetchingFailure(String reason);

    void hideLbView();

    void showDialogToForceRegister(String message);

    void showOrHideFab();

    void launchChapterListFragment(SectionChapter sectionChapter);

    void launchDetailsFragment(SectionChapter sectionChapter);
}
