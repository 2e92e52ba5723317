/*
 * Clips an ImageView's drawing to the largest circle centred in the view. Only the XML constructor
 * sets CENTER_CROP; the one-argument constructor keeps the default scale type.
 */
package cn.drarorio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁成内切圆显示。
 */
public class RoundImageView extends ImageView {

    private Path m_path = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        m_path.reset();
        // Rebuilt on each draw so the circle follows size changes. Its diameter is the shorter
        // side of the view.
        m_path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore confine the clip to this image's own drawing.
        canvas.save();
        canvas.clipPath(m_path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
