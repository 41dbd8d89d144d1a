/*
 * Full-screen loading screen that runs in its own process while the main process waits for
 * secondary dex installation. It either starts DexLoadTask or shows a short placeholder. Either
 * way it finishes and exits its process through a delayed message, sent 800 ms after the close
 * broadcast or after a fixed fallback delay.
 */
package com.sollenex.android.base.multidex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.sollenex.android.R;
import com.sollenex.android.base.multidex.DexLoadTask;

public class DexLoadActivity extends Activity {

  private ProgressBar progressBar;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    setContentView(R.layout.activity_multidex_load);

    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    IntentFilter filter = new IntentFilter();
    filter.addAction("INTENT_ACTION_CLOSE_MULTI_DEX_LOAD");
    // Registered before the load starts so a close broadcast from the waiting process is not
    // missed; unregistered in onDestroy.
    registerReceiver(closeReceiver, filter);

    startDexLoad();
  }

  /**
   * Back is ignored so the user cannot leave the screen before loading ends.
   */
  @Override
  public void onBackPressed() {
    //no-op
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops any pending exit message so the handler does not act after destruction.
    exitHandler.removeMessages(101);
    unregisterReceiver(closeReceiver);
  }

  private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("INTENT_ACTION_CLOSE_MULTI_DEX_LOAD".equals(action)) {
        finishDelayed(800);
      }
    }
  };

  private void startDexLoad() {
    boolean isRealLoad;
    try {
      // Defaults to true, so a launch without the extra still runs the real load.
      isRealLoad = getIntent().getBooleanExtra("EXTRA_TO_LOAD_DEX", true);
    } catch (Exception e) {
      isRealLoad = false;
      e.printStackTrace();
    }

    if (isRealLoad) {
      Drawable dexLoadDrawable = getResources().getDrawable(R.drawable.progressbar_drawable);
      progressBar.setIndeterminateDrawable(dexLoadDrawable);
      new DexLoadTask(this).execute();

      // Backstop: the process exits after 20 seconds even without a close broadcast, matching the
      // main process's wait limit.
      finishDelayed(20000);
    } else {
      //不是耗时初始化，只是为了兼容低版本设备所做的Loading页，所以应该尽快完成Activity的消息消费流程

      Drawable loadingDrawable = getResources().getDrawable(R.drawable.splash_logo);
      progressBar.setIndeterminateDrawable(loadingDrawable);
      finishDelayed(200);
    }
  }

  private Handler exitHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 101) {
        finish();
        // Ends this process right after finishing the activity.
        System.exit(0);
      }
    }
  };

  private void finishDelayed(long delay){
    Message exitMessage = exitHandler.obtainMessage();
    exitMessage.what = 101;
    exitHandler.sendMessageDelayed(exitMessage, delay);
  }
  
}
