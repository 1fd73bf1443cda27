package com.eldara.elemez.storage;

import android.database.Cursor;

import java.util.List;

/**
 * Contract for reading a window of stored rows and deleting handled ones.
 */
public interface IStoreReader<T> {
    public static final int MinimumRowsCount = 3;
    public Cursor getBuckets();
    public void delete(List<T> buckets);
}
