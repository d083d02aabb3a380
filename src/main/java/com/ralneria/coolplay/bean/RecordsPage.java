package com.ralneria.coolplay.bean;

import java.util.List;

/**
 * A page of a list the server answers as {records}.
 */
public class RecordsPage<T> {

    private List<T> records;

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }
}
