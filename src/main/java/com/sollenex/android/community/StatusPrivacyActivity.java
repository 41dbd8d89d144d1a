/*
 * Lets the user choose public or private visibility for a status and hands that choice back to the
 * caller. The starting choice comes from the launching intent's boolean extra and is kept in
 * isPrivate. Each tap on a row updates isPrivate and the two check marks. Save returns the value
 * as RESULT_OK under the same extra key, while close finishes without setting a result.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;

public class StatusPrivacyActivity extends BaseActivity {

  @BindView(R.id.public_state)
  View publicStateView;

  @BindView(R.id.private_state)
  View privateStateView;

  @BindView(R.id.private_check)
  View privateCheckView;

  @BindView(R.id.public_check)
  View publicCheckView;

  //true为仅自己可见
  private boolean isPrivate;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().hide();
    setContentView(R.layout.activity_status_privacy);
    // Views must be bound before updateCheckMarks touches them.
    ButterKnife.bind(this);
    // When the extra is absent, the screen starts on public.
    isPrivate = getIntent().getBooleanExtra("extra_is_private", false);
    updateCheckMarks();
    publicStateView.setOnClickListener(clickListener);
    privateStateView.setOnClickListener(clickListener);
  }


  /**
   * Shows the one check mark that matches isPrivate and hides the other with GONE, so the hidden
   * mark takes no layout space.
   */
  private void updateCheckMarks() {
    if (isPrivate) {
      privateCheckView.setVisibility(View.VISIBLE);
      publicCheckView.setVisibility(View.GONE);
    } else {
      publicCheckView.setVisibility(View.VISIBLE);
      privateCheckView.setVisibility(View.GONE);
    }
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // State changes only when the tapped row is not already selected, so tapping the current
      // choice again does nothing.
      if (v.getId() == R.id.private_state && !isPrivate) {
        isPrivate = true;
        updateCheckMarks();
      } else if (v.getId() == R.id.public_state && isPrivate) {
        isPrivate = false;
        updateCheckMarks();
      }
    }
  };

  @OnClick(R.id.close)
  public void close() {
    finish();
  }

  @OnClick(R.id.save)
  public void save() {
    Intent intent = new Intent();
    intent.putExtra("extra_is_private", isPrivate);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  protected void applyTheme() {
    // Chooses the night or day style from the shared ThemeManager setting.
    if (ThemeManager.getInstance().isNightMode()) {
      this.setTheme(R.style.SNB_Theme_Night);
    } else {
      this.setTheme(R.style.SNB_Theme);
    }
  }
}
