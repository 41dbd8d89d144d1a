/*
 * Collects a nickname and an optional avatar to complete an account after registration, prefilling
 * both from third-party login data when present. Each edit of the name is checked with the server,
 * which enables or disables the Next button. Tapping the avatar leads through gallery (request 1)
 * or camera (request 2, after permission request 103) to the system crop (request 3), and the
 * cropped bitmap is uploaded so that parseImageUrl can set the image id and URLs. Next sends the
 * name and the image id as two parallel requests. Each callback sets shared finished/succeeded
 * flags and calls checkComplete, which acts only once both requests have finished.
 */
package com.sollenex.android.common.account;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.InputValidator;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.model.CheckNameResult;
import com.sollenex.android.common.model.FileUploadResult;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.community.model.ThirdAuthLogonData;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.UserStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Nothing in this class resets the request flags to false once they are set.
 */
public class CompleteUserInfoActivity extends BaseActivity {

   /**
    * 记录该用户通过哪种方式注册
    */
   private String registerType = null;
   /** 记录该用户在第三方平台上的昵称 */
   private String thirdPartyName = null;
   /** 记录从服务器获取到的profileImageId */
   private String profileImageId = null;
   /**
    * The small (50x50) avatar URL built by parseImageUrl; checkComplete writes it to the user only
    * when it is non-empty.
    */
   private String profileImageUrl;
   /**
    * The large (180x180) avatar URL: first the third-party head image, then replaced by
    * parseImageUrl after an upload.
    */
   private String profileLargeImageUrl;
   /**
    * The upload result URL with a trailing slash added, put in front of image names that are not
    * already full URLs.
    */
   private String imageBaseUrl;
   /** 用户昵称填写框 */
   private EditText usernameInput = null;
   /**
    * 用户头像显示框
    */
   private ImageView profileImageView = null;
   private TextView hintTextView = null;
   /** 存储图片文件的文件夹 */
   private File photoDir = null;
   /**
    * Enabled or disabled by the server nickname check in verifyNickname.
    */
   private Button nextButton;
   /** 昵称、头像请求是否已结束 */
   private boolean nameRequestFinished = false;
   private boolean avatarRequestFinished = false;

   /**
    * Read by checkComplete only after both finished flags are true; a failed request leaves its
    * flag false.
    */
   private boolean nameSucceeded = false;
   private boolean avatarSucceeded = false;
   /**
    * From the intent extra, false by default; when true, finishRegistration opens MainActivity
    * before finishing.
    */
   private boolean navigateToMain = false;
   /**
    * Handle of the latest avatar upload; handleCropResult cancels it before starting a new upload.
    */
   private HttpRequest uploadCall = null;
   private DisplayImageOptions displayOptions;
   private static final String TAG = CompleteUserInfoActivity.class.getSimpleName();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The theme is set before super.onCreate so it is in place before any view is inflated.
      setTheme(R.style.SNB_Theme);
      super.onCreate(savedInstanceState);
      // Keeps the keyboard closed on entry and resizes the layout when it opens, so the Next
      // button stays reachable.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      setContentView(R.layout.account_register_complete_userinfo);
      setTitle(R.string.complete_user_info);
      registerType = getIntent().getStringExtra("extra_register_by");
      navigateToMain = getIntent().getBooleanExtra("extra_navigate_to_main", false);
      // The camera writes snowball_temp.jpeg here, and onActivityResult rebuilds the same path to
      // crop it.
      photoDir = new File(Environment.getExternalStorageDirectory(), "snowball");
      profileImageView = (ImageView) findViewById(R.id.profile_image);
      usernameInput = (EditText) findViewById(R.id.username);
      usernameInput.addTextChangedListener(new TextWatcher() {

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger2.debug(TAG, "onTextChanged s = " + s.toString());
            // Sends one server check per text change; the response handler compares the echoed
            // name with the current text, so a stale "taken" answer for older text does not block
            // Next.
            verifyNickname(s.toString());
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void afterTextChanged(Editable s) {
            Logger2.debug(TAG, "afterTextChanged s = " + s.toString());

         }
      });

      hintTextView = (TextView) findViewById(R.id.tv_hint);

      profileImageView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            showAvatarChooser();
            EventTracker.track(new TrackEvent(2501, 1));

         }
      });

      displayOptions = new DisplayImageOptions.Builder()
              .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.avatar_round_corner_unit))) /* 设置圆角半径 */
              .showImageForEmptyUri(R.drawable.profile_blue_90).showImageOnLoading(R.drawable.profile_blue_90)
              .showImageOnFail(R.drawable.profile_blue_90).displayer(new RoundedBitmapDisplayer((int)DensityUtil.dp2px(90.0F)))
              .build();


      nextButton = (Button) findViewById(R.id.next_step);
      nextButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The trimmed name is checked locally first: empty or invalid shows a hint and sends
            // nothing, and only a valid name reaches submitProfile. The click event is tracked in
            // every case.
            String nickName = usernameInput.getText().toString().trim();

            if (TextUtils.isEmpty(nickName)) {
               hintTextView.setVisibility(View.VISIBLE);
               hintTextView.setText(R.string.nickname_cannot_empty);

            } else if (!InputValidator.isValidScreenName(nickName)) {
               hintTextView.setVisibility(View.VISIBLE);
               hintTextView.setText(R.string.legal_nick_name);

            } else {
               hintTextView.setVisibility(View.INVISIBLE);
               submitProfile();
            }
            EventTracker.track(new TrackEvent(2501, 2));

         }
      });
      // Runs after the TextWatcher is attached, so prefilling a third-party name also triggers a
      // server nickname check.
      fillThirdPartyInfo();
      PicUtil.disableFileUriExposure();
      EventTracker.track(new TrackEvent(2501, 0));
   }

   /**
    * Without third-party logon data nothing is prefilled and the avatar keeps its placeholder.
    */
   private void fillThirdPartyInfo() {
      ThirdAuthLogonData thirdAuthLogonData = UserSession.getThirdAuthLogonData();
      if (thirdAuthLogonData != null) {
         this.profileLargeImageUrl = thirdAuthLogonData.getHeadImage();
         this.thirdPartyName = thirdAuthLogonData.getThirdPartyName();
         fillNameAndAvatar();
      }
   }

   /**
    * On error it shows the exception message (empty text if the exception is null) and disables
    * Next. A null response changes nothing. The name counts as taken only when the server reports
    * it used and echoes exactly the current, untrimmed text; otherwise Next is enabled.
    */
   private void verifyNickname(String nickName) {
      getHttpService().checkScreenName(nickName,new HostBoundRequest<CheckNameResult>(this) {
         @Override
         public void onErrorResponse(SNBFClientException exception) {
            Logger2.debug(TAG, "verifyNickName onErrorResponse error = " + exception + " error.getMessage = " + (exception == null ? null : exception.getMessage()));
            dismissLoadingDialog();
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(exception == null ? "" : exception.getMessage());
            nextButton.setEnabled(false);
         }

         @Override
         public void onResponse(CheckNameResult apiResponse) {
            Logger2.debug(TAG, "onResponse response = " + apiResponse);
            dismissLoadingDialog();
            if (apiResponse == null)
               return;
            if (apiResponse.isUsed() && apiResponse.getNickname() != null && apiResponse.getNickname().equals(usernameInput.getText().toString())) {
               Logger2.debug(TAG, "verifyNickName userNameEditText.getText().toString() = " + usernameInput.getText());
               hintTextView.setText(R.string.nick_name_exist);
               hintTextView.setVisibility(View.VISIBLE);
               nextButton.setEnabled(false);
            } else {
               nextButton.setEnabled(true);
               hintTextView.setVisibility(View.INVISIBLE);
            }
         }
      });
   }

   /**
    * Position 0 opens the gallery picker with request code 1. Position 1 dismisses the dialog and
    * opens the camera at once if permission is held, or first asks for it with request code 103.
    */
   private void showAvatarChooser() {
      String choices[] = new String[] { getString(R.string.local_image), getString(R.string.take_picture)

      };
      new MaterialDialog.Builder(this)
              .title(R.string.set_avatar)
              .items(choices)
              .itemsCallback(new MaterialDialog.ListCallback() {
                 @Override
                 public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    if (position == 0) {
                       Intent intent = new Intent(Intent.ACTION_PICK, null);
                       intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                       startActivityForResult(intent, 1);
                    } else if (position == 1) {
                       dialog.dismiss();
                       if (EasyPermissions.hasPermissions(CompleteUserInfoActivity.this, new String[]{Manifest.permission.CAMERA})) {
                          launchCamera();
                       } else {
                          ActivityCompat.requestPermissions(CompleteUserInfoActivity.this, new String[]{Manifest.permission.CAMERA}, 103);
                       }
                    }
                 }
              })
              .show();
   }

   /**
    * The photo is written to the temp file rather than returned as a thumbnail; the result arrives
    * with request code 2.
    */
   private void launchCamera(){
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoDir, "snowball_temp.jpeg")));
      startActivityForResult(intent, 2);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
         launchCamera();
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {

      // Case 2 crops the camera temp file only on RESULT_OK. Case 1 crops the picked URI whenever
      // data is present. Case 3 passes the crop result on for upload.
      switch (requestCode) {
         case 2:
            if (resultCode == RESULT_OK) {
               startCrop(Uri.fromFile(new File(photoDir, "snowball_temp.jpeg")));
            }
            break;

         case 1:
            if (data != null) {
               startCrop(data.getData());
            }
            break;

         case 3:
            Logger2.debug(TAG, "onActivityResult data = " + data);
            if (data != null) {

               handleCropResult(data);
            }
            break;
         default:
            break;
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Asks the crop activity for a 1:1 region scaled to 180x180 and, through return-data, returned
    * as a bitmap in the "data" extra rather than as a file; the result comes back with request
    * code 3.
    */
   public void startCrop(Uri uri) {
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setDataAndType(uri, "image/*");
      intent.putExtra("crop", "true");
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
      intent.putExtra("outputX", 180);
      intent.putExtra("outputY", 180);
      intent.putExtra("return-data", true);
      startActivityForResult(intent, 3);
   }

   /**
    * Missing extras or a missing bitmap leave the current avatar and upload unchanged.
    */
   private void handleCropResult(Intent data) {
      Bundle extras = data.getExtras();
      if (extras != null) {
         Bitmap bm = extras.getParcelable("data");

         if (bm == null) {
            return;
         }
         if (uploadCall != null)
            uploadCall.cancel();
         uploadAvatar(bm);
      }
   }

   @Override
   public void onBackPressed() {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
              .title(getString(R.string.tip))
              .content(R.string.confirm_give_up_register)
              .positiveText(R.string.confirm)
              .negativeText(R.string.cancel)
              .onPositive(new MaterialDialog.SingleButtonCallback() {
                 @Override
                 public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    Intent intent = new Intent("com.sollenex.android.user.UPDATE_USER_INFO");
                    LocalBroadcastManager.getInstance(CompleteUserInfoActivity.this).sendBroadcast(intent);
                    LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext()).sendBroadcast(new Intent(
                            "com.sollenex.android.intent.action.CANCEL_LOGIN"));
                    finishRegistration();
                    LocalBroadcastManager.getInstance(CompleteUserInfoActivity.this).sendBroadcast(new Intent(
                            "com.sollenex.android.intent.action.completeUserInfoError"));
                 }
              });
      builder.show();

   }

   /**
    * The bitmap is compressed to JPEG at quality 100 in memory. A result with a null message sets
    * no id or URLs, and errors show a dialog.
    */
   private void uploadAvatar(Bitmap avatar) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      avatar.compress(Bitmap.CompressFormat.JPEG, 100, out);
      byte[] bytes = out.toByteArray();
      uploadCall = getHttpService().uploadProfileImage(bytes, "upload_profile_image.jpeg", new HostBoundRequest<FileUploadResult>(this) {
         @Override
         public void onErrorResponse(SNBFClientException error) {
            DialogUtils.showError(error, CompleteUserInfoActivity.this);
         }

         @Override
         public void onResponse(FileUploadResult result) {
            if (result.getMessage() != null) {
               imageBaseUrl = result.getUrl() + "/";
               profileImageId = result.getMessage();
               Logger2.debug(TAG, "uploadProfileImage onResponse profileImageUrl = " + profileImageId);
               parseImageUrl(profileImageId);
            }
         }
      });
   }

   private void parseImageUrl(String url) {
      String[] urlArray = url.split(",");
      if (urlArray.length == 1) {
         profileImageUrl = String.format("%s%s!50x50.png", imageBaseUrl, urlArray[0]);
         profileLargeImageUrl = String.format("%s%s!180x180.png", imageBaseUrl, urlArray[0]);
      } else {
         // A string made only of commas, such as ",", splits to an empty array, so neither URL is
         // set here.
         if (urlArray.length > 0) {
            for (String urlItem : urlArray) {
               // 已是完整地址的不再拼接前缀
               String prefix;
               if(urlItem.matches("(?:ftp://|https://|http://|www\\.)[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*\\.[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*?")){
                  prefix = "";
               }else{
                  prefix = imageBaseUrl;
               }
               if (urlItem.contains("50x50"))
                  profileImageUrl = prefix + urlItem;

               else if (urlItem.contains("180x180"))
                  profileLargeImageUrl = prefix + urlItem;
            }
         }
      }
      // Shows whatever large URL is now set, which may still be the third-party image if no item
      // matched 180x180.
      ImageLoader.getInstance().displayImage(profileLargeImageUrl, profileImageView, displayOptions, null);
      Logger2.debug(TAG, "parseImageUrl mProfileImageUrl = " + profileImageUrl + " mProfileLargeImageUrl + " + profileLargeImageUrl);
   }

   /**
    * The name is filled only when the field is empty, with the cursor moved to the end. The image
    * loader listener only logs.
    */
   private void fillNameAndAvatar() {
      if (TextUtils.isEmpty(usernameInput.getText())) {
         usernameInput.setText(thirdPartyName);
         usernameInput.setSelection(usernameInput.getText().length());
      }
      if (!TextUtils.isEmpty(profileLargeImageUrl)) {
         ImageLoader.getInstance().displayImage(profileLargeImageUrl, profileImageView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
               if (loadedImage != null) {
                  Logger2.warn(TAG, "setNameAndProfileImage loadedImage = " + loadedImage);
               } else {
                  Logger2.warn(TAG, "setNameAndProfileImage loadedImage = null");
               }
            }
         });
      }
   }

   /**
    * Without an uploaded image id, both avatar flags are set at once, so checkComplete waits only
    * on the name request. Otherwise the two requests run in parallel and either callback may
    * arrive first. An avatar error shows a dialog; a name error is only logged.
    */
   private void submitProfile() {
      if (!TextUtils.isEmpty(profileImageId)) {
         ApiSession.getOrCreateInstance();
         ApiSession.getHttpClient().updateProfileImage(profileImageId, new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
               Logger2.debug(TAG, "modifyProfileImage onErrorResponse error = " + error);
               DialogUtils.showError(error, CompleteUserInfoActivity.this);
               avatarRequestFinished = true;

               checkComplete();
            }

            @Override
            public void onResponse(RequestResult result) {
               Logger2.debug(TAG, "modifyProfileImage onResponse = " + result);
               avatarRequestFinished = true;
               avatarSucceeded = true;
               checkComplete();
            }
         });
      } else {
         avatarRequestFinished = true;
         avatarSucceeded = true;
      }
      ApiSession.getOrCreateInstance();
      ApiSession.getHttpClient().updateProfile(usernameInput.getText().toString().trim(), null, null, null, null, new HostBoundRequest<RequestResult>(this) {
         @Override
         public void onErrorResponse(SNBFClientException error) {
            Logger2.debug(TAG, "modifyName onErrorResponse error = " + error);
            nameRequestFinished = true;
            checkComplete();
         }

         @Override
         public void onResponse(RequestResult response) {
            Logger2.debug(TAG, "modifyName onResponse response = " + response);
            nameRequestFinished = true;
            nameSucceeded = true;
            checkComplete();
         }
      });
   }

   /**
    * Acts only when both requests have finished. On full success it clears the anonymous and
    * third-auth-incomplete flags, copies the non-empty URLs and the trimmed name into the stored
    * user, saves it, refreshes the session and broadcasts the user under "user_key" plus a success
    * action. The screen finishes even if either request failed.
    */
   private void checkComplete() {
      if (nameRequestFinished && avatarRequestFinished) {
         if (nameSucceeded && avatarSucceeded) {
            UserInfoPreferences.setUserTypeAnonymous(false);
            UserInfoPreferences.setThirdAuthUnComplete(false);
            User user = UserStore.getInstance().findById(UserSession.getInstance().getCurrentUserId());
            if (!TextUtils.isEmpty(profileImageUrl)) {
               user.setProfileImageUrl(profileImageUrl);
            }
            if (!TextUtils.isEmpty(profileLargeImageUrl)) {
               user.setProfileLargeImageUrl(profileLargeImageUrl);
            }
            user.setScreenName(usernameInput.getText().toString().trim());
            UserStore.getInstance().saveUser(user);
            UserSession.getInstance().refreshCurrentUser();
            Logger2.debug(TAG, "checkComplete user = " + user.toString());
            Intent intent = new Intent("com.sollenex.android.user.UPDATE_USER_INFO");
            Bundle bundle = new Bundle();
            bundle.putParcelable("user_key", user);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.sollenex.android.intent.action.completeUserInfoSuccess"));

         }

         finishRegistration();
      }
   }

   /**
    * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and clears the
    * activities above it.
    */
   private void finishRegistration() {
      if (navigateToMain) {
         Intent intent = new Intent(this, MainActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
      }
      finish();
   }


}
