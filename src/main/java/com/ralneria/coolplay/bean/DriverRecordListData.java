package com.ralneria.coolplay.bean;

import com.ralneria.coolplay.domain.CarRecord;
import java.util.List;

/**
 * A page of a car's drives.
 */
public class DriverRecordListData {

    private List<CarRecord> records;
    private int total;
    private int page;
    private int size;

    public List<CarRecord> getRecords() {
        return records;
    }

    public void setRecords(List<CarRecord> records) {
        this.records = records;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
