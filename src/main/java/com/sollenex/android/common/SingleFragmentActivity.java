/*
 * Builds intents that name a fragment class together with optional arguments, a title and an
 * action-bar flag, and on creation puts that fragment into a FrameLayout made in code. Every
 * createIntent overload goes through the three-argument form, and newIntent forwards to
 * createIntent. The fragment is created only when the container holds none, so after a recreation
 * the one the fragment manager restored is kept. Back is offered to a BaseFragment first.
 */
package com.sollenex.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.sollenex.android.R;

/**
 * Hosts one fragment, named by class in the intent, with its arguments and an optional title.
 */
public class SingleFragmentActivity extends BaseActivity {
    /**
     * Intent extra keys, written by createIntent and read in onCreate.
     */
    private static final String EXTRA_FRAGMENT_CLASS = "extra_fragment_class";
    private static final String EXTRA_FRAGMENT_ARGS = "extra_fragment_args";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_HIDE_ACTION_BAR = "extra_hide_action_bar";

    private Fragment fragment;

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass, null);
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        // Only the class name is stored; Fragment.instantiate later creates it by reflection, so
        // the class needs a public no-argument constructor.
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        if (args != null) {
            intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        }
        // Started from the application context, the activity needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args, String title) {
        // A null title leaves the activity's own title, since onCreate checks for null.
        return createIntent(context, fragmentClass, args).putExtra(EXTRA_TITLE, title);
    }

    /**
     * @param hideActionBar true for fragments that draw their own title bar
     */
    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args, boolean hideActionBar) {
        return createIntent(context, fragmentClass, args).putExtra(EXTRA_HIDE_ACTION_BAR, hideActionBar);
    }

    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        return createIntent(context, fragmentClass, args);
    }

    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args, boolean hideActionBar) {
        return createIntent(context, fragmentClass, args, hideActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id lets the transaction add the fragment and lets findFragmentById find it again
        // after a recreation.
        container.setId(R.id.single_fragment_container);
        setContentView(container);

        Intent intent = getIntent();
        // The null check covers themes that have no action bar.
        if (intent.getBooleanExtra(EXTRA_HIDE_ACTION_BAR, false) && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }

        // After a configuration change the restored fragment is already attached; adding another
        // would stack two.
        fragment = getSupportFragmentManager().findFragmentById(R.id.single_fragment_container);
        if (fragment == null) {
            // Without an arguments extra the fragment gets null arguments.
            fragment = Fragment.instantiate(this, intent.getStringExtra(EXTRA_FRAGMENT_CLASS),
                    intent.getBundleExtra(EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction().add(R.id.single_fragment_container, fragment).commit();
        }
    }

    /**
     * Null until onCreate has run.
     */
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // A BaseFragment may handle back itself, e.g. to close a panel.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
