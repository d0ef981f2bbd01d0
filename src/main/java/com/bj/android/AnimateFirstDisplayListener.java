package com.bj.android;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades in an image the first time a bitmap for its URI finishes loading; later loads of the same
 * URI are shown without animation.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * This list is shared by all listener instances and only grows, because entries are never
	 * removed.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			// The cast requires the target view to be an ImageView.
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
