package com.syvenor.utils;

/**
 * 排序接口
 */
public interface SortProvider {
    /**
     * 提供排序方式
     * @return 排序方式
     */
    public String getProvideSort();
}
