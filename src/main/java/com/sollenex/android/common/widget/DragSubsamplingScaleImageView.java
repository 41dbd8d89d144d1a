/*
 * Adds a drag-to-dismiss gesture to a subsampling image view. When the image is at its minimum
 * zoom and no exit is running, dispatchTouchEvent takes over downward drags: handleDragMove
 * shifts, shrinks and fades the image. On release, handleTouchUp either passes the drag to
 * ExitListener or springs back through startResetAnimation, and a delayed check can report a tap.
 * onDraw paints a fading black backdrop and then applies the shared translate, scale and clip
 * fields before the superclass draws. animateFinish shrinks the image onto a thumbnail box given
 * through the origin setters, then notifies AnimationFinishListener.
 */
package com.sollenex.android.common.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.Logger2;

public class DragSubsamplingScaleImageView extends SubsamplingScaleImageView {
    private static final String TAG = DragSubsamplingScaleImageView.class.getSimpleName();

    /**
     * Current drag scale, applied in onDraw around the view centre; during a drag it stays between
     * mMinScaleForDrag and 1.
     */
    private float mScale = 1F;
    /**
     * Floor for mScale while dragging, and the scale animateFinish shrinks to; updateClipRect
     * divides by 1 minus this, so it must stay below 1.
     */
    private float mMinScaleForDrag = 0.5F;
    private float mTranslateX;
    private float mTranslateY;
    private float mDownX;
    private float mDownY;
    /**
     * Alpha (0 to 255) of the black backdrop drawn behind the image; the drag fades it along with
     * the scale.
     */
    private int mAlpha = 255;
    /**
     * Becomes true on release when the finger moved at most 10 px. The delayed check after
     * ACTION_UP reads it and then clears it.
     */
    private boolean mCanfinish = false;
    private int mViewWidth;
    private int mViewHeight;
    private boolean mAnimatingFinish = false;
    private boolean mIsTouchDragging = false;
    private boolean mIsDrag = false;
    private boolean mExiting = false;
    private ExitListener mExitListener;
    private TapListener mTapListener;
    private AnimationFinishListener mAnimationFinishListener;
    private boolean mFirstDown = true;
    /**
     * Source coordinate at the view's top-left corner, recorded only on the first touch-down.
     * Later moves compare against it to tell whether the image has been panned.
     */
    private float mOriginalPointX;
    private float mOriginalPointY;
    private float mImageWidth;
    private float mImageHeight;
    /**
     * Set by animateFinish when the thumbnail crops the image; it lets the scale animation update
     * mClipRect.
     */
    boolean mNeedsRecenter;
    private PointF mPoint = new PointF();
    private float mOriginWidth;
    private float mOriginHeight;
    /**
     * Divisor that turns the view width into the height passed to ExitListener and logged; it must
     * be set before a release past 200 px.
     */
    private float mOriginScale;
    private int mOriginTop;
    private int mOriginLeft;
    /**
     * Screen centre of the thumbnail box that animateFinish moves the image centre onto.
     */
    private float mOriginCenterX;
    private float mOriginCenterY;
    /**
     * True once the finger moves more than 10 px on either axis, which suppresses the delayed tap
     * callback.
     */
    private boolean mPan = false;
    /**
     * Latest reset animation, kept so a new reset or a fresh drag can cancel it.
     */
    private AnimatorSet mResetAnimator;

    public DragSubsamplingScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        // mBgPaint's field initializer runs before this constructor body, so the paint already
        // exists here.
        mBgPaint.setColor(Color.BLACK);
    }

    public DragSubsamplingScaleImageView(Context context) {
        this(context, null);
    }


    private Paint mBgPaint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        // The backdrop is drawn before any transform, so it always fills the whole view while only
        // its alpha changes.
        mBgPaint.setAlpha(mAlpha);
        canvas.drawRect(0, 0, mViewWidth, mViewHeight, mBgPaint);
        // The translation comes first, so scaling happens about the moved centre. The point shown
        // at the view centre therefore lands at the centre plus (mTranslateX, mTranslateY) at any
        // scale.
        canvas.translate(mTranslateX, mTranslateY);
        canvas.scale(mScale, mScale, mViewWidth / 2, mViewHeight / 2);
        // The clip rectangle is in the translated and scaled space, so it shrinks on screen with
        // mScale.
        if (!mClipRect.isEmpty()) {
            canvas.clipRect(mClipRect);
        }

        Logger2.debug(TAG, "onDraw mScale = " + mScale + " mMinScale = " + mMinScaleForDrag + " canvas.width = " + canvas.getWidth() + " canvas.Height = " + canvas.getHeight() + "alpha: " + mAlpha + "translateX: " + mTranslateX);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Drag handling applies only when the image is not zoomed in and no exit animation is
        // running; otherwise events go straight to the superclass.
        if (getScale() == getMinScale() && !mExiting) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    recordDownPosition(ev);
                    // Flips on each down; handleTouchUp then overwrites it, so after a release it
                    // reflects whether the finger stayed within 10 px.
                    mCanfinish = !mCanfinish;
                    mPan = false;
                    Logger2.debug(TAG, "ACTION_DOWN mCanFinish = " + mCanfinish);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float translateX = ev.getX() - mDownX;
                    float translateY = ev.getY() - mDownY;
                    // Reads where the view's top-left maps in the source now, for comparison with
                    // the position recorded at the first down.
                    mPoint = viewToSourceCoord(0, 0);
                    if (Math.abs(translateX) > 10 || Math.abs(translateY) > 10) {
                        mPan = true;
                    } else {
                        mPan = false;
                    }
                    Logger2.debug(TAG, "ACTION_MOVE mTranslateY = " + mTranslateY + " mTranslateX = " + mTranslateX + " mScale = " + mScale + " mCanFinish = " + mCanfinish + " mIsTouchEvent = " + mIsTouchDragging + " viewToSourceCoord = " + viewToSourceCoord(0, 0) + " translateX = " + translateX + " translateY = " + translateY + " mPan = " + mPan);
                    // An upward or level move. Before any drag it clears the transform so the
                    // superclass can pan normally; during a drag it springs the image back
                    // instead.
                    if (translateY <= 0) {
                        if (!mIsTouchDragging) {
                            mTranslateY = 0;
                            mTranslateX = 0;
                            mScale = 1F;
                            mIsDrag = true;
                            return super.dispatchTouchEvent(ev);
                        }
                        if (mResetAnimator == null || !mResetAnimator.isRunning()) {
                            startResetAnimation();
                        }
                        return super.dispatchTouchEvent(ev);
                    } else if (translateY == 0 && translateX != 0 && !mIsTouchDragging) {
                        mScale = 1F;
                        float translateYY = ev.getY();
                        mTranslateX = ev.getX() - mDownX;
                        mTranslateY = translateYY - mDownY;
                        if (mTranslateY < 0.0F) {
                            mTranslateY = 0.0F;
                        }
                        return super.dispatchTouchEvent(ev);
                    } else if (translateY > 0 && ev.getPointerCount() == 1 && translateY > Math.abs(translateX)) {
                        // 图片未移动时才跟随手指下拉
                        Logger2.debug(TAG, "mPoint = " + mPoint);
                        // Follows the finger only while the image has not panned since the first
                        // touch. Otherwise the move goes to the superclass as an ordinary pan.
                        if (mPoint.x == mOriginalPointX && mPoint.y == mOriginalPointY) {
                            Logger2.debug(TAG, "mPoint.x = " + mPoint.x + " mPoint.y = " + mPoint.y + " mOriginalPointX = " + mOriginalPointX + " mOriginalPointY = " + mOriginalPointY);
                            handleDragMove(ev);
                            // Dragging counts as started only once there is a real downward
                            // offset, because handleDragMove clamps negative offsets to 0.
                            if (mTranslateY != 0.0F) {
                                mIsTouchDragging = true;
                            }
                            return true;
                        } else {
                            return super.dispatchTouchEvent(ev);
                        }
                    } else if (translateY >= 0 && mScale < 0.95) {
                        return true;
                    }
                    break;
                // A cancelled gesture always springs back, and the tap is not reported.
                case MotionEvent.ACTION_CANCEL:
                    mIsTouchDragging = false;
                    mCanfinish = false;
                    mIsDrag = false;
                    startResetAnimation();
                    break;
                case MotionEvent.ACTION_UP:
                    Logger2.debug(TAG, "ACTION_UP");
                    if (ev.getPointerCount() == 1) {
                        handleTouchUp(ev);
                        mIsTouchDragging = false;

                        // The 350 ms delay outlasts the 300 ms reset animation, so translations
                        // are back to exactly 0 when checked. A tap is reported only if the finger
                        // barely moved, did not pan and the zoom is still minimal.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mTranslateX == 0 && mTranslateY == 0) {
                                    if (mCanfinish && getScale() == getMinScale() && !mPan) {
                                        Logger2.debug(TAG, "ACTION_UP mTranslateX = " + mTranslateX + " mTranslateY = " + mTranslateY + " mCanfinish = " + mCanfinish);
                                        if (mTapListener != null) {
                                            mTapListener.onTap(DragSubsamplingScaleImageView.this);
                                        }
                                    }
                                }
                                mCanfinish = false;
                                mIsDrag = false;
                            }
                        }, 350);
                    }
                    break;
            }

        }

        return super.dispatchTouchEvent(ev);
    }


    public void setmOriginLeft(int originLeft) {
        this.mOriginLeft = originLeft;
    }


    public void setmOriginTop(int originTop) {
        this.mOriginTop = originTop;
    }

    public void setmOriginWidth(float originWidth) {
        this.mOriginWidth = originWidth;
    }

    public void setmOriginHeight(float originHeight) {
        this.mOriginHeight = originHeight;
    }

    public void setmOriginCenterX(float mOriginCenterX) {
        this.mOriginCenterX = mOriginCenterX;
    }

    public void setmOriginCenterY(float mOriginCenterY) {
        this.mOriginCenterY = mOriginCenterY;
    }

    /**
     * Decides the outcome of a release from the offset handleDragMove left behind.
     */
    private void handleTouchUp(MotionEvent event) {
        // A downward drag of more than 200 px counts as an exit. The listener gets the offset and
        // the scaled size; for example, with width 1080, origin scale 1.5 and mScale 0.8 it gets w
        // 864 and 576. The view itself starts no animation here.
        if (mTranslateY > 200) {
            if (mExitListener != null) {
                mExitListener.onExit(this, mTranslateX, mTranslateY, mViewWidth * mScale, (mViewWidth / mOriginScale) * mScale);
            }

        } else {
            // Negative offsets also pass this test, so any release no more than 10 px right or
            // down can be a tap.
            if (mTranslateX <= 10 && mTranslateY <= 10) {
                mCanfinish = true;
            } else {
                mCanfinish = false;
            }
            startResetAnimation();
        }
    }


    /**
     * Turns the finger offset from the down point into translation, scale and alpha. It cancels a
     * running reset first so the animator does not overwrite the values set here.
     */
    private void handleDragMove(MotionEvent event) {
        if (mResetAnimator != null && mResetAnimator.isRunning()) {
            mResetAnimator.cancel();
        }
        float translateY = event.getY();
        mTranslateX = event.getX() - mDownX;
        mTranslateY = translateY - mDownY;
        if (mTranslateY < 0.0F) {
            mTranslateY = 0.0F;
        }
        // The scale falls by the drag distance over 2200 px. For example, a 440 px drag gives
        // progress 0.2, scale 0.8 and alpha 204, and 1100 px reaches scale 0.5.
        float progress = mTranslateY / (float) (1100 * 2);
        if (mScale >= mMinScaleForDrag && mScale <= 1) {
            mScale = 1 - progress;
            mAlpha = (int) (255 * mScale);
            if (mAlpha > 255) {
                mAlpha = 255;
            } else if (mAlpha < 0) {
                mAlpha = 0;
            }
        }

        // Clamps after the update so a long drag stops at the floor instead of shrinking further.
        if (mScale < mMinScaleForDrag) {
            mScale = mMinScaleForDrag;
        } else if (mScale > 1.0F) {
            mScale = 1.0F;
        }
        Logger2.info("scale", String.valueOf(mScale));

        invalidate();
    }


    /**
     * Stores the finger's down point as the origin for move offsets.
     */
    private void recordDownPosition(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        PointF downPointF = viewToSourceCoord(0, 0);
        // The source baseline is captured once, at the first down ever, and never refreshed
        // afterwards.
        if (mFirstDown) {
            mOriginalPointX = downPointF.x;
            mOriginalPointY = downPointF.y;
            mFirstDown = false;
        }
        Logger2.debug(TAG, "onActionDown mDownX = " + mDownX + " mDownY = " + mDownY + " mOriginalPointX = " + mOriginalPointX + " mOriginalPointY = " + mOriginalPointY);
    }

    /**
     * Animates scale to 1, both translations to 0 and the backdrop to opaque, together over 300
     * ms. Any earlier reset is cancelled first so two never fight over the fields.
     */
    private void startResetAnimation() {
        if (mResetAnimator != null) {
            mResetAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        mResetAnimator = set;
        set.playTogether(animateScaleTo(1F),
                animateTranslateX(mTranslateX, 0),
                animateTranslateY(mTranslateY, 0),
                animateAlpha(255));
        set.start();
    }

    /**
     * Each animator helper reads its start value when it is built, so a set animates from the
     * state at the moment it was created.
     */
    private ValueAnimator animateAlpha(int alpha) {
        int startAlpha = mAlpha;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startAlpha, alpha);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAlpha = (int) animation.getAnimatedValue();
                invalidate();
                Logger2.info("last", "11111");
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        return valueAnimator;
    }

    private ValueAnimator animateTranslateY(float startY, float translateY) {
        float startTranslateY = startY;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startTranslateY, translateY);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mTranslateY = value;
                invalidate();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        return valueAnimator;
    }

    private ValueAnimator animateTranslateX(float startX, float translateX) {
        float startTranslateX = startX;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startTranslateX, translateX);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mTranslateX = value;
                invalidate();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        return valueAnimator;
    }

    /**
     * Besides animating mScale, it keeps the clip box in step when shrinking toward the thumbnail.
     * It also sets mAnimatingFinish while running and drops its listeners at the end.
     */
    private ValueAnimator animateScaleTo(final float scale) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mScale, scale);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float temp = (float) animation.getAnimatedValue();
                mScale = temp;
                // The clip box is only updated when the target is the drag floor and animateFinish
                // asked for recentring, so a reset to 1 never changes it.
                if (scale == mMinScaleForDrag && mNeedsRecenter) {
                    updateClipRect(mScale, mMinScaleForDrag, mOriginWidth, mOriginHeight, ImageUrlUtil.isValidSize(mImageWidth, mImageHeight));
                }
                invalidate();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimatingFinish = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimatingFinish = false;
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return valueAnimator;
    }

    /**
     * Empty until updateClipRect sets it; onDraw clips only when it is non-empty.
     */
    private final RectF mClipRect = new RectF();

    /**
     * Clips the drawing to a centred box that shrinks from the whole view at scale 1 to the
     * origin thumbnail's box at minScale, so the image ends cropped as the thumbnail showed it.
     * Without a known image size only the height is cropped and the width stays the view's.
     */
    private void updateClipRect(float scale, float minScale, float originWidth, float originHeight, boolean validSize) {
        // Worked case: minScale 0.5, scale 0.75, view 1080x1920, origin 300x200 with a valid size.
        // This gives progress 0.5 and targets 600x400, so the box is 840x1160 at (120, 380, 960,
        // 1540).
        float progress = (1F - scale) / (1F - minScale);
        // Dividing by minScale sizes the box in unscaled space, so at the final scale it covers
        // exactly the thumbnail's size on screen.
        float targetWidth = validSize ? originWidth / minScale : mViewWidth;
        float targetHeight = originHeight / minScale;
        float width = mViewWidth + (targetWidth - mViewWidth) * progress;
        float height = mViewHeight + (targetHeight - mViewHeight) * progress;
        mClipRect.set((mViewWidth - width) / 2, (mViewHeight - height) / 2, (mViewWidth + width) / 2,
                (mViewHeight + height) / 2);
    }

    /**
     * 拖动最低的最小比例
     *
     * @param minScaleForDrag
     */
    public void setMinScaleForDrag(float minScaleForDrag) {
        mMinScaleForDrag = minScaleForDrag;
    }

    public void setOriginScale(float originScale) {
        this.mOriginScale = originScale;
    }

    public void setOnTapListener(TapListener listener) {
        mTapListener = listener;
    }

    public void setOnExitListener(ExitListener listener) {
        mExitListener = listener;
    }

    /**
     * Treats the thumbnail and the image as the same shape when their width/height ratios differ
     * by less than 0.01.
     */
    private boolean isSameAspect() {
        return Math.abs(mOriginWidth / mOriginHeight - mImageWidth / mImageHeight) < 0.01;
    }

    /**
     * True when the image is proportionally taller than the view, comparing height/width ratios.
     */
    private boolean isTallerThanView() {
        return mImageHeight / mImageWidth > (float) mViewHeight / mViewWidth;
    }

    /**
     * Starts the closing animation toward the thumbnail. View size, origin size, centre and scale,
     * and image size should be set first. It also sets mExiting, so touch handling stops
     * intercepting for good.
     */
    public void animateFinish() {
        // viewX and viewY are only written to the log below.
        float viewX = mViewWidth / 2 + mTranslateX - mViewWidth * mScale / 2;
        float viewY = mViewWidth / mOriginScale / 2 + mTranslateY - (mViewWidth / mOriginScale * mScale / 2);
        float centerX = mViewWidth / 2;
        float centerY = mViewHeight / 2;
        // Base offset that moves the view centre onto the thumbnail centre. For example, view
        // 1080x1920 with centre (270, 400) gives (-270, -560).
        float translateX = mOriginCenterX - centerX;
        float translateY = mOriginCenterY - centerY;


        if (ImageUrlUtil.isValidSize(mImageWidth, mImageHeight)) {
            // A wide image is cropped sideways in a thumbnail of that height. For example, height
            // 200 and image 1600x900 give imgW of about 355.6; with width 300, the target shifts
            // right by about 27.8.
            if (mImageWidth > mImageHeight) {
                // 图片宽度
                float imgW = mOriginHeight * mImageWidth / mImageHeight;
                float poorX = (imgW - mOriginWidth) / 2;
                translateX += poorX;

                mNeedsRecenter = true;
            }

            // A tall image uses the view's aspect at the thumbnail width and shifts down by half
            // the excess height.
            if (mImageHeight > mImageWidth) {
                float imgH = mOriginWidth * mViewHeight / mViewWidth;
                float poorY = (imgH - mOriginHeight) / 2;

                translateY += poorY;

                mNeedsRecenter = true;
            }
        } else {
            // Without a valid image size, the same-aspect case only adjusts when the image is
            // taller than the view, moving up by half the height difference.
            if (isSameAspect()) {
                if (isTallerThanView()) {
                    float imgH = mOriginWidth * mViewHeight / mViewWidth;
                    translateY -= ((mOriginHeight - imgH) / 2);
                }
            } else if (mImageHeight > mImageWidth || mImageWidth / mImageHeight < mOriginWidth / mOriginHeight) {
                mNeedsRecenter = true;
                if (isTallerThanView()) {
                    float imgH = mOriginWidth * mViewHeight / mViewWidth;
                    translateY += Math.abs((mOriginHeight - imgH) / 2);
                } else {
                    float imgH = mOriginWidth * mImageHeight / mImageWidth;
                    translateY += (imgH - mOriginHeight) / 2;
                }
            } else if (mImageWidth > mImageHeight) {
                // 图片宽度
                float imgW = mOriginHeight * mImageWidth / mImageHeight;
                float poorX = (imgW - mOriginWidth) / 2;
                translateX += poorX;

                mNeedsRecenter = true;
            }
        }

        Logger2.debug(TAG, "finishAnimationCallBack mTranslateX = " + mTranslateX +
                " mTranslateY = " + mTranslateY + " mWidth = " + mViewWidth * mScale +
                " mHeight = " + mViewWidth / mOriginScale * mScale + " mScale = " + mScale +
                " mOriginLeft = " + mOriginLeft + " mOriginTop = " + mOriginTop + " mOriginCenterX = " +
                mOriginCenterX + " mOriginCenterY = " + mOriginCenterY + " centerX = " + centerX + " centerY = " + centerY + " translateX = " + translateX + " translateY = " + translateY + " viewX = " + viewX + " viewY = " + viewY);

        // Shrinks to the drag floor, moves to the thumbnail centre and fades the backdrop out over
        // 300 ms. Only when the whole set ends is onFinish(true) called.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animateScaleTo(mMinScaleForDrag), animateTranslateX(mTranslateX, translateX),
                animateTranslateY(mTranslateY, translateY), animateAlpha(0));
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimationFinishListener != null) {
                    mAnimationFinishListener.onFinish(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mExiting = true;
    }

    public void setOnAnimationFinishListener(AnimationFinishListener listener) {
        mAnimationFinishListener = listener;
    }


    public float getImageWidth() {
        return mImageWidth;
    }

    public void setImageWidth(float imageWidth) {
        this.mImageWidth = imageWidth;
    }

    public float getImageHeight() {
        return mImageHeight;
    }

    public void setImageHeight(float imageHeight) {
        this.mImageHeight = imageHeight;
    }


    /**
     * Called from handleTouchUp when a release comes after more than 200 px of downward drag.
     */
    public interface ExitListener {
        void onExit(DragSubsamplingScaleImageView view, float translateX, float translateY, float w, float f);
    }

    /**
     * Called 350 ms after a release that neither moved nor panned, once the view is back to its
     * rest state.
     */
    public interface TapListener {
        void onTap(DragSubsamplingScaleImageView view);
    }

    /**
     * Receives true when the animateFinish set has ended.
     */
    public interface AnimationFinishListener {
        void onFinish(boolean isResultOk);
    }
}
