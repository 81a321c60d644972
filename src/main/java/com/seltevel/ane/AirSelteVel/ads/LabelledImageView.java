package com.seltevel.ane.AirSelteVel.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

// Placeholder art: the ads' buttons are plain shapes, so this ImageView writes its content description
// over its image to say what the button does; it moves and hides with the button.
public class LabelledImageView extends ImageView
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LabelledImageView(Context _context, AttributeSet _attributes)
	{
		super(_context, _attributes);

		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// The size is in sp, so it follows the user's font scale as well as density.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas _canvas)
	{
		super.onDraw(_canvas);

		if (getContentDescription() != null)
		{
			// The ascent is negative, so this baseline centres the text vertically: for a height
			// of 100, an ascent of -20 and a descent of 5, it sits at 57.5.
			_canvas.drawText(getContentDescription().toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
		}
	}
}
