/*
 * Turns an image file into a small, fixed-size square image file. Each public method decodes the
 * source with BitmapFactory, stretches it with Bitmap.createScaledBitmap to an exact square, and
 * compresses the result into the output file. The three methods follow the same steps and differ
 * only in output: a 96×96 PNG, a 96×96 WebP at quality 100, or a 512×512 WebP at quality 80. Each
 * one recycles both bitmaps and closes the stream in its finally block, whether it succeeds or
 * throws.
 */
package sources.main.imageEdit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class ImageUtils {

    /**
     * Both sides are forced to 96 whatever the source's aspect ratio, so a 200×100 source is
     * scaled by 0.48 horizontally and 0.96 vertically. Passing filter false means no smoothing is
     * applied. PNG is lossless, so the quality argument of 100 has no effect.
     */
    public static void generateShareImage(File source, File out) throws IOException {
        Bitmap sampleImage = null;
        Bitmap bitmap = null;
        FileOutputStream foutput = null;
        try {
            sampleImage = BitmapFactory.decodeFile(source.getAbsolutePath());
            // BitmapFactory.decodeFile returns null instead of throwing when the file is missing
            // or cannot be decoded as an image. This check turns that case into an IOException
            // before any output file is opened.
            if (sampleImage == null) {
                throw new IOException("cannot decode " + source);
            }
            bitmap = Bitmap.createScaledBitmap(sampleImage, 96, 96, false);
            foutput = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, foutput);

            foutput.flush();
            foutput.close();
            // Setting the stream to null after a successful close leaves closeQuietly in the
            // finally block nothing to do. After an earlier failure, the stream is still open and
            // is closed there instead.
            foutput = null;

        } catch (Exception e) {
            throw e;
        } finally {
            // createScaledBitmap may return the source bitmap itself when it already has the
            // requested size, so both references can point to one object. The isRecycled checks
            // keep that object from being recycled twice.
            if (sampleImage != null && !sampleImage.isRecycled()) {
                sampleImage.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            IOUtils.closeQuietly(foutput);
        }
    }
    /**
     * 图片压缩: 质量压缩
     *
     * @param source   图片源文件
     * @param out      图片目标文件
     * @throws IOException
     */
    public static void convertCategoryWebP(File source, File out) throws IOException {
        Bitmap sampleImage = null;
        Bitmap bitmap = null;
        FileOutputStream foutput = null;
        try {
            sampleImage = BitmapFactory.decodeFile(source.getAbsolutePath());
            if (sampleImage == null) {
                throw new IOException("cannot decode " + source);
            }
            bitmap = Bitmap.createScaledBitmap(sampleImage, 96, 96, false);
            foutput = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, foutput);
            foutput.flush();
            foutput.close();
            foutput = null;
        } catch (Exception e) {
            throw e;
        } finally {
            if (sampleImage != null && !sampleImage.isRecycled()) {
                sampleImage.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            IOUtils.closeQuietly(foutput);
        }

    }
    /**
     * 图片压缩: 质量压缩
     *
     * @param source   图片源文件
     * @param out      图片目标文件
     * @throws IOException
     */
    public static void convertStickerWebP(File source, File out) throws IOException {
        Bitmap sampleImage = null;
        Bitmap bitmap = null;
        FileOutputStream foutput = null;
        try {
            sampleImage = BitmapFactory.decodeFile(source.getAbsolutePath());
            if (sampleImage == null) {
                throw new IOException("cannot decode " + source);
            }
            bitmap = Bitmap.createScaledBitmap(sampleImage, 512, 512, false);
            foutput = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.WEBP, 80, foutput);
            foutput.flush();
            foutput.close();
            foutput = null;
        } catch (Exception e) {
            throw e;
        } finally {
            if (sampleImage != null && !sampleImage.isRecycled()) {
                sampleImage.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            IOUtils.closeQuietly(foutput);
        }

    }
}
