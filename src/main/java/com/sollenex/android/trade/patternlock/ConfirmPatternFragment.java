/*
 * Shows a PatternView and decides what a finished drawing means: either a check against the stored
 * pattern or the taking of a new one. The mode is read from the arguments on every drawing. The
 * listener set from outside hears only the results of checks, while saving a new pattern ends the
 * hosting activity with RESULT_OK. Patterns are compared and saved through PatternHelper.
 */
package com.sollenex.android.trade.patternlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseFragment;

import java.util.List;

/**
 * Asks for the trade pattern. After MAX_ATTEMPTS wrong patterns the stored one is dropped and the
 * listener hears onAttemptFailed(false). With ARG_SET_PATTERN it takes a new pattern, drawn twice.
 */
public class ConfirmPatternFragment extends BaseFragment {

    /**
     * PatternHelper.startPatternActivity sets this to true; newInstance never sets it.
     */
    public static final String ARG_SET_PATTERN = "arg_set_pattern";
    private static final String ARG_MESSAGE = "arg_message";
    /**
     * Drawings with fewer cells are refused when setting a pattern; checks accept any length.
     */
    private static final int MIN_CELLS = 4;

    private OnConfirmPatternResultListener listener;
    private TextView messageView;
    private PatternView patternView;
    /**
     * Counts wrong checks since the last match. It is kept only in this field, so each new
     * fragment instance starts from 0.
     */
    private int attempts;
    /**
     * Holds the first drawing while a pattern is being set, until the second arrives. It is a copy
     * made by PatternView, so clearing the view leaves it intact.
     */
    private List<PatternView.Cell> firstPattern;

    public static ConfirmPatternFragment newInstance() {
        return newInstance(null);
    }

    public static ConfirmPatternFragment newInstance(String message) {
        ConfirmPatternFragment fragment = new ConfirmPatternFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnConfirmPatternResultListener(OnConfirmPatternResultListener listener) {
        this.listener = listener;
    }

    private boolean isSetting() {
        return getArguments() != null && getArguments().getBoolean(ARG_SET_PATTERN, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_confirm_pattern_fragment, container, false);
        messageView = (TextView) view.findViewById(R.id.pattern_message);
        patternView = (PatternView) view.findViewById(R.id.pattern_view);
        // The set-mode prompt wins over any message argument; with neither, the text from the
        // layout stays.
        String message = getArguments() == null ? null : getArguments().getString(ARG_MESSAGE);
        if (isSetting()) {
            messageView.setText(R.string.pattern_draw_new);
        } else if (message != null) {
            messageView.setText(message);
        }
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {
                if (isSetting()) {
                    onNewPattern(pattern);
                } else {
                    onConfirmPattern(pattern);
                }
            }
        });
        return view;
    }

    private void onConfirmPattern(List<PatternView.Cell> pattern) {
        if (PatternHelper.isPatternCorrect(getContext(), pattern)) {
            patternView.clearPattern();
            // A match resets the count, so the full MAX_ATTEMPTS are allowed again next time.
            attempts = 0;
            if (listener != null) {
                listener.onConfirmed();
            }
            return;
        }
        attempts++;
        patternView.setWrong();
        // On the fifth wrong try the stored pattern is cleared and the view stays in its wrong
        // state. Earlier tries show how many are left, e.g. after two wrong tries 5 - 2 = 3.
        if (attempts >= PatternHelper.MAX_ATTEMPTS) {
            PatternHelper.clearPattern(getContext());
            if (listener != null) {
                listener.onAttemptFailed(false);
            }
        } else {
            messageView.setText(getString(R.string.pattern_wrong_left, PatternHelper.MAX_ATTEMPTS - attempts));
        }
    }

    private void onNewPattern(List<PatternView.Cell> pattern) {
        // A short drawing leaves firstPattern as it is, so a three-cell second try is refused
        // without losing the first drawing.
        if (pattern.size() < MIN_CELLS) {
            patternView.setWrong();
            messageView.setText(R.string.pattern_too_short);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            patternView.clearPattern();
            messageView.setText(R.string.pattern_draw_again);
        } else if (firstPattern.equals(pattern)) {
            PatternHelper.setPattern(getContext(), pattern);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            // A mismatch drops the first drawing, so the next drawing starts a new pair.
            firstPattern = null;
            patternView.setWrong();
            messageView.setText(R.string.pattern_not_match);
        }
    }

    public interface OnConfirmPatternResultListener {
        /**
         * Listeners take the match under either name.
         */
        default void onConfirmed() {
            onConfirmed2();
        }

        /**
         * Empty by default, so a listener that overrides neither confirm method does nothing on a
         * match.
         */
        default void onConfirmed2() {
        }

        /**
         * @param cancelled true when the user backed out, false when the attempts ran out
         */
        void onAttemptFailed(boolean cancelled);
    }
}
