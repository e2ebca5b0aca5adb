package com.rallalin.clstoeng.history;

/**
 * Paging callbacks for the history list of a tab: load the page after the current data, or reload
 * the first page.
 */
public interface HistoryHandler {

    void handleloadNextData(int page, int pageSize, int tabNo);
    void handleRefresh(int pageSize, int tabNo);
}
