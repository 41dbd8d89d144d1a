package com.sollenex.android.base.h5;

public class JSBridge {
}
