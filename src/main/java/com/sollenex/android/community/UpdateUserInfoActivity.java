/*
 * Shows the current user's profile and lets them change their screen name, gender, province and
 * city, description and avatar. The profile comes from the launching intent or from UserStore and
 * is copied into plain string fields that drive the views. Every text edit goes through
 * saveUserInfo, which updates those fields only after the server accepts the change;
 * notifyUserUpdated then writes them back to the User, stores it and broadcasts it. Province and
 * city choices come from parallel lists that feed two NumberPickers. The avatar passes through
 * pick or capture, crop, byte upload and a save of the returned name, each step reached through a
 * request code in onActivityResult.
 */
package com.sollenex.android.community;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.FileUploadResult;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.UserStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;

public class UpdateUserInfoActivity extends BaseActivity {

    @BindView(R.id.user_img)
    ImageView userImageView;
    @BindView(R.id.user_gender_text)
    TextView userGenderTextView;
    @BindView(R.id.user_gender)
    View userGenderView;
    @BindView(R.id.province_city_text)
    TextView provinceCityTextView;
    @BindView(R.id.province_city)
    View provinceCityView;
    @BindView(R.id.screen_name_text)
    TextView screenNameTextView;
    @BindView(R.id.screen_name)
    View screenNameView;
    @BindView(R.id.user_description_text)
    TextView userDescriptionTextView;
    @BindView(R.id.user_description)
    View userDescriptionView;

    /**
     * Profile being edited; it receives the saved values in notifyUserUpdated and is sent out in
     * the update broadcast.
     */
    private User user;

    /**
     * The committed values shown on screen; saveUserInfo compares new values against these, so all
     * must be non-null. tempProvince and tempCity hold the picker selection until the dialog is
     * confirmed.
     */
    private String screenName, genderText, province, city, description, tempProvince, tempCity;
    /**
     * City list of the province currently shown in the picker; the city formatter reads it, so it
     * must be replaced before the picker's range changes.
     */
    private List<String> currentCityList;
    /**
     * Set by a successful upload; imageBaseUrl ends in "/" and is used as the prefix when
     * saveProfileImageUrl builds the avatar URLs.
     */
    private String uploadedImageName, imageBaseUrl;

    /**
     * Folder on external storage that holds the camera capture and the crop output files.
     */
    private File snowballDir;
    /**
     * provinceList and cityLists are read by the same picker index: the cities for
     * provinceList.get(i) are taken from cityLists.get(i).
     */
    private List<String> provinceList = new ArrayList<>();
    private List<List<String>> cityLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_info);
        setTitle(getString(R.string.my_user_info));
        // Views must be bound here, before refreshUserViews and loadProfileImage write into them.
        ButterKnife.bind(this);

        snowballDir = new File(Environment.getExternalStorageDirectory(), "snowball");

        // Uses the User passed in under "user_key", the same key the update broadcast uses; falls
        // back to the stored current user.
        user = getIntent().getParcelableExtra("user_key");
        if (user == null) {
            user = UserStore.getInstance().getCurrentUser();
        }
        // readUserFields must run before refreshUserViews, which shows the fields it fills.
        readUserFields();
        loadProvinceCityData();
        loadProfileImage();
        refreshUserViews();

        PicUtil.disableFileUriExposure();
    }

    /**
     * Maps the user's gender to its display string and turns null or empty values into defaults,
     * so later equals calls in saveUserInfo never get a null.
     */
    private void readUserFields() {
        if (user.getGender() == null) {
            genderText = getString(R.string.gender_screct);
        } else {
            switch (user.getGender()) {
                case FEMALE:
                    genderText = getString(R.string.gender_female);
                    break;
                case MALE:
                    genderText = getString(R.string.gender_male);
                    break;
                default:
                    genderText = getString(R.string.gender_screct);
                    break;
            }
        }
        // An empty or null name becomes ""; city instead defaults to the unknow string, which
        // showProvinceAndCity then keeps as a city name.
        screenName = TextUtils.isEmpty(user.getScreenName()) ? "" : user.getScreenName();
        province = TextUtils.isEmpty(user.getProvince()) ? "" : user.getProvince();
        city = TextUtils.isEmpty(user.getCity()) ? getString(R.string.unknow) : user.getCity();
        // Stored descriptions may hold HTML; only the plain text is kept, and that text is what
        // the editor gets and what is compared on save.
        description = TextUtils.isEmpty(user.getDescription()) ? "" : Html.fromHtml(user
                .getDescription()).toString();
    }

    /**
     * Pushes the committed fields into the four text views; showProvinceAndCity may also normalise
     * province and city.
     */
    private void refreshUserViews() {
        screenNameTextView.setText(screenName);
        showProvinceAndCity(province, city);
        userGenderTextView.setText(genderText);
        userDescriptionTextView.setText(description);
    }

    /**
     * Loads the large avatar into a circle 90dp across, showing the profile_blue_90 drawable while
     * loading, on failure and when the URL is empty.
     */
    private void loadProfileImage() {
        DisplayImageOptions options = ImageCacheUtil.getDefaultOptionsBuilder().showImageForEmptyUri(R.drawable
                .profile_blue_90)
                .showImageOnFail(R.drawable.profile_blue_90)
                .showImageOnLoading(R.drawable.profile_blue_90)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(90f))).build();
        ImageCacheUtil.LoadingListener loadingListener = new ImageCacheUtil.LoadingListener();
        ImageLoader.getInstance().displayImage(user.getProfileLargeImageUrl(), userImageView, options, loadingListener);
    }

    /**
     * Builds the location label and also overwrites the province and city fields with the
     * normalised values. Empty values or the picker title strings become place_unknow. Example:
     * ("X", title) gives "X"; ("X", "Y") gives "X/Y"; an unknown province gives the unknown text
     * whatever the city is.
     */
    private void showProvinceAndCity(String tempProvince, String tempCity) {
        String unknown = getString(R.string.place_unknow);

        if (getString(R.string.province_title).equals(tempProvince) || TextUtils.isEmpty
                (tempProvince)) {
            tempProvince = unknown;
        }

        if (getString(R.string.city_title).equals(tempCity) || TextUtils.isEmpty
                (tempCity)) {
            tempCity = unknown;
        }

        String locationText;
        if (unknown.equals(tempProvince)) {
            locationText = unknown;
        } else if (unknown.equals(tempCity)) {
            locationText = tempProvince;
        } else {
            locationText = String.format(Locale.CHINA, "%s/%s", tempProvince, tempCity);
        }

        province = tempProvince;
        city = tempCity;
        provinceCityTextView.setText(locationText);
    }

    /**
     * Uses the cached JSON under "province_city_data" if present; otherwise fetches it. The lists
     * stay empty until parsing happens, and the location dialog will not open until then.
     */
    private void loadProvinceCityData() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String psonCityJsonData = preferences.getString("province_city_data", "");
        if (TextUtils.isEmpty(psonCityJsonData)) {
            getHttpService().fetchProvinceCityData(new HostBoundRequest<JsonObject>(this) {
                @Override
                public void onSuccess(JsonObject response) {
                    // The response is parsed and cached only when it has both "province" and
                    // "city"; otherwise nothing is loaded and the next launch fetches again.
                    if (response != null && response.has("province") && response.has("city")) {
                        parseProvinceCityJson(response.toString());
                        preferences.edit().putString("province_city_data", response.toString()).apply();
                    }
                }

                @Override
                public void onError(SNBFClientException exception) {
                    // loading local json data on failure
                    parseProvinceCityJson(getString(R.string.province_and_city));
                }
            });
        } else {
            // A cached copy is parsed at once, so no network call is made on later launches.
            parseProvinceCityJson(psonCityJsonData);
        }
    }

    /**
     * Fills provinceList from the "province" array and cityLists from the "city" array, where each
     * city entry is a comma-separated string. Parsed items are appended to the lists.
     */
    private void parseProvinceCityJson(String province_city) {
        JsonObject provinceSourceJson = GsonUtil.getGson().fromJson(province_city, JsonObject.class);
        JsonArray provinceArray = provinceSourceJson.getAsJsonArray("province");
        JsonArray cityArray = provinceSourceJson.getAsJsonArray("city");

        for (int i = 0; i < provinceArray.size(); i++) {
            String provinceName = provinceArray.get(i).getAsString();
            provinceList.add(provinceName);
        }

        for (int i = 0; i < cityArray.size(); i++) {
            String cityString = cityArray.get(i).getAsString();
            String unknown = getString(R.string.place_unknow);
            // A city entry equal to place_unknow adds no list.
            if (!unknown.equals(cityString)) {
                String[] cityStringArray = cityString.split(",");
                List<String> cityList = new ArrayList<>();
                // Except when the entry is just the city title, the unknown label goes first.
                // Example: "A,B" gives [unknown, A, B], so index 0 lets the user pick no city.
                if (!getString(R.string.city_title).equals(cityString)) {
                    cityList.add(unknown);
                }
                cityList.addAll(Arrays.asList(cityStringArray));
                cityLists.add(cityList);
            }
        }
    }

    /**
     * Opens the shared text editor in screen-name mode with the current name; the result comes
     * back under request code 4.
     */
    @OnClick(R.id.screen_name)
    public void editUserScreenName() {
        Intent intent = new Intent(this, EditUserInfoActivity.class);
        intent.putExtra("EXTRA_TYPE", "type_screen_name");
        intent.putExtra("EXTRA_INPUT_TEXT", screenName);
        startActivityForResult(intent, 4);
    }

    /**
     * Same editor in description mode with the plain-text description; the result comes back under
     * request code 5.
     */
    @OnClick(R.id.user_description)
    public void editUserDescription() {
        Intent intent = new Intent(this, EditUserInfoActivity.class);
        intent.putExtra("EXTRA_TYPE", "type_description");
        intent.putExtra("EXTRA_INPUT_TEXT", description);
        startActivityForResult(intent, 5);
    }

    /**
     * Offers a gallery pick (request code 1) or a camera capture; both paths end in cropImage.
     */
    @OnClick(R.id.user_img)
    public void showPickPhotoDialog() {
        String[] sortOptionArray = new String[]{getString(R.string.local_image), getString(R
                .string.take_picture)};
        new MaterialDialog.Builder(this)
                .title(R.string.set_avatar)
                .items(sortOptionArray)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which,
                                            CharSequence text) {
                        if (which == 0) {
                            Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                            pickIntent.setDataAndType(MediaStore.Images.Media
                                    .EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(pickIntent, 1);
                        } else if (which == 1) {
                            String[] perms = {Manifest.permission.CAMERA};
                            // The camera opens only once the CAMERA permission is held; otherwise
                            // it is requested, and onRequestPermissionsResult starts the capture
                            // if the user grants it.
                            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(UpdateUserInfoActivity.this, perms)) {
                                startCameraCapture();
                            } else {
                                ActivityCompat.requestPermissions(UpdateUserInfoActivity.this,
                                        new String[]{Manifest.permission.CAMERA}, 0x67);
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * The camera writes its full-size photo to snowball_temp.jpeg; case 2 of onActivityResult
     * reads the same path, so the two file names must stay in step.
     */
    private void startCameraCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(snowballDir, "snowball_temp.jpeg")));
        startActivityForResult(intent, 2);
    }

    /**
     * Ignores requestCode and the grant array and just rechecks CAMERA, so any permission result
     * that leaves the camera allowed starts a capture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String[] perms = {Manifest.permission.CAMERA};
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, perms)) {
            startCameraCapture();
        }
    }

    /**
     * Preselects the entry whose text equals genderText; indexOf gives -1 when none matches.
     * Picking an entry saves at once with the other fields unchanged.
     */
    @OnClick(R.id.user_gender)
    public void showPickGenderDialog() {
        String[] arr = getResources().getStringArray(R.array.gender_array);
        int selectedIndex = Arrays.asList(arr).indexOf(genderText);
        new MaterialDialog.Builder(UpdateUserInfoActivity.this)
                .title(R.string.gender_select)
                .items(R.array.gender_array)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int
                            which, CharSequence text) {
                        // saveUserInfo maps this text to a gender code and skips the request if it
                        // equals the current gender.
                        saveUserInfo(screenName, text.toString(), province, city, description);
                        return true;
                    }
                })
                .show();
    }

    /**
     * Does nothing until parseProvinceCityJson has filled both lists.
     */
    @OnClick(R.id.province_city)
    public void showPickProvinceAndCityDialog() {
        if (provinceList.isEmpty() || cityLists.isEmpty()) {
            return;
        }
        View pickView = View.inflate(this, R.layout.cmy_address_picker, null);
        setupPickers(pickView);
        new MaterialDialog.Builder(this)
                .title("所在地")
                .customView(pickView, false)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                            which) {
                        // Sends the picker selection; saveUserInfo returns without a request if it
                        // matches the committed province and city.
                        saveUserInfo(screenName, genderText, tempProvince, tempCity, description);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel redraws the label from the committed fields, dropping the picker
                        // selection.
                        showProvinceAndCity(province, city);
                    }
                })
                .show();
    }

    /**
     * Sets up both pickers at the committed location and keeps tempProvince and tempCity in step
     * with the wheels. Both start at the committed values, so confirming without moving a wheel
     * sends no request.
     */
    private void setupPickers(final View pickView) {
        tempProvince = province;
        tempCity = city;

        // init views
        final NumberPicker provincePicker = (NumberPicker) pickView.findViewById(R.id
                .province);
        final NumberPicker cityPicker = (NumberPicker) pickView.findViewById(R.id.city);

        // set province
        int provincePosition = getProvinceIndex();

        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        provincePicker.setDisplayedValues(getProvinceNames());
        provincePicker.setMinValue(0);
        // The pickers index provinceList and cityLists directly, so their ranges are list size
        // minus one.
        provincePicker.setMaxValue(provinceList.size() - 1);
        provincePicker.setValue(provincePosition);

        // set cities
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // currentCityList must be set before the formatter is installed, because the formatter
        // reads it.
        currentCityList = cityLists.get(provincePosition);
        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(currentCityList.size() - 1);
        cityPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int index) {
                // Clamps the index to the last city so a value left over from a longer list cannot
                // go past the end of the current one.
                if (index >= currentCityList.size()) {
                    index = currentCityList.size() - 1;
                }
                return currentCityList.get(index);
            }
        });
        int cityPosition = getCityIndex();
        cityPicker.setValue(cityPosition);
        try {
            // Calls NumberPicker's non-public changeValueByOne(true) by reflection after the
            // initial value is set. Any reflection failure is only printed, and the picker keeps
            // the value set above.
            Method method = cityPicker.getClass().getDeclaredMethod("changeValueByOne", new Class[]{Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(cityPicker, new Object[]{Boolean.valueOf(true)});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new province also resets the city wheel and tempCity through updateCityPicker.
                tempProvince = provinceList.get(newVal);
                updateCityPicker(pickView, cityLists, newVal);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Both indices are clamped to their list bounds before the lookup, so tempCity is
                // always an entry of the shown province's list.
                int pIndex;
                if (provincePicker.getValue() >= provinceList.size()) {
                    pIndex = provinceList.size() - 1;
                } else {
                    pIndex = provincePicker.getValue();
                }

                int cIndex;
                if (cityPicker.getValue() >= cityLists.get(pIndex).size()){
                    cIndex = cityLists.get(pIndex).size() -1;
                }else {
                    cIndex = cityPicker.getValue();
                }

                tempCity = cityLists.get(pIndex).get(cIndex);
            }
        });

        // Both pickers take the theme's level-one text colour, so they match the day and night
        // themes.
        setPickerTextColor(provincePicker, ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getTheme()));
        setPickerTextColor(cityPicker, ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getTheme()));
    }

    /**
     * 设置NumberPicker中字体颜色
     */
    private void setPickerTextColor(NumberPicker numberPicker, int color) {
        // Sets the colour on the non-public mSelectorWheelPaint field and on the EditText child,
        // then redraws. If the reflection fails, the error is printed and the default colours
        // stay.
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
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
     * Copies provinceList into the array form setDisplayedValues takes.
     */
    private String[] getProvinceNames() {
        String[] provinceNames = new String[provinceList.size()];
        for (int i = 0; i < provinceList.size(); i++) {
            provinceNames[i] = provinceList.get(i);
        }
        return provinceNames;
    }

    /**
     * Index of the committed province in provinceList, or 0 when it is not found, so the wheel
     * starts at the first province.
     */
    private int getProvinceIndex() {
        int provinceIndex = 0;
        for (int i = 0; i < provinceList.size(); i++) {
            String tempProvince = provinceList.get(i);
            if (this.province.equals(tempProvince)) {
                provinceIndex = i;
                break;
            }
        }
        return provinceIndex;
    }

    /**
     * Searches only the committed province's city list and returns 0 when the city is not found;
     * in a list that starts with the unknown label this selects it.
     */
    private int getCityIndex() {
        int index = getProvinceIndex();
        int cityIndex = 0;
        List<String> cityList = cityLists.get(index);
        for (int i = 0; i < cityList.size(); i++) {
            String tempCity = cityList.get(i);
            if (this.city.equals(tempCity)) {
                cityIndex = i;
                break;
            }
        }
        return cityIndex;
    }

    // 选择省份后，城市也重新变化
    private void updateCityPicker(View pickView, List<List<String>> cityLists, int
            provinceIndex) {
        // currentCityList is replaced before the range changes, so the formatter draws the new
        // province's cities.
        this.currentCityList = cityLists.get(provinceIndex);

        // reset default choice
        if (currentCityList != null && currentCityList.size() > 0) {
            // tempCity becomes the first entry, matching setValue(0) below; in most lists that
            // entry is the unknown label.
            tempCity = currentCityList.get(0);
        }
        // adjust citypicker
        NumberPicker city = (NumberPicker) pickView.findViewById(R.id
                .city);
        city.setMinValue(0);
        city.setMaxValue(currentCityList.size() - 1);
        city.setValue(0);
    }

    /**
     * No request is sent when all five values equal the current ones. The fields change only in
     * onSuccess, so a failed request leaves the old values in place. Every current field must be
     * non-null, which readUserFields and showProvinceAndCity ensure.
     */
    private void saveUserInfo(final String newScreenName, final String newGenderText, final
    String newProvince, final String newCity, final String newDescription) {

        // Values are compared with equals on the current fields, so every field must be non-null.
        if (screenName.equals(newScreenName) && genderText.equals
                (newGenderText) && province.equals(newProvince) && city.equals(newCity) &&
                description.equals(newDescription)) {
            return;
        }

        // Maps the display text to the server code: the female text gives "f", the secret text
        // gives "n", and any other text, the male text included, gives "m".
        String genderCode;
        if (getString(R.string.gender_female).equals(newGenderText)) {
            genderCode = "f";
        } else if (getString(R.string.gender_screct).equals(newGenderText)) {
            genderCode = "n";
        } else {
            genderCode = "m";
        }
        getHttpService().updateUserInfo(newScreenName, genderCode, newProvince, newCity,
                newDescription, new HostBoundRequest<RequestResult>(this) {
                    @Override
                    public void onError(SNBFClientException exception) {
                        DialogUtils.showError(exception, UpdateUserInfoActivity.this);
                    }

                    @Override
                    public void onSuccess(RequestResult result) {
                        // Fields change only here, so the next no-change check compares against
                        // the values the server accepted.
                        screenName = newScreenName;
                        genderText = newGenderText;
                        province = newProvince;
                        city = newCity;
                        description = newDescription;
                        refreshUserViews();

                        notifyUserUpdated();
                        // Result code 18 tells the caller that the profile changed.
                        setResult(18);
                        ToastUtil.show(R.string.update_success);
                    }
                });
    }

    /**
     * Clears the incomplete, anonymous and third-party-incomplete flags, copies the committed
     * fields onto the User, stores it, and sends a local broadcast with the User under "user_key".
     */
    private void notifyUserUpdated() {
        UserSession.getInstance().setInfoIncomplete(false);
        UserInfoPreferences.setUserTypeAnonymous(false);
        UserInfoPreferences.setThirdAuthUnComplete(false);

        user.setScreenName(screenName);
        user.setProvince(province);
        user.setCity(city);
        user.setDescription(description);
        // Gender goes back from display text to the enum; any text other than female or male
        // becomes UNKNOW.
        if (getString(R.string.gender_female).equals(genderText)) {
            user.setGender(User.Gender.FEMALE);
        } else if (getString(R.string.gender_male).equals(genderText)) {
            user.setGender(User.Gender.MALE);
        } else {
            user.setGender(User.Gender.UNKNOW);
        }
        UserStore.getInstance().saveUser(user);

        // Send broadcast
        Intent intent = new Intent("com.sollenex.android.user.UPDATE_USER_INFO");
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_key", user);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(UpdateUserInfoActivity.this).sendBroadcast(intent);
    }

    /**
     * Asks a crop activity for a 1:1, 360x360 image written to snowball_temp_crop.jpeg. With
     * return-data set to false, case 3 of onActivityResult reads the cropped image from that file
     * rather than from the returned intent.
     */
    public void cropImage(Uri _uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(_uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(snowballDir, "snowball_temp_crop.jpeg")));
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 3);
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and uploads the bytes. A reply with a non-empty
     * message stores its base URL and passes the message to saveProfileImageUrl.
     */
    private void uploadAvatar(Bitmap bm) {
        // The loading dialog opened here is dismissed in onCompleted or onError.
        showRequestingDialog();

        ByteArrayOutputStream byteArrayout = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayout);

        RxRefHostRequestListener<FileUploadResult> listener = new RxRefHostRequestListener<>(this);
        getHttpService().uploadProfileImage(byteArrayout.toByteArray(), "upload_profile_image.jpeg", listener);
        listener.bindToActivity(this)
                .subscribe(new Subscriber<FileUploadResult>() {
                    @Override
                    public void onCompleted() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        dismissLoadingDialog();
                        DialogUtils.showError(e, UpdateUserInfoActivity.this);
                    }

                    @Override
                    public void onNext(FileUploadResult json) {
                        // message holds the stored image name, or a comma-separated list of names;
                        // an empty message leaves the avatar unchanged.
                        if (json.getMessage() != null && json.getMessage().length() > 0) {
                            uploadedImageName = json.getMessage();
                            imageBaseUrl = json.getUrl() + "/";
                            saveProfileImageUrl(uploadedImageName);
                        }
                    }
                });

    }

    /**
     * Saves the uploaded image name as the avatar. On success it rebuilds the small and large
     * avatar URLs, reloads the image, stores the user and broadcasts the change.
     */
    private void saveProfileImageUrl(final String imageUrl) {
        RxRefHostRequestListener<RequestResult> listener = new RxRefHostRequestListener<>(this);
        getHttpService().saveProfileImage(imageUrl, listener);
        listener.bindToActivity(this)
                .subscribe(new Subscriber<RequestResult>() {
                    @Override
                    public void onCompleted() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtils.showError(e, UpdateUserInfoActivity.this);
                    }

                    @Override
                    public void onNext(RequestResult result) {
                        if (result.isSuccess()) {
                            String[] avatars = imageUrl.split(",");
                            if (avatars.length == 1) {
                                user.setProfileImageUrl(String.format("%s%s!50x50.png", imageBaseUrl, avatars[0]));
                                user.setProfileLargeImageUrl(String.format("%s%s!180x180.png", imageBaseUrl, avatars[0]));
                            } else if (avatars.length > 0) {
                                for (String url : avatars) {
                                    if (url.matches("(?:ftp://|https://|http://|www\\.)" +
                                            "[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*" +
                                            "\\.[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*?")) {
                                        url = "" + url;
                                    } else {
                                        url = imageBaseUrl + url;
                                    }
                                    // Each entry is assigned by the size text it contains; an
                                    // entry with neither size is ignored.
                                    if (url.contains("50x50")) {
                                        user.setProfileImageUrl(url);
                                    } else if (url.contains("180x180")) {
                                        user.setProfileLargeImageUrl(url);
                                    }
                                }
                            }
                            loadProfileImage();
                            UserStore.getInstance().saveUser(user);
                            ToastUtil.show(R.string.save_success);
                            notifyUserUpdated();
                        }
                    }
                });
    }

    @Override
    protected void applyTheme() {
        // Night mode switches to the night style; otherwise the base theme applies.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled crop or edit, is ignored; super
        // still runs afterwards.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request codes: 1 gallery pick, 2 camera capture, 3 crop, 4 screen name edit, 5
                // description edit.
                case 1:
                    if (data != null) {
                        Uri uri = data.getData();
                        cropImage(uri);
                    }
                    break;
                case 2:
                    // The camera returns no data here, so the photo is read from the path set in
                    // startCameraCapture.
                    Uri photoUri = Uri.fromFile(new File(snowballDir, "snowball_temp.jpeg"));
                    cropImage(photoUri);
                    break;
                case 3:
                    try {
                        Uri uri = Uri.fromFile(new File(snowballDir, "snowball_temp_crop.jpeg"));
                        ContentResolver contentResolver = getContentResolver();
                        Bitmap bitmap;
                        // The stream is closed in the finally block even if decoding throws; any
                        // error in this case is only printed and no upload starts.
                        InputStream inputStream = contentResolver.openInputStream(uri);
                        try {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                        uploadAvatar(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // The edited screen name is saved with the other fields unchanged;
                    // saveUserInfo skips the request if nothing differs.
                    saveUserInfo(data.getStringExtra("EXTRA_INPUT_TEXT"), genderText, province, city, description);
                    break;
                case 5:
                    String newDescription = data.getStringExtra("EXTRA_INPUT_TEXT");
                    saveUserInfo(screenName, genderText, province, city, newDescription);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
