/*
 * FrameLayout that paints a blurred backdrop from a BlurBackground renderer behind its children.
 * The renderer is started when the view is attached and released when it is detached.
 */
package com.renrivik.blurone.control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 控制View的FrameLayout ,它拥有自己的画布和渲染器.
 * <p/>
 */
public class BlurLayout extends FrameLayout {
	private BlurBackground renderer;


	// mode 为 0 时由渲染器绘制模糊背景，其他值只绘制子View
	private int mode = 0;
	public BlurLayout(Context context) {
		this(context, null);
	}

	public BlurLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BlurLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initRenderer(context);

	}

	/**
	 * Initial settings: blur radius 4 at a 0.05 scale.
	 */
	private void initRenderer(Context context) {
		renderer = new BlurBackground(context, this);
		renderer.setBlurRadius(4);
		renderer.setScale(0.05f);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mode == 0) {
			// On the renderer's own canvas only refresh runs and the children are not drawn in
			// that pass; on any other canvas the blur goes down before the children paint over it.
			if (renderer.isOwnCanvas(canvas)) {
				renderer.refresh();
				return;
			} else {
				renderer.drawBlur(canvas);
			}
		}

		super.dispatchDraw(canvas);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.renderer.attach();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.renderer.release();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Does nothing while the renderer is absent; otherwise applies the radius and redraws.
	 */
	public void setRadius(int radius) {
		if(renderer != null) {
			renderer.setBlurRadius(radius);
			this.invalidate();
		}
	}

}
