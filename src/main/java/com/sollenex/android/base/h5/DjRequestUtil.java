package com.sollenex.android.base.h5;

public class DjRequestUtil {
}
