/*
 * Pager page that shows one image file from the path in its arguments, with pinch-zoom through
 * PhotoViewAttacher. onCreateView inflates the page, starts an asynchronous load through the
 * shared ImageLoader and refreshes the zoom matrix once the bitmap arrives; a tap is forwarded to
 * the host's toggleBars. onDestroyView cancels any pending load and releases the attacher, so a
 * page dropped by the pager leaves no running task behind.
 */
package me.nereo.multi_image_selector.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.nereo.multi_image_selector.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewFragment extends Fragment {
    public static final String PATH = "path";

    /**
     * Kept so onDestroyView can cancel the load and clean up; set back to null once the view is
     * destroyed.
     */
    private PhotoViewAttacher mPhotoAttacher;

    /**
     * The same options as the activity's thumbnails, except for the drawable shown when loading
     * fails.
     */
    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.mis_default_img_night)
            .build();

    /**
     * The path goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment, unlike a plain field.
     */
    public static ImagePreviewFragment getInstance(String path) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(PATH, path);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.mis_fragment_image_preview, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.preview_image);
        final PhotoViewAttacher photoAttacher = new PhotoViewAttacher(imageView);
        mPhotoAttacher = photoAttacher;
        String path = getArguments().getString(PATH);

        ImageLoader.getInstance().displayImage("file://" + path,
                imageView, displayImageOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The attacher set up its matrix while the view was still empty; update()
                        // redoes it for the loaded bitmap so fitting and zooming match the image.
                        photoAttacher.update();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
        });

        // a tap on the image toggles the bars of the hosting activity
        photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // getActivity returns null once the fragment is detached; the cast requires the
                // host to be ImagePreviewActivity.
                if (getActivity() != null) {
                    ((ImagePreviewActivity) getActivity()).toggleBars();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (mPhotoAttacher != null) {
            // Cancelling first stops a late load from writing into the ImageView of a destroyed
            // view.
            ImageLoader.getInstance().cancelDisplayTask(mPhotoAttacher.getImageView());
            mPhotoAttacher.cleanup();
            mPhotoAttacher = null;
        }
        super.onDestroyView();
    }

}
