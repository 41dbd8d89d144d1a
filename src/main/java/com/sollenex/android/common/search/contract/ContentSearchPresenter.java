/*
 * Marker presenter for content search; it declares nothing beyond BasePresenter.
 */
package com.sollenex.android.common.search.contract;

import com.sollenex.android.base.BasePresenter;

public interface ContentSearchPresenter extends BasePresenter {

}
