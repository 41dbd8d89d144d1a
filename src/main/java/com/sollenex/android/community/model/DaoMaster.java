package com.sollenex.android.community.model;

public class DaoMaster {
}
