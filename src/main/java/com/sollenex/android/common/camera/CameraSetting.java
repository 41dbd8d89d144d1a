/*
 * Carries camera options between components as a Parcelable. The parcel constructor reads the five
 * fields in exactly the order writeToParcel writes them, so both sides must change together. Only
 * facing has a setter, so the other fields keep their defaults unless they are restored from a
 * parcel.
 */
package com.sollenex.android.common.camera;

import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.android.base.util.PicUtil;

import java.io.File;

/**
 * What CameraFragment shoots: the mode ("back", "front", "idCard" or "stock_recognize"), the tip
 * over the preview, the camera facing, where the picture is saved and, if not 0, the longest side
 * it is scaled down to.
 */
public class CameraSetting implements Parcelable {
    private String mode = "back";
    private String tip;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The default file is camera.jpg in the parent directory of PicUtil.draftDir, and the path is
     * computed once when each instance is created.
     */
    private String savePath = new File(new File(PicUtil.draftDir).getParentFile(), "camera.jpg").getPath();
    private int maxSize;

    public CameraSetting() {
    }

    /**
     * Reads mode, tip, facing, savePath and maxSize in writeToParcel's order; swapping any two
     * reads shifts every later value.
     */
    protected CameraSetting(Parcel in) {
        mode = in.readString();
        tip = in.readString();
        facing = in.readInt();
        savePath = in.readString();
        maxSize = in.readInt();
    }

    public String getMode() {
        return mode;
    }

    public String getTip() {
        return tip;
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getMaxSize() {
        return maxSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mode);
        dest.writeString(tip);
        dest.writeInt(facing);
        dest.writeString(savePath);
        dest.writeInt(maxSize);
    }

    /**
     * Parcel rebuilds instances through createFromParcel; newArray only allocates an empty array
     * of the asked size.
     */
    public static final Creator<CameraSetting> CREATOR = new Creator<CameraSetting>() {
        @Override
        public CameraSetting createFromParcel(Parcel in) {
            return new CameraSetting(in);
        }

        @Override
        public CameraSetting[] newArray(int size) {
            return new CameraSetting[size];
        }
    };
}
