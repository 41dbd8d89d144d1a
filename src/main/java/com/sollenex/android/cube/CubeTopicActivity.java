package com.sollenex.android.cube;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.cube.fragment.TopicFragment;
import com.sollenex.android.cube.model.CubeTopic;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds the cube topics (TopicFragment, which needs its host to take the picked topics). As a
 * picker (extra_picker), its next step hands the picked topics back to the caller (extra_topics).
 */
public class CubeTopicActivity extends BaseActivity implements TopicFragment.TopicSelectListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.single_fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.single_fragment_container,
                    TopicFragment.newInstance(getIntent().getBooleanExtra("extra_picker", false))).commit();
        }
    }

    @Override
    public void onTopicsSelected(Collection<CubeTopic> topics) {
        setResult(RESULT_OK, new Intent().putExtra("extra_topics", new ArrayList<>(topics)));
        finish();
    }
}
