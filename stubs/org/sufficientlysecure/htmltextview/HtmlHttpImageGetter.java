// Stand-in for html-textview 3.x (org.sufficientlysecure.htmltextview, not served): loads the <img> pictures of the HTML over HTTP and lays the text out again with them.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView container;

    public HtmlHttpImageGetter(TextView textView) {
        container = textView;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable drawable = new UrlDrawable();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(source).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) container.post(new Runnable() {
                        @Override
                        public void run() {
                            show(drawable, bitmap);
                        }
                    });
                } catch (IOException e) {
                    // 图片取不到时只显示文字
                }
            }
        }).start();
        return drawable;
    }

    private void show(UrlDrawable drawable, Bitmap bitmap) {
        BitmapDrawable picture = new BitmapDrawable(container.getResources(), bitmap);
        int width = picture.getIntrinsicWidth(), height = picture.getIntrinsicHeight();
        int available = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
        // Pictures wider than the text area are shrunk to fit here, while the library keeps their
        // own size unless set to fill the width.
        if (available > 0 && width > available) {
            height = height * available / width;
            width = available;
        }
        picture.setBounds(0, 0, width, height);
        drawable.picture = picture;
        drawable.setBounds(0, 0, width, height);
        container.setText(container.getText());
    }

    private static class UrlDrawable extends Drawable {
        Drawable picture;

        @Override
        public void draw(Canvas canvas) {
            if (picture != null) picture.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
