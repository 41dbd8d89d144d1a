package com.sollenex.android.base;

public class AppInfo {
}
