/*
 * Static helpers for image files. They save a bitmap as PNG to external storage, decode a file
 * downsampled toward a target size, write JPEG thumbnails scaled to fit a box, and copy a drawable
 * resource out as a PNG. Failures are mostly printed and swallowed, so callers learn of them only
 * from a null or false result, or not at all. The two savePhotoToSDCard overloads share one flow
 * and differ only in how the file path is formed. The file-based thumbImage delegates to the
 * stream-based one.
 */
package com.selvabex.app.dinner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.selvabex.app.dinner.App;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public final class ImageTools
{

    /***
     * 保存图片到根路径
     * @param path 保存图片的位置
     * @param photoBitmap 图片
     * @param photoName 图片的名字
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
                                         String photoName)
    {
        // When external storage is not mounted, nothing is written and nothing is reported.
        if (checkSDCardAvailable())
        {
            // Create a media file name
            File photoFile = new File(path, photoName);
            FileOutputStream fileOutputStream = null;
            try
            {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null)
                {
                    // PNG is lossless, so the quality argument 100 does not change the output.
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream))
                    {
                        fileOutputStream.flush();
                    }
                }
            }
            catch (Exception error)
            {
                // A failed write deletes the partly written file.
                photoFile.delete();
                error.printStackTrace();
            }
            finally
            {
                try
                {
                    // If opening the stream failed, the stream is still null here; the exception
                    // that raises is caught just below.
                    fileOutputStream.close();
                }
                catch (Exception error)
                {
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like the three-argument overload, but path is the full file path.
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path)
    {
        if (checkSDCardAvailable())
        {
            // Create a media file name
            File photoFile = new File(path);
            FileOutputStream fileOutputStream = null;
            try
            {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null)
                {
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream))
                    {
                        fileOutputStream.flush();
                    }
                }
            }
            catch (Exception error)
            {
                photoFile.delete();
                error.printStackTrace();
            }
            finally
            {
                try
                {
                    fileOutputStream.close();
                }
                catch (Exception error)
                {
                    error.printStackTrace();
                }
            }
        }
    }

    /***
     * 判断是否有内存卡
     */
    public static boolean checkSDCardAvailable()
    {
        return (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED));
    }

    // 以最省内存的方式读取本地资源的图片
    public static final Bitmap convertToBitmap(String path, int w, int h)
    {
        Bitmap bitmap = null;
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // First pass reads only the dimensions into outWidth and outHeight, without allocating
            // pixels.
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(path, opts);
            // 计算图片缩放比例
            float scaleWidth = 0;
            float scaleHeight = 0;
            int width = opts.outWidth;
            int height = opts.outHeight;
            // Example: a 4000x3000 file with w=1000 and h=1000 gives scales 4.0 and 3.0, so
            // inSampleSize is 4 and the decode is about 1000x750. An image that already fits keeps
            // both scales at 0, which the decoder treats as no downsampling.
            if (width > w || height > h)
            {
                scaleWidth = (float) width / w;
                scaleHeight = (float) height / h;
            }
            opts.inJustDecodeBounds = false;
            // The cast truncates, so a ratio of 2.9 samples by 2 and the result can still be
            // larger than w or h.
            opts.inSampleSize = (int) Math.max(scaleWidth, scaleHeight);
            WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
                    BitmapFactory.decodeFile(path, opts));
            // A failed decode leaves null here, and the exception it causes is caught, so the
            // method returns null.
            bitmap = Bitmap.createBitmap(weak.get(), 0, 0, weak.get().getWidth(),
                    weak.get().getHeight(), null, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 生成缩略图
     *
     * @param imageFile 原图
     * @param maxWidth  缩略图最大宽度
     * @param maxHeight 缩略图最大高度
     * @return 缩略图文件
     */
    public static final File thumbImage(File imageFile, int maxWidth,
                                        int maxHeight)
    {
        File f = null;
        InputStream in = null;
        OutputStream out = null;
        try
        {
            App app = App.getInstance();
            File tempDir = app.getCacheDir();
            f = File.createTempFile("thumb", "jpg");
            in = new FileInputStream(imageFile);
            out = new FileOutputStream(f);
            boolean result = thumbImage(in, out, maxWidth, maxHeight);
            // Callers get null unless the thumbnail was fully written.
            f = result ? f : null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Both streams are closed even when thumbImage fails; errors while closing are
            // ignored.
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (Exception e)
            {
            }
        }

        return f;
    }

    /**
     * 生成缩略图
     *
     * @param inputImage         原图输入流
     * @param outputImageAsJpeg  缩略图输出流（将保存为jpeg格式）
     * @param maxWidth           缩略图最大宽度
     * @param maxHeight          缩略图最大高度
     * @return                   是否已生成
     */
    public static final boolean thumbImage(
            InputStream inputImage,
            OutputStream outputImageAsJpeg,
            int maxWidth,
            int maxHeight)
    {

        boolean result = false;
        // Missing streams or a box smaller than 1x1 return false without reading any input.
        if (inputImage == null
                || outputImageAsJpeg == null
                || maxWidth < 1
                || maxHeight < 1)
            return result;

        try {
            Bitmap bsrc = BitmapFactory.decodeStream(inputImage);
            // Not a picture: there is no thumbnail to make.
            if (bsrc == null)
                return result;

            // A side already within its limit keeps factor 1.0, so images are never enlarged.
            double factorWidth = 1.0d;
            double factorHeight = 1.0d;
            if (maxWidth < bsrc.getWidth())
                factorWidth = ((double)maxWidth) / ((double)bsrc.getWidth());
            if (maxHeight < bsrc.getHeight())
                factorHeight = ((double)maxHeight) / ((double)bsrc.getHeight());

            // The smaller factor keeps the aspect ratio and fits both limits. Example: 1600x1200
            // into 400x400 gives factors 0.25 and 0.333, so 0.25 is used and the thumbnail is
            // 400x300.
            double factor = Math.min(factorWidth, factorHeight);
            if (factor < 1.0d) {
                int width = (int) (bsrc.getWidth() * factor);
                int height = (int) (bsrc.getHeight() * factor);

                // Passing false turns off filtering, which scales faster but with rougher edges.
                bsrc = Bitmap.createScaledBitmap(
                        bsrc,
                        width, height,
                        false);
            }

            // Quality 80 of 100; the stream is flushed but left open for the caller to close.
            bsrc.compress(Bitmap.CompressFormat.JPEG, 80, outputImageAsJpeg);
            outputImageAsJpeg.flush();
            result = true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /***
     * 从包内保存到sdcard
     */
    public static void saveIcon(Context context, int id)
    {
        Bitmap bitmap = BitmapFactory
                .decodeResource(context.getResources(), id);
        // Encodes to memory first, then writes the bytes in one call to a fixed file under
        // external storage. No directories are created, so a missing folder makes the write fail,
        // and that failure is only printed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        BufferedOutputStream buffer = null;
        try
        {
            buffer = new BufferedOutputStream(new FileOutputStream(
                    Environment.getExternalStorageDirectory() + "/tjkx/image/default.png"));
            buffer.write(baos.toByteArray());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (buffer != null)
            {
                try
                {
                    buffer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
