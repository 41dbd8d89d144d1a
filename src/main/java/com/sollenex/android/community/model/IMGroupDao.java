package com.sollenex.android.community.model;

public class IMGroupDao {
}
