package com.sollenex.android.base.util;

public class BatchLogWriter {
}
