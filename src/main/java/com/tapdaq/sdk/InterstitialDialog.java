/*
 * Shows an ad's cached bitmap as a borderless dialog. The constructor reads the screen size,
 * derives the close button size and the margin from it, and then builds a frame layout holding the
 * image view and the close button. The click handlers for the image and the button call back into
 * this dialog. dismiss fires the close callback, and reportClick sends each click through the
 * SDK's shared instance.
 */
package com.tapdaq.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Interstitial dialog is the presentation layer for an interstitial ad.
 * It is implemented using the Android Dialog framework.
 */
class InterstitialDialog extends Dialog {

    /**
     * This field is package visible so that ImageClickHandler can read the ad to build the click
     * intent.
     */
    StandardAd ad;
    private final FrameLayout container;
    private final ImageView imageView;
    private final CircleIconView closeButton;
    /**
     * The bitmap must be non-null, because the aspect ratio, the drawables and the image view all
     * use it.
     */
    private final Bitmap image;
    private int screenHeight;
    private int screenWidth;
    private final int closeButtonSize;
    private int margin;
    /**
     * The event data always uses INTERSTITIAL_PORTRAIT, whatever the screen orientation.
     */
    private final InterstitialCreative creative;

    public InterstitialDialog(Context context, StandardAd ad) {
        super(context);
        // This call must come first, because the close button size and the image sizing read
        // screenHeight and screenWidth.
        readScreenMetrics(context);
        this.ad = ad;
        final Creative creative = ad.getCreative();
        this.image = creative.getImage();
        this.creative = new InterstitialCreative(ad.getApplicationId(),
                ad.getTargetingId(),
                ad.getSubscriptionId(),
                creative.getId(), CreativeType.INTERSTITIAL_PORTRAIT);
        this.closeButtonSize = computeCloseButtonSize();
        // On a 1080x1920 portrait screen, the button is (int)(1920*0.04) = 76 px and the margin is
        // 38 px.
        this.margin = (int) (closeButtonSize * 0.5); // margin is a function of the close button size
        this.container = new FrameLayout(context);
        this.imageView = new ImageView(context);
        this.closeButton = new CircleIconView(context, closeButtonSize);

        // This call runs last, because setup uses container, imageView and closeButton, which are
        // assigned just above.
        setUpWindow(context);
    }

    private void readScreenMetrics(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics display = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(display);

        screenHeight = display.heightPixels;
        screenWidth = display.widthPixels;
    }

    /**
     * Sizes the imageView to 80% of the screen size, whilst maintaining the image's
     * aspect ratio regardless of the screen on which it is rendered.
     *
     * @param context
     * @param paramsToSize
     */
    private void sizeImage(Context context, FrameLayout.LayoutParams paramsToSize) {

        // Both ratios are height divided by width. Example: a 1080x1920 screen gives 1.78, and a
        // 600x1200 image gives 2.0, which is greater. So the height is 1536, and if the drawable's
        // intrinsic height is 1200, the scale is 1.28 and the width is 768.
        double screenRatio = getScreenAspectRatio();
        double imageRatio = getImageAspectRatio();
        double scaleTransform;
        if (imageRatio > screenRatio) {
            paramsToSize.height = (int) (screenHeight * 0.8);
            scaleTransform = paramsToSize.height / (double) createImageDrawable(context).getIntrinsicHeight();
            paramsToSize.width = (int) (createImageDrawable(context).getIntrinsicWidth() * scaleTransform);
        } else if (imageRatio < screenRatio) {
            paramsToSize.width = (int) (screenWidth * 0.8);
            scaleTransform = paramsToSize.width / (double) createImageDrawable(context).getIntrinsicWidth();
            paramsToSize.height = (int) (createImageDrawable(context).getIntrinsicHeight() * scaleTransform);
        } else {
            paramsToSize.height = (int) (screenHeight * 0.8);
            paramsToSize.width = (int) (screenWidth * 0.8);
        }
    }

    private void sizeContainer() {
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        container.setLayoutParams(containerParams);
    }

    private void setUpWindow(Context context) {

        // Android requires requestWindowFeature to be called before setContentView, which comes at
        // the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        // The transparent background leaves only the image and the close button visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sizeContainer();
        setUpImage(context);
        setUpCloseButton(context);

        container.addView(imageView);
        // The close button is added after the image, so the FrameLayout draws it on top.
        container.addView(closeButton);

        setContentView(container);
    }

    private double getImageAspectRatio() {
        return image.getHeight() / (double) image.getWidth();
    }

    private void setUpImage(Context context) {
        final FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        sizeImage(context, imageViewParams);
        // The image is inset by half the button size on every side. The right-aligned button has
        // no margins, so it sits over the image's top-right corner.
        imageViewParams.setMargins(margin, margin, margin, margin);

        imageView.setImageBitmap(image);
        imageView.setClickable(true);
        imageView.setLayoutParams(imageViewParams);

        imageView.setOnClickListener(new ImageClickHandler(this, context));
    }

    private double getScreenAspectRatio() {
        return (double) screenHeight / screenWidth;
    }

    private BitmapDrawable createImageDrawable(Context context) {
        return new BitmapDrawable(context.getResources(), image);
    }

    /**
     * Create a button size based on the orientation
     */
    private int computeCloseButtonSize() {
        // Uses 4% of the longer screen side. A 1920x1080 landscape screen gives 76 px.
        return screenHeight > screenWidth ? (int) (screenHeight * 0.04) : (int) (screenWidth * 0.04);
    }

    /**
     * Setup the button
     *
     * @param context
     */
    @SuppressLint("RtlHardcoded")
    private void setUpCloseButton(Context context) {

        final FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        closeButtonParams.gravity = Gravity.RIGHT;

        // An empty ARGB bitmap of closeButtonSize pixels per side is set as the drawable, so the
        // WRAP_CONTENT view takes its size from it.
        Bitmap blankImage = Bitmap.createBitmap(closeButtonSize, closeButtonSize, Bitmap.Config.ARGB_8888);
        final BitmapDrawable imageDrawable = new BitmapDrawable(context.getResources(), blankImage);
        closeButton.setImageDrawable(imageDrawable);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setOnClickListener(new CloseClickHandler(this));
    }

    /**
     * Calls through to the Tapdaq object in order to handle click recording.
     *
     * @param context
     */
    final void reportClick(Context context) {

        // construct a disposable creative identifier that will be passed to
        // the Tapdaq service
        final IdentifiedCreative identifiedCreative = new IdentifiedCreative(ad.getApplicationId(),
                ad.getTargetingId(),
                ad.getSubscriptionId(),
                ad.getCreative().getId(),
                CreativeType.INTERSTITIAL_PORTRAIT);

        // delegate actual click reporting implementation to Tapdaq.
        Tapdaq.tapdaq().trackClick(identifiedCreative, context);
    }

    /**
     * Returns the event data built in the constructor. reportClick instead builds a new
     * IdentifiedCreative, with a fresh random click id, for each click.
     */
    public InterstitialCreative getCreative() {
        return creative;
    }

    @Override
    public void dismiss() {
        // The callback fires before the dialog closes, on every dismiss. This includes both click
        // handlers and a touch outside the dialog, since Dialog.cancel calls dismiss.
        Tapdaq.tapdaq().getCallbacks().didCloseInterstitial();
        super.dismiss();
    }
}
