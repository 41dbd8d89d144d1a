/*
 * An empty abstract subtype of BaseSDPageFragment; every behaviour is inherited from it.
 */
package com.sollenex.android.stock.stockdetail;

public abstract class BaseSDListPage extends BaseSDPageFragment
{
}
