package com.galvivan.bean;

/**
 * Paging state of one list: the current page, the page size, the total the server reported and
 * the offset of the first item.
 */
public class PageInfo {

    private int page;
    private int pageSize;
    private int total;
    private int offset;

    public PageInfo(int page, int pageSize, int total, int offset) {
        this.page = page;
        this.pageSize = pageSize;
        this.total = total;
        this.offset = offset;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** Pages the total fills. */
    public int getPageCount() {
        return (total + pageSize - 1) / pageSize;
    }
}
