/*
 * Contract that gives a detail page a codes parameter and a color flag.
 */
package com.sollenex.android.index.protocols;

public interface DetailData {
    public String getCodesParam();

    public boolean isNeedColor();
}
