/*
 * Shows the result of a money action from the launch Intent: extra_from picks the screen title and
 * message, extra_amount is shown divided by 100 with two decimals, and a positive extra_status_id
 * shows a button that opens that status. Both the status button and the done button close this
 * screen, so Back does not return to it.
 */
package com.sollenex.android.community.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.StatusDetailActivity;

import java.util.Locale;

/**
 * The outcome of a money action on a comment. "extra_from" 1: a paid question was turned down
 * and its fee goes back; 2: part of an offer was given to an answer. "extra_amount" is in cents.
 */
public class CommonActionResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_action_result);
        // Any value other than 2, including a missing extra (default 1), gives the refusal texts.
        int from = getIntent().getIntExtra("extra_from", 1);
        // A cent amount; e.g. 12345 is shown as 123.45, and a missing extra shows 0.00.
        long amount = getIntent().getLongExtra("extra_amount", 0);
        final long statusId = getIntent().getLongExtra("extra_status_id", 0);

        setTitle(from == 2 ? R.string.action_result_offer_title : R.string.action_result_refuse_title);
        ((TextView) findViewById(R.id.action_result_title)).setText(
                from == 2 ? R.string.action_result_offer_done : R.string.action_result_refuse_done);
        ((TextView) findViewById(R.id.action_result_amount)).setText(
                String.format(Locale.CHINA, "%.2f", amount / 100.0));
        View statusButton = findViewById(R.id.action_result_status);
        // A missing or zero id hides the button, so its listener is never reachable with id 0.
        statusButton.setVisibility(statusId > 0 ? View.VISIBLE : View.GONE);
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommonActionResultActivity.this, StatusDetailActivity.class);
                intent.putExtra("status_id", statusId);
                startActivity(intent);
                // finish after starting the detail, so Back from the status skips this result
                // screen.
                finish();
            }
        });
        findViewById(R.id.action_result_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
