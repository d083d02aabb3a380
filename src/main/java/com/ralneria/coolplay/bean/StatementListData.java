package com.ralneria.coolplay.bean;

import com.ralneria.coolplay.domain.Statement;
import java.util.List;

/**
 * A page of balance statement lines.
 */
public class StatementListData {

    private List<Statement> records;
    private int total;
    private int page;
    private int size;

    public List<Statement> getRecords() {
        return records;
    }

    public void setRecords(List<Statement> records) {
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
