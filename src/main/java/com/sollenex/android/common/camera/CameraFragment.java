/*
 * Runs a full-screen capture screen: CameraPreview shows the live camera, the take button calls
 * Camera.takePicture, and CaptureCallback hands the JPEG bytes to SaveImageThread. That thread
 * rotates the image, may crop it, posts a preview copy to mHandler, may scale it down and writes a
 * JPEG to the save path from CameraSetting. handleMessage switches the UI to review mode with redo
 * and use buttons. The save thread and the use button share two flags under a lock on the
 * fragment, and whichever runs second finishes the activity. computeMaskSize sizes the mask frame
 * from the measured layout and reposts itself until layout is done.
 */
package com.sollenex.android.common.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照相Fragment
 */
public class CameraFragment extends BaseFragment implements Handler.Callback, View.OnClickListener,
        CameraPreview.OnCameraOpenFailListener {

    /**
     * Bundle key that createIntent writes the CameraSetting under; onViewCreated reads it back and
     * falls back to a default CameraSetting when it is absent.
     */
    public static final String EXTRA_SETTING = "extra_setting";
    private static final String TAG = "CameraFragment";
    /**
     * Width-to-height ratios of the mask frame, applied by computeMaskSize to the mask height. For
     * a 900 px mask: SCALE_BACK gives 600, SCALE_FRONT gives 642 and SCALE_STOCK_RECOGNIZE gives
     * 300.
     */
    private static final float SCALE_BACK = 2f / 3;
    private static final float SCALE_FRONT = 5f / 7;
    private static final float SCALE_STOCK_RECOGNIZE = 1f / 3;

    /**
     * The message code SaveImageThread sends through mHandler, carrying the preview bitmap to
     * handleMessage.
     */
    private static final int MSG_IMAGE_CATCHED = 100;

    private CameraPreview mCameraPreview;
    private ImageButton mCameraTakeBtn;
    private ImageView mImagePreview;
    private View mRedoBtn;
    private View mUseBtn;
    private View mCameraAnimMask;
    private Button mCancelBtn;
    private View mFlipBtn;
    private View mPreviewMaskWrapper;
    private TextView mTipView, mHorizontalTipView;
    private CameraSetting mCameraSetting;
    /**
     * One instance serves as the shutter callback and the JPEG callback passed to takePicture.
     */
    private CaptureCallback mCameraCallback = new CaptureCallback();
    /**
     * Bound to the looper of the thread that builds the fragment. handleMessage and the flash
     * runnable run there, so UI work from SaveImageThread goes through it.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Both flags are read and written together under a lock on the fragment. The save thread sets
     * mImageCompressFinish, the use button sets mImageSelected, and the side that finds the other
     * already set finishes the activity.
     */
    private boolean mImageCompressFinish = false;
    private boolean mImageSelected = false;
    private View mCameraMaskLeft;
    private View mMaskCorner;
    /**
     * Pixel width from the last computeMaskSize call; updateHorizontalTip uses it to work out the
     * side margin.
     */
    private int mMaskCornerWidth;
    /**
     * Kept as one instance so onDestroyView can remove the same runnable that computeMaskSize
     * posts.
     */
    private ResizeMaskTask resizeMaskTask = new ResizeMaskTask();

    /**
     * Wraps this fragment in SingleFragmentActivity, with the setting as a fragment argument.
     */
    public static Intent createIntent(Context context, CameraSetting setting) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SETTING, setting);
        return SingleFragmentActivity.newIntent(context, CameraFragment.class, args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getSupportActionBar().hide();
        mCameraPreview = (CameraPreview) findViewById(R.id.activity_camera_preview);
        mCameraTakeBtn = (ImageButton) findViewById(R.id.take_btn);
        mImagePreview = (ImageView) findViewById(R.id.preview_image);
        mCancelBtn = (Button) findViewById(R.id.cancel);
        mFlipBtn = findViewById(R.id.flip_camera);
        mRedoBtn = findViewById(R.id.redo_btn);
        mUseBtn = findViewById(R.id.use_btn);
        mCameraAnimMask = findViewById(R.id.camera_anim_mask);
        mPreviewMaskWrapper = findViewById(R.id.preview_mask_wrapper);
        mTipView = (TextView) findViewById(R.id.capture_mask_tips);
        mHorizontalTipView = (TextView) findViewById(R.id.capture_mask_tips_horizontal);
        mCameraMaskLeft = findViewById(R.id.capture_mask_left);
        mMaskCorner = findViewById(R.id.camera_mask_corner);
        mCameraTakeBtn.setOnClickListener(this);
        mImagePreview.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mFlipBtn.setOnClickListener(this);
        mRedoBtn.setOnClickListener(this);
        mUseBtn.setOnClickListener(this);
        mCameraPreview.setOnCameraOpenFailListener(this);

        if (getArguments() != null) {
            mCameraSetting = getArguments().getParcelable(EXTRA_SETTING);
        }

        // Missing arguments or a missing setting both end up with a default CameraSetting, so
        // later code can use mCameraSetting without a null check.
        if (mCameraSetting == null) {
            mCameraSetting = new CameraSetting();
        }

        mCameraPreview.setCameraSetting(mCameraSetting);

        //前置或后置模式不显示预览蒙版
       String mode = mCameraSetting.getMode();
        // The wrapper is only hidden here; computeMaskSize still sizes the frame in every mode.
        if (TextUtils.equals(mode, "back") || TextUtils.equals(mode, "front"))
            mPreviewMaskWrapper.setVisibility(View.GONE);
        else
            mPreviewMaskWrapper.setVisibility(View.VISIBLE);

        // Sets the custom tip only when one is given; computeMaskSize later sets or clears the
        // text per mode.
        if (!TextUtils.isEmpty(mCameraSetting.getTip())) {
            mTipView.setText(mCameraSetting.getTip());
        }
    }

    /**
     * 计算预览框的大小并可以动态调整预览框的大小
     */
    private void computeMaskSize() {
        // Frame height is the wrapper height minus the padding on top and bottom. Before layout
        // the measured height is 0, so a positive padding gives a negative value.
        int maskHeight = mPreviewMaskWrapper.getMeasuredHeight() - getResources().getDimensionPixelOffset(R.dimen.camera_mask_padding) * 2;

        // Retries after the next layout pass instead of sizing the frame with a bad height.
        if (maskHeight < 0) {  // 布局尚未完成，稍后重新计算
            mPreviewMaskWrapper.post(resizeMaskTask);
            return;
        }

        String mode = mCameraSetting.getMode();

        // "back" and "idCard" take the 5/7 ratio and "stock_recognize" the 1/3 ratio; every other
        // mode, including "front", takes 2/3.
        if (TextUtils.equals(mode, "back") || TextUtils.equals(mode, "idCard")) {
            mMaskCornerWidth = (int) (maskHeight * SCALE_FRONT);
        } else if (TextUtils.equals(mode, "stock_recognize")) {
            mMaskCornerWidth = (int) (maskHeight * SCALE_STOCK_RECOGNIZE);
        } else {
            mMaskCornerWidth = (int) (maskHeight * SCALE_BACK);//默认竖形裁剪框
        }

        RelativeLayout.LayoutParams layoutParams;

        // Existing params are reused so the frame keeps its RelativeLayout rules. The cast assumes
        // the parent is a RelativeLayout.
        if (mMaskCorner.getLayoutParams() != null) {
            layoutParams = ((RelativeLayout.LayoutParams) mMaskCorner.getLayoutParams());
            layoutParams.width = mMaskCornerWidth;
            layoutParams.height = maskHeight;
        } else
            layoutParams = new RelativeLayout.LayoutParams(mMaskCornerWidth, maskHeight);

        mMaskCorner.setLayoutParams(layoutParams);


        // In the two wide modes the tip moves into the rotated side view and the main tip is
        // cleared. In other modes the main tip shows the custom tip or the default hint.
        if (TextUtils.equals(mode, "back") || TextUtils.equals(mode, "idCard")) {
            updateHorizontalTip();
            mTipView.setText("");
        } else {
            mHorizontalTipView.setVisibility(View.GONE);
            mTipView.setText(TextUtils.isEmpty(mCameraSetting.getTip()) ? getString(R.string.camera_hint) : mCameraSetting.getTip());
        }
    }

    /**
     * Turns the side tip 90 degrees into the left margin beside the frame. The rotation check
     * means this happens once, not on every resume or flip.
     */
    private void updateHorizontalTip() {
        mHorizontalTipView.setVisibility(View.VISIBLE);

        if (mHorizontalTipView.getRotation() == 0) {
            // Margin on each side of the frame. A 1080 px screen with a 600 px frame gives
            // (1080-600)/2 = 240.
            int tranX = (DensityUtil.getScreenWidth(getActivity()) - mMaskCornerWidth) / 2;

            ViewGroup.LayoutParams layoutParams = mHorizontalTipView.getLayoutParams();
            layoutParams.width = mCameraMaskLeft.getHeight();
            layoutParams.height = tranX;
            mHorizontalTipView.setLayoutParams(layoutParams);

            mHorizontalTipView.setPivotX(0);
            mHorizontalTipView.setPivotY(0);
            // Turned about its top-left corner, the view spans x from -tranX to 0, so the
            // translation below moves it to 0..tranX, the left margin. It is then centred
            // vertically against the left mask.
            mHorizontalTipView.setRotation(90);
            mHorizontalTipView.setTranslationX(tranX);
            mHorizontalTipView.setTranslationY((mCameraMaskLeft.getHeight() - mHorizontalTipView.getWidth()) / 2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopPreview in onStop, so the camera only runs while the fragment is
        // started.
        mCameraPreview.startPreview();
    }

    @Override
    public void onStop() {
        super.onStop();
        mCameraPreview.stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the first call usually comes before layout and takes the retry
        // path.
        computeMaskSize();
        ((BaseActivity) getActivity()).setStatusBarColor(getResources().getColor(R.color.black), false);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;

            case R.id.flip_camera:
                // Recomputes the frame after a camera switch.
                mCameraPreview.switchCamera();
                computeMaskSize();
                break;

            case R.id.redo_btn:
                // Returns from review to live preview; toggleControlBtn(false) enables the take
                // button again.
                mImagePreview.setVisibility(View.GONE);
                findViewById(R.id.activity_camera_container).setVisibility(View.VISIBLE);
                toggleControlBtn(false);
                mCameraPreview.startPreview();
                break;

            case R.id.take_btn:
                Camera camera = mCameraPreview.getCamera();
                // Ignores taps until the camera is open and ready. After a shot the button stays
                // disabled until review mode ends.
                if (camera == null || !mCameraPreview.isCameraReady())
                    return;

                if (TextUtils.equals(mCameraSetting.getMode(), "idCard")) {
                    EventTracker.track(new TrackEvent(3410, 3));
                }

                startTakePictureAnim();
                // The raw callback is null; the JPEG bytes come back in
                // CaptureCallback.onPictureTaken.
                camera.takePicture(mCameraCallback, null, mCameraCallback);
                mCameraTakeBtn.setEnabled(false);
                break;

            case R.id.use_btn:
                boolean compressFinish;
                // Sets the selection under the same lock the save thread uses, so exactly one side
                // sees both flags and finishes. If saving is still running, a progress dialog
                // covers the wait and the save thread finishes later.
                synchronized (this) {
                    mImageSelected = true;
                    compressFinish = mImageCompressFinish;
                }
                if (compressFinish) {
                    finish();
                } else {
                    showProgressDialog();
                }
                // The UI goes back to live preview while the save may still be running.
                mImagePreview.setVisibility(View.GONE);
                findViewById(R.id.activity_camera_container).setVisibility(View.VISIBLE);
                toggleControlBtn(false);
                mCameraPreview.startPreview();
                break;
        }
    }

    /**
     * Shows the mask as a 100 ms flash; the hide runnable is posted on mHandler.
     */
    private void startTakePictureAnim() {
        mCameraAnimMask.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCameraAnimMask.setVisibility(View.GONE);
            }
        }, 100);
    }

    @Override
    public void onDestroyView() {
        // Drops a pending flash or preview message and the mask retry, so none of them touch views
        // after they are destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mPreviewMaskWrapper.removeCallbacks(resizeMaskTask);
        super.onDestroyView();
    }

    /**
     * Returns RESULT_OK with no data; the image is the file at the setting's save path.
     */
    private void finish() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * true means review mode (redo and use buttons); false means capture mode (cancel, flip and an
     * enabled take button).
     */
    private void toggleControlBtn(boolean showRedo) {
        mCancelBtn.setVisibility(showRedo ? View.GONE : View.VISIBLE);
        mFlipBtn.setVisibility(showRedo ? View.GONE : View.VISIBLE);
        mCameraTakeBtn.setVisibility(showRedo ? View.GONE : View.VISIBLE);
        mCameraTakeBtn.setEnabled(!showRedo);
        mRedoBtn.setVisibility(showRedo ? View.VISIBLE : View.GONE);
        mUseBtn.setVisibility(showRedo ? View.VISIBLE : View.GONE);
    }

    /**
     * Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_IMAGE_CATCHED) {
            dismissProgressDialog();
            toggleControlBtn(true);
            mImagePreview.setVisibility(View.VISIBLE);
            findViewById(R.id.activity_camera_container).setVisibility(View.GONE);
            Bitmap orig = msg.getData().getParcelable("bitmap");
            mImagePreview.setImageBitmap(orig);
        }
        return false;
    }


    /**
     * Called by CameraPreview when the camera cannot be opened. Confirming the dialog closes the
     * activity.
     */
    @Override
    public void onCameraOpenFail() {
        EventTracker.track(new TrackEvent(3410, 4));

        new MaterialDialog.Builder(getActivity())
                .title("启用摄像头失败")
                .content("请检查摄像头权限是否开启，稍后再试")
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    private class CaptureCallback implements Camera.PictureCallback, Camera.ShutterCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Clears the flag for the new shot and freezes the preview. The progress dialog cannot
            // be cancelled while SaveImageThread runs.
            mImageCompressFinish = false;
            mCameraPreview.stopPreview();
            showProgressDialog("").setCancelable(false);
            new SaveImageThread(data).start();
        }

        @Override
        public void onShutter() {
        }
    }

    /**
     * Decoding, rotating, scaling and writing run here, off the handler's thread.
     */
    private class SaveImageThread extends Thread {
        private byte[] imageData;

        public SaveImageThread(byte[] data) {
            imageData = data;
        }

        @Override
        public void run() {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            BufferedOutputStream stream = null;
            boolean saved = false;

            try {
                // Any old file at the path is deleted and its parent directories are created
                // before writing.
                File file = new File(mCameraSetting.getSavePath());
                file.delete();
                new File(file.getParent()).mkdirs();
                stream = new BufferedOutputStream(new FileOutputStream(file));
                int degree = mCameraPreview.getCameraRotate();
                boolean isFrontCamera = mCameraSetting.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;


                // Front-camera degrees are negated (90 becomes -90), and the front flag is passed
                // to rotateBitmap.
                if (isFrontCamera) {
                    degree = -degree;
                }

                Logger2.debug(TAG, "==========degree:" + degree);

                if (degree != 0) {
                    bitmap = PicUtil.rotateBitmap(bitmap, degree, isFrontCamera);
                }

                if (TextUtils.equals(mCameraSetting.getMode(), "stock_recognize")) {
                    try {
                        // 截取蒙版部分
                        int cornerWidth = mMaskCorner.getWidth();
                        int cornerHeight = mMaskCorner.getHeight();
                        // Takes a region centred horizontally, starting at the frame's on-screen
                        // top, cornerHeight/3 wide and cornerHeight tall. If the region falls
                        // outside the bitmap, the exception is logged and the uncropped bitmap is
                        // kept.
                        bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - cornerWidth / 2, (int) mMaskCorner.getY(), cornerHeight / 3, cornerHeight, null, false);

                    } catch (Exception e) {
                        Logger2.debug("camera", e.getMessage());
                    }
                }

                // The preview gets its own mutable copy made before the idCard turn and the
                // scaling, so later recycling of bitmap does not touch it.
                sendPreviewImageMessage(bitmap.copy(Bitmap.Config.ARGB_8888, true));

                // The idCard turn applies only to the saved file, not to the preview.
                if (TextUtils.equals(mCameraSetting.getMode(), "idCard")) {
                    bitmap = PicUtil.rotateBitmap(bitmap, -90, isFrontCamera);
                }

                // A max size of 0 turns scaling off. With max 1600, 4000x3000 becomes 1600x1200
                // and 3000x4000 becomes 1200x1600; images within the limit keep w and h at 0 and
                // are left alone.
                if (mCameraSetting.getMaxSize() != 0) {
                    // 超过最大边长时等比缩放
                    int w = 0;
                    int h = 0;
                    if (bitmap.getWidth() > bitmap.getHeight() && bitmap.getWidth() > mCameraSetting.getMaxSize()) {
                        // 横版
                        w = mCameraSetting.getMaxSize();
                        h = (int) (mCameraSetting.getMaxSize() * bitmap.getHeight() * 1.0f / bitmap.getWidth());
                    } else if (bitmap.getHeight() > mCameraSetting.getMaxSize()) {
                        // 竖板
                        h = mCameraSetting.getMaxSize();
                        w = (int) (mCameraSetting.getMaxSize() * bitmap.getWidth() * 1.0f / bitmap.getHeight());
                    }

                    if (w > 0 && h > 0) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
                        bitmap.recycle();
                        bitmap = scaledBitmap;
                    }
                }

                // Written as JPEG at quality 90 into the buffered stream, which is flushed before
                // saved is set.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
                saved = true;
            } catch (IOException e) {
                Logger2.warnThrowable(TAG, e);
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                }
            }
            boolean selected;
            // Publishes the result under the same lock the use button takes. If the user already
            // chose use, this thread finishes with RESULT_OK, or RESULT_CANCELED when saving
            // failed. If not, the use button finishes later.
            synchronized (CameraFragment.this) {
                mImageCompressFinish = saved;
                selected = mImageSelected;
            }
            if (selected) {
                if (saved) {
                    finish();
                } else {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Puts the bitmap in a Bundle under "bitmap", the key handleMessage reads.
     */
    private void sendPreviewImageMessage(Bitmap bitmap) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putParcelable("bitmap", bitmap);
        msg.setData(b);
        msg.what = MSG_IMAGE_CATCHED;
        mHandler.sendMessage(msg);
    }

    /**
     * Maps an orientation angle to a quarter turn. 200 gives 180, 100 gives 90 and 50 gives 0.
     */
    private int getScreenRotation(int orientation) {
        int degree = 0;
        if (orientation > 240) {
            degree = 270;
        } else if (orientation > 160) {
            degree = 180;
        } else if (orientation > 60) {
            degree = 90;
        }
        return degree;
    }

    /**
     * Lets computeMaskSize post itself to the wrapper until layout gives a usable height.
     */
    private class ResizeMaskTask implements Runnable {
        @Override
        public void run() {
            computeMaskSize();
        }
    }
}
