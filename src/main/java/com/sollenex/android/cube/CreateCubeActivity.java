/*
 * Runs a three-step cube creation flow in a view pager: a name page, a market page and a
 * rebalancing page. Each page fragment reports its result through a listener callback here, which
 * moves the pager on and hands the chosen name and market to the rebalance fragment. Back presses
 * step back one page, and ask for confirmation before holdings are discarded or the flow is left.
 * A server check at startup stores whether creation is allowed and its message. Until that check
 * succeeds, a submitted name shows the message instead of advancing.
 */
package com.sollenex.android.cube;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.cube.fragment.NameCubeFragment;
import com.sollenex.android.cube.fragment.NameCubeFragment.OnNameCreatedListener;
import com.sollenex.android.cube.fragment.RebalanceFragment;
import com.sollenex.android.cube.fragment.RebalanceFragment.RebalanceListener;
import com.sollenex.android.cube.fragment.SelectMarketFragment;
import com.sollenex.android.cube.fragment.SelectMarketFragment.MarketSelectListener;
import com.sollenex.android.cube.widget.NonSwipeableViewPager;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

public class CreateCubeActivity extends BaseActivity
        implements OnNameCreatedListener, RebalanceListener, MarketSelectListener {

    private ProgressBar progressBar;
    private NonSwipeableViewPager pager;

    /**
     * Holds the three page fragments in step order. The adapter serves pages from it, and the
     * callbacks cast index 2 to RebalanceFragment, so the order must stay fixed.
     */
    private List<Fragment> fragments;
    private String message;
    /**
     * Starts false, so onNameCreated does not advance before checkCubeCreatable answers. At that
     * point message is still null and nothing is shown.
     */
    private boolean success = false;

    /**
     * Steps: name -> market -> rebalancing
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cube_create);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        pager = (NonSwipeableViewPager) findViewById(R.id.pager);
        pager.setEnabled(false);
        fragments = new ArrayList<>();
        // Each page reuses a fragment the fragment manager restored, or else creates a new one.
        // restoredOr reads pager.getId(), so the pager must be looked up first.
        fragments.add(restoredOr(0, NameCubeFragment.newInstance("")));
        fragments.add(restoredOr(1, SelectMarketFragment.newInstance()));
        fragments.add(restoredOr(2, RebalanceFragment.newInstance(false, true, null)));

        pager.setAdapter(new CreateCubeAdapter(getSupportFragmentManager()));


        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The progress bar counts steps from 1, so page 0 shows 1 and page 2 shows 3.
                progressBar.setProgress(position + 1);

                // Selecting any page other than rebalancing clears the holdings chosen there.
                if (position != 2 && CreateCubeActivity.this.fragments != null && CreateCubeActivity.this.fragments.get(2) != null) {
                    ((RebalanceFragment) CreateCubeActivity.this.fragments.get(2)).clearHoldings();
                }

                int titleId;

                if (position == 1) {
                    titleId = R.string.select_market;
                } else if (position == 2) {
                    titleId = R.string.rebalance;
                } else {
                    titleId = R.string.create_cube;
                }

                // The title is set only when an action bar exists.
                if (CreateCubeActivity.this.getSupportActionBar() != null) {
                    CreateCubeActivity.this.setTitle(titleId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A failed check shows the server message at once. A request failure only shows the error
        // and leaves success false, so the name step stays blocked.
        getHttpService().checkCubeCreatable(new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(RequestResult result) {
                CreateCubeActivity.this.success = result.isSuccess();
                CreateCubeActivity.this.message = result.getMessage();
                if (!CreateCubeActivity.this.success) {
                    CreateCubeActivity.this.showServerMessage();
                }

            }
        });

    }

    /**
     * Returns the page fragment the fragment manager restored for this position, so the list and
     * the adapter share one instance; otherwise returns the given new fragment.
     */
    private Fragment restoredOr(int position, Fragment fallback) {
        // The tag has the form FragmentPagerAdapter gives the fragments it adds, built from the
        // pager's view id and the position.
        Fragment restored = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return restored != null ? restored : fallback;
    }

    @Override
    protected void initSwipeBack() {
        // Swipe-back is turned off for this whole activity.
        disableSwipeBack();
    }

    private void showServerMessage() {
        // A null or empty message, as before the check answers, shows nothing.
        if (message != null && message.length() > 0) {
            ToastUtil.showMessage(message);
        }
    }

    @Override
    public void onMarketSelected(String market) {
        // Jumps to rebalancing and passes it the market picked on page 1.
        pager.setCurrentItem(2, true);
        ((RebalanceFragment) fragments.get(2)).setMarket(market);
    }

    @Override
    public void onNameCreated(String name) {
        // Blocks moving past the name step until the server check has succeeded.
        if (!success) {
            showServerMessage();
        } else {
            pager.setCurrentItem(1, true);
            ((RebalanceFragment) fragments.get(2)).setName(name);
        }
    }

    @Override
    protected Boolean isSwipeBackAllowed() {
        // Reports swipe-back as allowed only on the first page.
        return pager.getCurrentItem() == 0;
    }

    @Override
    public void onBackPressed() {
        // On rebalancing, any selected holdings need confirmation before stepping back to the
        // market page. With none selected, it steps back at once.
        if (pager.getCurrentItem() == 2) {
            if (!((RebalanceFragment) fragments.get(2)).isEmpty()) {
                new MaterialDialog.Builder(this).content(R.string.tip_discard_selected_holdings)
                        .positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                    }
                }).show();
            } else {
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }

        } else if (pager.getCurrentItem() > 0) {
            // The market page steps back to the name page without asking.
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        } else {
            // On the first page, back closes the activity only after the user confirms discarding
            // the cube.
            new MaterialDialog.Builder(this).content(R.string.tip_discard_create_cube)
                    .positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            }).show();
        }
    }

    /**
     * Serves pages directly from the fragments list, so there are three pages and positions 0 to 2
     * follow the step order.
     */
    class CreateCubeAdapter extends FragmentPagerAdapter {

        public CreateCubeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
