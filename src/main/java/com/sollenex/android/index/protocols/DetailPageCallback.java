/*
 * Callback type passed to DetailPage.setCallback; it declares no methods.
 */
package com.sollenex.android.index.protocols;

public interface DetailPageCallback {
}
