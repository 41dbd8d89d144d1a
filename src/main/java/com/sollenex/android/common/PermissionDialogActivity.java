/*
 * Shows a transparent, full-screen dialog about the phone-state and storage permissions, in one of
 * two modes chosen by the boolean intent extra "extra_show_open". In list mode it hides the rows
 * for permissions already granted; in settings mode it shows an image matching the missing
 * permissions and a button that opens this app's system settings page. Each button finishes with
 * its own result code: RESULT_FIRST_USER for cancel, plus one for the list's button, plus two
 * after launching settings. The back key is swallowed, so only these buttons close the dialog.
 */
package com.sollenex.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionDialogActivity extends Activity {
    /**
     * Entries are read by position: index 0 drives the phone row and image choices, index 1 the
     * storage ones, so reordering the array swaps which views react to which permission.
     */
    private String [] permissions = new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    @BindView(R.id.open_permission_tip)
    TextView openPermissionTip;
    @BindView(R.id.permission_list)
    LinearLayout permissionList;
    @BindView(R.id.phone_permission)
    RelativeLayout phonePermission;
    @BindView(R.id.storage_permission)
    RelativeLayout storagePermission;
    @BindView(R.id.open_permission_image)
    ImageView openPermissionImage;
    @BindView(R.id.open)
    TextView openView;
    @BindView(R.id.image_cancel)
    ImageView cancelView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window setup runs before setContentView, because requestWindowFeature must be called
        // before content is set or the framework throws.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_dialog);
        // Binding needs the inflated layout, so it must follow setContentView; setupViews reads
        // the bound fields, so it must come after this.
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        boolean show_open = getIntent().getBooleanExtra("extra_show_open", false);
        if (show_open) {
            showOpenSettingsGuide();
        } else {
            hideGrantedPermissions();
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_FIRST_USER);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // 加一个空实现屏蔽物理返回键
    }

    private void hideGrantedPermissions() {
        // Each permission is checked on its own, so a row disappears only when its own permission
        // is granted; with both granted, both rows go but the list and button stay.
        if (EasyPermissions.hasPermissions(this, new String[] {permissions[0]})) {
            phonePermission.setVisibility(View.GONE);
        }
        if (EasyPermissions.hasPermissions(this, new String[] {permissions[1]})) {
            storagePermission.setVisibility(View.GONE);
        }
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_FIRST_USER + 1);
                finish();
            }
        });
    }

    private void showOpenSettingsGuide() {
        permissionList.setVisibility(View.GONE);
        openPermissionTip.setVisibility(View.VISIBLE);
        openPermissionImage.setVisibility(View.VISIBLE);
        // Phone granted means only storage is missing, so the storage image is shown; failing
        // that, storage granted gives the phone image; neither gives the combined image. With both
        // granted, the first branch still wins.
        if (EasyPermissions.hasPermissions(this, new String[] {permissions[0]})) {
            openPermissionImage.setImageDrawable(ResourceUtils.getDrawable(R.drawable.open_storage_permission));
        } else if (EasyPermissions.hasPermissions(this, new String[] {permissions[1]})) {
            openPermissionImage.setImageDrawable(ResourceUtils.getDrawable(R.drawable.open_phone_permission));
        } else {
            openPermissionImage.setImageDrawable(ResourceUtils.getDrawable(R.drawable.open_phone_and_storage_permission));
        }
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 直接跳到应用的权限设置页面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                setResult(Activity.RESULT_FIRST_USER + 2);
                finish();
            }
        });
    }
}
