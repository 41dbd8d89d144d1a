/*
 * Names one of the three gain figures a Cube carries: total, daily or monthly.
 */
package com.sollenex.android.cube.model;

public enum CubeCalGainType {
    TOTAL,
    DAILY,
    MONTHLY;
}
