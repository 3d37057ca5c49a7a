package com.obvivio.ac.schema;

/**
 * One page of a list: how many items there are in all, and the handle of the next page (null after
 * the last).
 */
public abstract class PagedResult {

    /**
     * Null until it is set. It counts every item, not just this page's.
     */
    private Long total;
    private String fetchHandle;

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public String getFetchHandle() {
        return fetchHandle;
    }

    public void setFetchHandle(String fetchHandle) {
        this.fetchHandle = fetchHandle;
    }
}
