package com.sollenex.android.community.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.community.model.SimpleFundCube;

/**
 * A card for one fund plan a user manages: its name, manager and growth since it began. A tap
 * opens the plan's page.
 */
public class FundCubeCardView extends FrameLayout {

    public FundCubeCardView(Context context) {
        this(context, null);
    }

    public FundCubeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cmy_fund_cube_card, this, true);
    }

    /**
     * navGrbase is the growth as a percentage, e.g. "12.5"; it is coloured up or down.
     */
    public void bindCube(StockColorScheme colorScheme, final SimpleFundCube fundCube) {
        ((TextView) findViewById(R.id.fund_cube_name)).setText(fundCube.getPlanName());
        ((TextView) findViewById(R.id.fund_cube_manager)).setText(fundCube.getManagerName());
        TextView growth = (TextView) findViewById(R.id.fund_cube_growth);
        String nav = fundCube.getNavGrbase();
        growth.setText(TextUtils.isEmpty(nav) ? "--" : nav + "%");
        try {
            growth.setTextColor(colorScheme.getChangeColor(Double.parseDouble(nav)));
        } catch (NullPointerException | NumberFormatException e) {
            // "--" keeps the default colour.
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(fundCube.getXqUrl())) {
                    UrlOpener.open(fundCube.getXqUrl(), getContext());
                }
            }
        });
    }
}
