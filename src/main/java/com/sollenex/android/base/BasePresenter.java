package com.sollenex.android.base;

public interface BasePresenter {
}
