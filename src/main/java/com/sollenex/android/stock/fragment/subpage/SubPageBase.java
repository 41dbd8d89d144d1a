/*
 * An empty abstract base type that HideableSubPage extends.
 */
package com.sollenex.android.stock.fragment.subpage;

public abstract class SubPageBase {
}
