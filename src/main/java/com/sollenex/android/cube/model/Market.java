package com.sollenex.android.cube.model;

public enum Market {
    CN,
    US,
    HK;

    private boolean hK;
    private boolean uS;

    public boolean isHK() {
        return hK;
    }

    public boolean isUS() {
        return uS;
    }
}
