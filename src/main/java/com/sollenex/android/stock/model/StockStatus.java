package com.sollenex.android.stock.model;

public enum StockStatus {
    LISTED,
    UNLISTED,
    SUSPEND,
    DELIST;
}
