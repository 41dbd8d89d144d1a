/*
 * Lists every product a user manages as stacked cards: private funds first, then fund
 * combinations, then cubes. onCreate reads three serialized lists and the user from the intent,
 * and renderCards then builds all the views once. A 15 dp spacer follows each card, and a 10 dp
 * spacer is inserted on top when anything was added. Cube cards come from a CubeListAdapter. A
 * returned changed cube is handed to that adapter and the result is passed back to the caller.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.model.SimpleFundCube;
import com.sollenex.android.community.model.SimplePrivateFund;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.FundCubeCardView;
import com.sollenex.android.cube.adapter.CubeListAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.status.ui.view.StatusCardPrivateFund;

import java.util.ArrayList;

public class UserFundCardActivity extends BaseActivity {
    private CubeListAdapter cubeAdapter;
    private User user;
    /**
     * The three list fields start empty but are replaced wholesale by readIntentExtras before
     * rendering.
     */
    private ArrayList<SimplePrivateFund> privateFunds = new ArrayList<>();
    private ArrayList<SimpleFundCube> fundCombines = new ArrayList<>();
    private ArrayList<Cube> cubes = new ArrayList<>();

    @BindView(R.id.rootView)
    LinearLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_card);
        ButterKnife.bind(this);
        setTitle("全部主理的产品");
        readIntentExtras();
        renderCards(privateFunds, fundCombines, cubes);
    }

    /**
     * Must run before renderCards, because the card builders and setupCubeAdapter read user.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        privateFunds = (ArrayList<SimplePrivateFund>) intent.getSerializableExtra("privacy_fund");
        fundCombines = (ArrayList<SimpleFundCube>) intent.getSerializableExtra("fund_combine");
        cubes = (ArrayList<Cube>) intent.getSerializableExtra("cube");
        user = intent.getParcelableExtra("extra_user");
    }

    /**
     * The container is hidden when all three lists are empty. Example: 1 fund, 0 combinations and
     * 2 cubes give fund, spacer, cube, spacer, cube, spacer, and then the top spacer at index 0,
     * for 7 children.
     */
    public void renderCards(ArrayList<SimplePrivateFund> privateFunds, ArrayList<SimpleFundCube> fundCombines, ArrayList<Cube> cubes) {
        int funds = privateFunds.size(), futureFunds = fundCombines.size(),
                count = cubes.size();
        rootView.setVisibility(funds <= 0 && futureFunds <= 0 && count <= 0 ? View.GONE
                : View.VISIBLE);

        if (funds > 0) {
            for (int i =0; i < privateFunds.size(); i ++) {
                rootView.addView(createPrivateFundCard(privateFunds.get(i)));
                addBottomSpacer(rootView);
            }
        }
        if (futureFunds > 0) {
            for (int i =0; i < futureFunds; i ++) {
                rootView.addView(createFundCubeCard(fundCombines.get(i)));
                addBottomSpacer(rootView);
            }
        }
        if (count > 0) {
            setupCubeAdapter(cubes);
            // Every adapter position becomes a view, so each cube the adapter holds is shown.
            for (int i = 0; i < count; i ++) {
                rootView.addView(cubeAdapter.getView(i, null, rootView));
                addBottomSpacer(rootView);
            }
        }
        // Added last so it can check whether any card was added and then insert at index 0.
        addTopSpacer(rootView);
    }

    /**
     * 有内容时在顶部插入留空
     */
    private void addTopSpacer(LinearLayout parent) {
        if (parent.getChildCount() == 0) {
            return;
        }
        parent.addView(new View(this),
                0,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) DensityUtil.dpToPx(10)));
    }

    /**
     * The follow button is hidden when the viewed user is the signed-in user. The cube list given
     * here is the one rendered by position in renderCards.
     */
    private void setupCubeAdapter(ArrayList<Cube> cubes) {
        cubeAdapter = new CubeListAdapter(this);
        cubeAdapter.setHideFollowBtn(user.getUserId() == UserSession.getInstance().getUserId());
        cubeAdapter.setAltBackground(true);
        cubeAdapter.setItems(cubes);
    }

    public FundCubeCardView createFundCubeCard(SimpleFundCube fundCube) {
        FundCubeCardView cardView = new FundCubeCardView(this);
        cardView.bindCube(StockColorScheme.getInstance(), fundCube);
        return cardView;
    }

    public StatusCardPrivateFund createPrivateFundCard(SimplePrivateFund privateFund) {
        // Writes the user's screen name into the passed fund object itself before binding it.
        privateFund.setManager(user.getScreenName());
        StatusCardPrivateFund cardView = new StatusCardPrivateFund(this);
        cardView.bindFund(StockColorScheme.getInstance(), privateFund);
        return cardView;
    }

    private void addBottomSpacer(ViewGroup parent) {
        parent.addView(new View(this),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) DensityUtil.dpToPx(15)));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to RESULT_OK for request code 98. When no cubes were rendered the adapter is
        // null, the change is ignored and no result is set; otherwise the same data is returned to
        // this activity's caller.
        if (resultCode == RESULT_OK && requestCode == 98) {
            final Cube cube = (Cube) data.getSerializableExtra("extra_cube");
            if (cubeAdapter != null) {
                cubeAdapter.onCubeChanged(cube);
                setResult(RESULT_OK, data);
            }
        }
    }

    /**
     * Both branches set a theme explicitly instead of delegating to the base activity.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
