/*
 * Lets the user set up a bonus payout: an amount, a count of bonuses, an optional message of up to
 * 140 characters and an optional pre-cropped image. It then hands the order to CashierActivity.
 * Text watchers on the amount and count fields re-run validation after every edit. The validation
 * turns the pay button on or off, shows an error line and highlights the field at fault. Two
 * fields hold state shared across callbacks: bonusType, which is flipped by the mode switch and
 * read by validation and submission, and imageContent, which is filled in asynchronously when the
 * image upload finishes. When the cashier reports success, a local broadcast is sent and the
 * screen closes.
 */
package com.sollenex.android.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

/**
 * The screen's fields are looked up once in initViews. The other methods assume that has already
 * run.
 */
public class BonusSendActivity extends BaseActivity {

    private FrameLayout backButton;
    private TextView faqText;
    private EditText moneyInput;
    private EditText numberInput;
    private EditText contentInput;
    private TextView switchModeText;
    private TextView sendButton;
    private TextView moneyTitle;
    private TextView errorNotice;

    /**
     * Stays null until the image upload succeeds. If the user submits before then, the message
     * goes out without the image markup.
     */
    private String imageContent;
    /**
     * Either "RANDOM" or "AVERAGE". In RANDOM mode the amount field is the total. In AVERAGE mode
     * it is the amount of each bonus, and the total is the amount times the count.
     */
    private String bonusType = "RANDOM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.cmy_bonus_send_activity);
        // The views must be bound before updateModeUi runs, because updateModeUi writes to
        // moneyTitle, switchModeText, moneyInput and sendButton.
        initViews();
        updateModeUi(bonusType);

        // An image path passed in by the caller is shown and uploaded right away, so its markup is
        // ready before payment.
        if (getIntent().getStringExtra("extra_image_path") != null) {
            showImage(getIntent().getStringExtra("extra_image_path"));
        }
    }

    @Override
    protected void initSwipeBack() {
        disableSwipeBack();
    }

    @Override
    protected void setStatusBar(boolean enable, boolean fullTransparent) {
        // Both parameters are ignored; the status bar always gets the bonus_pay color.
        setStatusBarColor(ResourceUtils.getColor(R.color.bonus_pay), false);
    }

    private void showImage(String imagePath) {
        File croppedImageFile = new File(imagePath);
        if (croppedImageFile.exists()) {
            Bitmap croppedImage = BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath());
            ImageView imageView = (ImageView) findViewById(R.id.bonus_image);
            imageView.setImageBitmap(croppedImage);
            imageView.setVisibility(View.VISIBLE);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The decoded bitmap is re-encoded as JPEG at quality 100 into memory, and those bytes
            // are what gets uploaded.
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            getHttpService().uploadImage(bos.toByteArray(), "upload_profile_image.jpeg", new HostBoundRequest<PhotoUploadResult>(this) {
                @Override
                public void onError(SNBFClientException e) {
                    ToastUtil.show(e);
                }

                @Override
                public void onSuccess(PhotoUploadResult result) {
                    // A missing result or an empty filename leaves imageContent untouched, so
                    // submitBonus appends no image.
                    if (result == null || result.getFilename() == null || result.getFilename().length() <= 0) {
                        return;
                    }
                    // The markup is built from the returned base URL and filename. submitBonus
                    // appends it to the message after a line break.
                    imageContent = String.format("<img class=\"ke_img\" src=\"%s/%s!custom.jpg\" />", result.getUrl(), result.getFilename());
                }
            });
        }
    }

    private void initViews() {
        backButton = (FrameLayout) findViewById(R.id.action_back);
        faqText = (TextView) findViewById(R.id.bonus_faq);
        moneyInput = (EditText) findViewById(R.id.bonus_money);
        numberInput = (EditText) findViewById(R.id.bonus_number);
        contentInput = (EditText) findViewById(R.id.bonus_text);
        switchModeText = (TextView) findViewById(R.id.bonus_switch_mode);
        sendButton = (TextView) findViewById(R.id.bonus_send);
        moneyTitle = (TextView) findViewById(R.id.bonus_money_title);
        errorNotice = (TextView) findViewById(R.id.bonus_error_notice);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        faqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open("https://community.example/law/bonus/faq", BonusSendActivity.this);
            }
        });

        moneyInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                updatePayButton();
            }
        });

        numberInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                updatePayButton();
            }
        });

        // Any touch on the container hides the soft keyboard opened for the message field.
        findViewById(R.id.bonus_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so child views still get their own
                // events.
                return false;
            }
        });

        contentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });
        // The scroll runs on focus as well as on click, since focus can arrive without a click,
        // for example from the keyboard.
        contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToBottom();
                }
            }
        });

        switchModeText.setText(NumberFormatter.colorizedTextReversed("换成金额平均分配", "每个红包金额将随机分配，", "#416cb2"));
        switchModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two modes. updateModeUi then clears the amount, because its
                // meaning changes from total to per-bonus or back.
                if ("RANDOM".equalsIgnoreCase(bonusType)) {
                    bonusType = "AVERAGE";
                } else {
                    bonusType = "RANDOM";
                }
                updateModeUi(bonusType);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //支付
                submitBonus();
            }
        });
    }

    /**
     * Validates the count first and the amount second, then checks limits that depend on both. The
     * pay button is enabled only when all checks pass, and it then shows the amount to be paid.
     */
    final void updatePayButton() {
        String amount = moneyInput.getText().toString().trim();
        String muisi = numberInput.getText().toString().trim();

        // The early return keeps Long.parseLong below from seeing text that fails validateNumber;
        // that method already limits the count to 1–10000.
        if (!validateNumber((muisi))) {
            disablePayButton();
            return;
        }

        if (!validateMoney(amount)) {
            disablePayButton();
            return;
        }

        double moneyF = Double.parseDouble(amount);
        long num = Long.parseLong(muisi);
        if ("AVERAGE".equalsIgnoreCase(bonusType)) {
            // In AVERAGE mode the total is the per-bonus amount times the count. For example, 200
            // × 600 = 120000, which is over 100000, so the button stays disabled.
            double total = moneyF * num;
            if (total > 100000) {
                disablePayButton();
                showError(getString(R.string.bonus_money_high));
                highlightInput(true, true);
            } else {
                enablePayButton();
                sendButton.setText(String.format(Locale.CHINA, "支付 %.2f 元", total));
            }
        } else {
            // amount per bonus in cents
            long total = (long) (moneyF * 100) / num;
            // RANDOM mode works in cents per bonus. For example, 100 split over 3 gives 10000 / 3
            // = 3333 (allowed, since it is between 50 and 20000). 1 split over 3 gives 100 / 3 =
            // 33, which is under 50 and shows the low-amount error.
            if (total > 20000) {
                disablePayButton();
                showError(getString(R.string.bonus_money_single_high));
                highlightInput(true, true);
            } else if (total < 50){
                disablePayButton();
                showError(getString(R.string.bonus_money_low));
                highlightInput(true, true);
            } else {
                enablePayButton();
                // In RANDOM mode the entered amount is already the total, so it is shown as typed.
                sendButton.setText(String.format(Locale.CHINA, "支付 %.2f 元", moneyF));
            }
        }
    }

    /**
     * Accepts digits only, so empty input, signs and decimals return false without touching the
     * error line. The count is then checked against the range 1–10000.
     */
    public boolean validateNumber(String number) {
        if (!number.matches("^[0-9]+$")) {
            return false;
        }
        double numberDouble = Double.parseDouble(number);
        if (numberDouble < 1) {
            showError(getString(R.string.bonus_number_low));
            highlightInput(false, true);
        } else {
            hideError();
            highlightInput(false, false);
        }

        // The second check runs on its own, so a count over 10000 replaces the cleared state set
        // above. A count of 0 keeps the error shown by the first check, because neither branch
        // here matches it.
        if (numberDouble > 10000) {
            showError(getString(R.string.bonus_number_high));
            highlightInput(false, true);
        } else if (numberDouble >= 1) {
            hideError();
            highlightInput(false, false);
        }

        return numberDouble >= 1 && numberDouble <= 10000;
    }

    /**
     * Accepts digits with an optional fraction, so "5." passes but ".5" does not. Every amount
     * must be at least 0.5. The upper limit is 100000 for a RANDOM total and 200 for an AVERAGE
     * per-bonus amount.
     */
    public boolean validateMoney(String money) {
        if (!money.matches("^[0-9]+(\\.[0-9]*)?$")) {
            return false;
        }

        double moneyDouble = Double.parseDouble(money);

        if (moneyDouble < 0.5) {
            showError(getString(R.string.bonus_money_low));
            highlightInput(true, true);
            return false;
        }

        if ("RANDOM".equalsIgnoreCase(bonusType)){
            if (moneyDouble > 100000) {
                showError(getString(R.string.bonus_money_high));
                highlightInput(true, true);
            } else {
                hideError();
                highlightInput(true, false);
            }
        } else {
            if (moneyDouble > 200) {
                showError(getString(R.string.bonus_money_single_high));
                highlightInput(true, true);
            } else {
                hideError();
                highlightInput(true, false);
            }
        }

        // The result applies the same mode-dependent upper limit that picked the message above.
        // Amounts under 0.5 have already returned false.
        return "RANDOM".equalsIgnoreCase(bonusType) ? moneyDouble <= 100000 : moneyDouble <=200;
    }

    /**
     * Sets the amount title and the switch text for the chosen mode. It also clears the amount and
     * resets the pay button to its grey, plain-label look.
     */
    private void updateModeUi(String bonusType) {
        if ("AVERAGE".equalsIgnoreCase(bonusType)) {
            moneyTitle.setText(getString(R.string.bonus_money_average));
            switchModeText.setText(NumberFormatter.colorizedTextReversed("换成金额随机分配", "每个红包金额相同，", "#416cb2"));
        } else {
            moneyTitle.setText(getString(R.string.bonus_money_total));
            switchModeText.setText(NumberFormatter.colorizedTextReversed("换成金额平均分配", "每个红包金额将随机分配，", "#416cb2"));
        }
        moneyInput.setText("");
        sendButton.setText("支付");
        sendButton.setBackgroundResource(R.drawable.gradient_gry_level2_corner_4dp);
    }


    /**
     * Resets the label to the plain pay text so an old amount is not left on a disabled button.
     */
    private void disablePayButton() {
        sendButton.setBackgroundResource(R.drawable.gradient_gry_level2_corner_4dp);
        sendButton.setClickable(false);
        sendButton.setText("支付");
    }

    /**
     * Leaves the text unchanged; updatePayButton sets the amount label right after calling this.
     */
    private void enablePayButton() {
        sendButton.setBackgroundResource(R.drawable.gradient_red_corner_4dp);
        sendButton.setClickable(true);
    }

    private void hideError() {
        // INVISIBLE, unlike GONE, keeps the space, so the layout does not shift as errors appear
        // and disappear.
        errorNotice.setVisibility(View.INVISIBLE);
    }

    private void showError(String error) {
        errorNotice.setText(error);
        errorNotice.setVisibility(View.VISIBLE);
    }

    private void scrollToBottom() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_container);
        // Posting defers the scroll until the current click or focus handling has finished, rather
        // than scrolling in the middle of it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * isMoney picks the amount field or the count field. isHighlight picks the error colors, or
     * otherwise the theme's normal text and background colors. The field and its container are
     * colored together.
     */
    private void highlightInput(boolean isMoney, boolean isHighlight) {
        if (isMoney) {
            if (isHighlight) {
                moneyInput.setTextColor(ResourceUtils.getColor(R.color.bonus_pay));
                moneyInput.setBackgroundColor(ResourceUtils.getColor(R.color.bonus_pay_error));
                findViewById(R.id.bonus_money_container).setBackgroundColor(ResourceUtils.getColor(R.color.bonus_pay_error));
            } else {
                moneyInput.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, this));
                moneyInput.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_background_color, this));
                findViewById(R.id.bonus_money_container).setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_background_color, this));
            }
        } else {
            if (isHighlight) {
                numberInput.setTextColor(ResourceUtils.getColor(R.color.bonus_pay));
                numberInput.setBackgroundColor(ResourceUtils.getColor(R.color.bonus_pay_error));
                findViewById(R.id.bonus_number_container).setBackgroundColor(ResourceUtils.getColor(R.color.bonus_pay_error));
            } else {
                numberInput.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, this));
                numberInput.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_background_color, this));
                findViewById(R.id.bonus_number_container).setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_background_color, this));
            }
        }
    }

    /**
     * Builds the payment request and opens CashierActivity with request code 1000, which
     * onActivityResult checks for.
     */
    private void submitBonus() {
        String amount = moneyInput.getText().toString().trim();
        String muisi = numberInput.getText().toString().trim();

        // The inputs are parsed here without being checked again. updatePayButton is what
        // validates them and controls whether the button is clickable.
        double amountF = Double.parseDouble(amount);
        long num = Long.parseLong(muisi);

        String content = contentInput.getText().toString().trim();

        // The 140-character limit covers only the typed text; the image markup is added after this
        // check.
        if (!TextUtils.isEmpty(content)) {
            if (content.length() > 140) {
                Toast.makeText(this, "最多输入140个字符", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (!TextUtils.isEmpty(imageContent)) {
            content = String.format(Locale.CHINA, "%s<br/>%s", content, imageContent);
        }

        long amountSubmit;
        if (bonusType.equalsIgnoreCase("RANDOM")) {
            // Random mode: the input is already the total, sent in cents, rounded to the nearest
            // cent.
            amountSubmit = Math.round(amountF * 100);
        } else {
            // In AVERAGE mode the per-bonus amount is rounded to cents before multiplying. For
            // example, 2.5 × 4 gives 250 × 4 = 1000 cents, so the total always splits evenly
            // across the count.
            amountSubmit = Math.round(amountF * 100) * num;
        }

        Intent i = new Intent(this, CashierActivity.class);
        i.putExtra("extra_type", "type_send_bonus");
        i.putExtra("extra_bonus_amount", amountSubmit);
        i.putExtra("extra_bonus_number", num);
        i.putExtra("extra_bonus_type", bonusType);
        i.putExtra("extra_bonus_content", content);
        startActivityForResult(i, 1000);

        EventTracker.track(new TrackEvent(1300,  25));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 1000 that reports RESULT_OK and a true pay-state flag triggers
        // the status broadcast and closes this screen. Any other result leaves the screen open.
        if(resultCode==Activity.RESULT_OK&&requestCode==1000){
            if (data.getBooleanExtra("result_pay_state", false)) {
                Intent intent = new Intent();
                intent.setAction("com.sollenex.android.action.statusPosted");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
            }
        }
    }

    @Override
    protected void applyTheme() {
        // Chooses the night or day theme from the global theme manager's current mode.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    /**
     * Empty before- and on-change methods let the watchers above override only afterTextChanged.
     */
    abstract class TextWatcherAdapter implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
