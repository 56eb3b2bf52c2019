/*
 * Runnable that puts a bitmap into the ImageView of the ImageLoadTask it was created with; both
 * kind values do the same thing. Because it changes a view, it has to run on the UI thread.
 */
package app.alarm;

import android.graphics.Bitmap;

import imaging.ImageLoadTask;

public final class ImageLoadRunnable implements Runnable {
    public final int kind;
    public final Runnable target;
    public final Bitmap bitmap;

    public ImageLoadRunnable(Runnable imageLoadTask, Bitmap bitmap2, int i) {
        this.kind = i;
        this.target = imageLoadTask;
        this.bitmap = bitmap2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((ImageLoadTask) this.target).imageView.setImageBitmap(this.bitmap);
                return;
            default:
                ((ImageLoadTask) this.target).imageView.setImageBitmap(this.bitmap);
                return;
        }
    }
}
