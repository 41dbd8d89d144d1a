/*
 * Builds a form for moving money into or out of a simulated trading account. newInstance passes
 * the direction and the account as arguments, so onCreate can read them. The user picks a market
 * from a fixed list, a date no later than today and an amount, then the button sends the transfer.
 * tempChoseMarket is shared by the market picker dialog and the submit handler, and the date text
 * view keeps the chosen Calendar as its tag. The button is enabled only while the amount is
 * positive, and a successful request clears the amount and asks the parent container to show its
 * records tab.
 */
package com.sollenex.android.trade.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberUtils2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 银证转账
 */
public class SimulateBankTransferFragment extends BaseFragment {
    /**
     * Argument keys read back in onCreate.
     */
    private static final String ARG_ACTION = "arg_action";
    /**
     * Direction codes for the action argument; any value other than TRANSFER_DIRECTION_IN is
     * treated as an outward transfer, both in the labels and in the request.
     */
    public static final int TRANSFER_DIRECTION_IN = 1;
    public static final int TRANSFER_DIRECTION_OUT = 2;

    private static final String ARG_SIMULATE_ACCOUNT = "arg_simulate_account";

    @BindView(R.id.market)
    TextView marketTextView;
    @BindView(R.id.label_date)
    TextView dateLabelView;
    @BindView(R.id.date)
    TextView dateTextView;
    @BindView(R.id.label_amount)
    TextView amountLabelView;
    @BindView(R.id.amount)
    EditText amountView;
    @BindView(R.id.transfer_action)
    TextView transferActionView;

    /**
     * Fixed, ordered market list built in onCreate; picker index i maps directly to position i
     * here.
     */
    private ArrayList<SimulateMarket> marketData;
    /**
     * Starts as the first market and is rewritten on each picker scroll; cancel or dismiss
     * restores it, so once the dialog closes it matches the label and is the market sent with the
     * transfer.
     */
    private SimulateMarket tempChoseMarket;
    private int mAction;
    private SimulateAccount account;

    /**
     * Arguments are the only way mAction and account reach the fragment, since onCreate reads them
     * from getArguments.
     */
    public static SimulateBankTransferFragment newInstance(int action, SimulateAccount account) {
        SimulateBankTransferFragment fragment = new SimulateBankTransferFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_ACTION, action);
        args.putParcelable(ARG_SIMULATE_ACCOUNT, account);

        fragment.setArguments(args);
        return fragment;
    }

    public SimulateBankTransferFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is assumed non-null, so the fragment must be built through newInstance.
        mAction = getArguments().getInt(ARG_ACTION);
        account = getArguments().getParcelable(ARG_SIMULATE_ACCOUNT);

        marketData = new ArrayList<>();
        marketData.add(SimulateMarket.CHA);
        marketData.add(SimulateMarket.SHB);
        marketData.add(SimulateMarket.SZB);
        marketData.add(SimulateMarket.HK);
        marketData.add(SimulateMarket.US);
        marketData.add(SimulateMarket.CURRENCY_FUND);
        marketData.add(SimulateMarket.THIRD_BOARD);

        // Defaults to the first entry, matching the label set in onViewCreated.
        tempChoseMarket = marketData.get(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simulate_bank_transfer, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String action;
        int actionBackgroundResId;
        // The direction chooses the verb used in both labels and on the button, and a blue or
        // orange button background.
        if (mAction == TRANSFER_DIRECTION_IN) {
            action = getString(R.string.transfer_action_in);
            actionBackgroundResId = R.drawable.bg_gradient_blu_full_radius_selector;
        } else {
            action = getString(R.string.transfer_action_out);
            actionBackgroundResId = R.drawable.bg_gradient_org_full_radius_selector;
        }
        dateLabelView.setText(getString(R.string.transfer_date_format, action));
        amountLabelView.setText(getString(R.string.transfer_amount_format, action));
        transferActionView.setText(action);
        transferActionView.setBackgroundResource(actionBackgroundResId);

        //default
        marketTextView.setText(convertToShowLabel(marketData.get(0)));
        // Today becomes the default date, and its Calendar is stored as the tag so the date picker
        // opens there.
        setTransferDate(Calendar.getInstance());

        marketTextView.setOnClickListener(marketPickClickListener);
        dateTextView.setOnClickListener(datePickClickListener);
        transferActionView.setOnClickListener(transferActionClickListener);

        amountView.addTextChangedListener(amountViewWatcher);
        // With an empty amount field the button starts disabled.
        transferActionView.setEnabled(checkoutActionEnable());
    }

    /**
     * Labels are built in list order, so picker index i shows marketData.get(i).
     */
    private String[] convertToShowLabel(List<SimulateMarket> marketData) {
        String[] showLabels = new String[marketData.size()];
        for (int i = 0; i < marketData.size(); i++) {
            showLabels[i] = convertToShowLabel(marketData.get(i));
        }
        return showLabels;
    }

    private String convertToShowLabel(SimulateMarket simulateMarket) {
        // A market with name N and currency sign S shows as N(S).
        return String.format("%s(%s)", simulateMarket.marketName(), simulateMarket.currencySign());
    }

    /**
     * Fills the picker in the dialog's custom view, starting at the index of tempChoseMarket (or 0
     * when it is null) and writing tempChoseMarket on every scroll.
     */
    private void initPlaceCustomView(View customView) {
        NumberPicker provinceNumberPicker = (NumberPicker) customView.findViewById(R.id.province);

        int selectedIndex = 0;
        if (tempChoseMarket != null) {
            selectedIndex = marketData.indexOf(tempChoseMarket);
        }
        tempChoseMarket = marketData.get(selectedIndex);

        // Blocking descendant focus keeps the picker's inner EditText from taking focus and
        // opening the keyboard.
        provinceNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        provinceNumberPicker.setDisplayedValues(convertToShowLabel(marketData));
        provinceNumberPicker.setMinValue(0);
        provinceNumberPicker.setMaxValue(marketData.size() - 1);
        provinceNumberPicker.setValue(selectedIndex);
        // With wrapping off, the wheel stops at the first and last market.
        provinceNumberPicker.setWrapSelectorWheel(false);
        provinceNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tempChoseMarket = marketData.get(newVal);
            }
        });

        setNumberPickerTextColor(provinceNumberPicker,
                ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, getActivity()));
    }

    /**
     * Recolours the picker by reading NumberPicker's private mSelectorWheelPaint field through
     * reflection, then setting the inner EditText's text colour. Reflection errors are only
     * printed, and the default colours stay.
     */
    private void setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker
                            .getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Modal notice that a future date was picked, closable only through its button; it is skipped
     * when the fragment has no context.
     */
    private void showDialogDateError() {
        if (getContext() == null) {
            return;
        }

        new MaterialDialog.Builder(getContext())
                .content(getString(R.string.simulation_trade_order_select_date_future))
                .positiveText(getString(R.string.i_know))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build()
                .show();
    }

    /**
     * 判断选择的日期是否是未来日期
     */
    private boolean isSelectedFuture(int year, int monthOfYear, int dayOfMonth) {
        // Compares the year, then the zero-based month as DatePicker reports it, then the day, and
        // ignores the time of day. If today is month 5, day 10 of year Y, then (Y, 5, 11) is
        // future, while (Y, 5, 10) and (Y, 4, 30) are not.
        Calendar today = Calendar.getInstance();
        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH);
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        if (year > todayYear) {
            return true;
        } else if (year == todayYear) {
            if (monthOfYear > todayMonth) {
                return true;
            } else if (monthOfYear == todayMonth) {
                if (dayOfMonth > todayDay) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setTransferDate(Calendar calendar) {
        // The yyyy-MM-dd text is what the request sends as the date, while the tag keeps the
        // Calendar for reopening the picker.
        String formatDate = DateUtil.format(calendar.getTime(), "yyyy-MM-dd");
        dateTextView.setText(formatDate);
        dateTextView.setTag(calendar);
    }

    /**
     * Enables the button only for non-empty text whose parsed value is above zero, so "0" or
     * "0.00" keeps it disabled.
     */
    private boolean checkoutActionEnable() {
        String amountStr = amountView.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
            return false;
        }

        double amount = NumberUtils2.toDouble(amountStr);
        return !(amount <= 0);
    }

    private View.OnClickListener datePickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reopens at the last chosen date from the tag, or at today if no tag is set.
            Calendar current = dateTextView.getTag() != null ? (Calendar) dateTextView.getTag() : Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // A future date leaves the shown date unchanged and shows the error dialog
                    // instead.
                    if (isSelectedFuture(year, monthOfYear, dayOfMonth)) {
                        showDialogDateError();
                        return;
                    }

                    // Starting from getInstance keeps the current time of day; only the date part
                    // is replaced, and only the formatted date is used later.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    setTransferDate(calendar);
                }
            },
                    current.get(Calendar.YEAR),
                    current.get(Calendar.MONTH),
                    current.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
    };

    private View.OnClickListener marketPickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh picker view is inflated each time the dialog opens.
            View customView = View.inflate(getContext(), R.layout.trade_simulate_market_picker, null);
            initPlaceCustomView(customView);
            // Captured after initPlaceCustomView has resolved the starting market, so cancelling
            // restores the market that was in force before the dialog opened.
            final SimulateMarket previousMarket = tempChoseMarket;

            new MaterialDialog.Builder(getContext())
                    .title("选择转账市场")
                    .customView(customView, false)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Confirm keeps tempChoseMarket as scrolled and shows its label.
                            if (tempChoseMarket != null) {
                                marketTextView.setText(convertToShowLabel(tempChoseMarket));
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            tempChoseMarket = previousMarket;
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing by back press or an outside touch reverts the same way as
                            // the cancel button.
                            tempChoseMarket = previousMarket;
                        }
                    })
                    .show();
        }
    };

    private TextWatcher amountViewWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, final int start, int before, int count) {
            // Button state is recomputed on every edit, including the programmatic setText below
            // and the clear after a successful transfer.
            transferActionView.setEnabled(checkoutActionEnable());

            String input = s.toString();
            // Limits input to two decimals. When the text has one dot and three or more digits
            // after it, the field is reset to the text before the edit's start position and the
            // cursor is put there. Typing 5 after "1.23" gives "1.235" with start 4, so the field
            // goes back to "1.23".
            String[] splits = input.split("\\.");
            if (splits.length == 2) {
                if (splits[1].length() >= 3) {
                    amountView.setText(s.toString().subSequence(0, start));
                    amountView.setSelection(start);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener transferActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the request: the direction as "1" or "2", the date string as displayed, and
            // the market's toString form.
            double amount = NumberUtils2.toDouble(amountView.getText().toString());
            String action = mAction == TRANSFER_DIRECTION_IN ? "1" : "2";
            String date = dateTextView.getText().toString();
            String market = tempChoseMarket.toString();

            // Callbacks go through a HostBoundRequest built with this fragment; a failure shows an
            // error toast and leaves the form as it was.
            ApiSession.getHttpClient().requestBankTransfer(account.getAid(), action, amount, date, market,
                    new HostBoundRequest<JsonObject>(SimulateBankTransferFragment.this) {
                        @Override
                        public void onSuccess(JsonObject response) {
                            onBankTransferSuccess();
                        }

                        @Override
                        public void onFailure(SNBFClientException error) {
                            ToastUtil.showError(error, true);
                        }
                    });
        }
    };

    /**
     * Clearing the amount fires the text watcher, which disables the button until a new amount is
     * typed. The records tab is shown only when this fragment is nested in
     * SimulateBankTransferContainerFragment.
     */
    public void onBankTransferSuccess() {
        amountView.getText().clear();

        if (getParentFragment() instanceof SimulateBankTransferContainerFragment) {
            SimulateBankTransferContainerFragment containerFragment = (SimulateBankTransferContainerFragment) (getParentFragment());
            containerFragment.showTransferRecordsTab();
        }
    }
}
