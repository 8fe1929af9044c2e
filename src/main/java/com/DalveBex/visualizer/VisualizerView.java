package com.DalveBex.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.DalveBex.visualizer.renderer.vibeGraphRenderer;

/**
 * Speaker preview of the main screen. It draws with the linked renderer and asks for the next
 * frame after each one, so the cone follows the scale that MainActivity keeps setting.
 */
public class VisualizerView extends View {
	private vibeGraphRenderer mRenderer;

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// A new renderer replaces the old one on every resume of the main screen.
	public void link(vibeGraphRenderer renderer) {
		mRenderer = renderer;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing to draw before the first link
		if (mRenderer == null)
			return;
		mRenderer.render(canvas);
		invalidate();
	}
}
