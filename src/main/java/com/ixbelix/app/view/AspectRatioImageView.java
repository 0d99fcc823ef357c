/*
 * Sizes an image view from whichever dimension the measure spec gives, plus the drawable's
 * intrinsic ratio, and falls back to the stock measurement if anything throws.
 */
package com.ixbelix.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Displays a drawable and adjusts his size to fit the drawable's aspect ratio.
 */
public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			Drawable d = getDrawable();

			// With no drawable the view takes no space.
			if (d == null) {
				setMeasuredDimension(0, 0);
			}

			else {
				int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
				int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

				if (heightSpecSize == 0 && widthSpecSize == 0) {
					setMeasuredDimension(widthSpecSize, heightSpecSize);
				}

				else if (heightSpecSize == 0) {
					// Only the width is given, so the height follows the ratio: width 300 with a
					// 200x100 drawable gives 300 * 100 / 200 = 150.
					int width = widthSpecSize;
					int height = width * d.getIntrinsicHeight()
							/ d.getIntrinsicWidth();
					setMeasuredDimension(width, height);
				}

				else if (widthSpecSize == 0) {
					int height = heightSpecSize;
					int width = height * d.getIntrinsicWidth()
							/ d.getIntrinsicHeight();
					setMeasuredDimension(width, height);
				}

				else if (d.getIntrinsicWidth() == d.getIntrinsicHeight()) {
					// Both sizes are given and the drawable is square, so the view becomes a
					// square of the given width and the given height is ignored.
					int height = widthSpecSize;
					int width = height;
					setMeasuredDimension(width, height);
				}

				else {
					// Both sizes are given and the drawable is not square, so the specs are used
					// as they are and the ratio is not kept.
					setMeasuredDimension(widthSpecSize, heightSpecSize);
				}
			}
		}

		catch (Exception e) {
			// Any exception, such as division by zero when an intrinsic size is 0, falls back to
			// the default ImageView measurement.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
