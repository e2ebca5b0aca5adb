package com.rallalin.clstoeng.history;

/**
 * Paging callbacks for the history list: load the page after the current data, or reload from a
 * given page.
 */
public interface HistoryHandler {

    void handleloadNextData(int page, int pageSize, int totalItems);
    void handleRefresh(int page, int pageSize);
}
