package com.obvivio.ac.schema;

import java.util.HashMap;

/**
 * A request for a list: the filters the handler made of the request data (null for none) and the
 * page asked for (its size, and the handle the previous page answered; empty for the first).
 */
public class FilterableSecuredRequest extends SecuredRequest {

    private HashMap<String, Object> filters;
    /**
     * Zero unless it is set.
     */
    private int fetchSize;
    private String fetchHandle;

    public HashMap<String, Object> getFilters() {
        return filters;
    }

    /**
     * Takes a raw map, so the types of its keys and values are not checked when it is set.
     */
    public void setFilters(HashMap filters) {
        this.filters = filters;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public String getFetchHandle() {
        return fetchHandle;
    }

    public void setFetchHandle(String fetchHandle) {
        this.fetchHandle = fetchHandle;
    }
}
