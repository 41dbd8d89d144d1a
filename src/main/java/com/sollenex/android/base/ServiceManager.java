package com.sollenex.android.base;

public class ServiceManager {
}
