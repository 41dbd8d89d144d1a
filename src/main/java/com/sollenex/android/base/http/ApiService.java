package com.sollenex.android.base.http;

public class ApiService {
}
