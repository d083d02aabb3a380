/*
 * Decodes image files into downsampled, optionally rotated thumbnail bitmaps, and provides helpers
 * to fit dimensions into a display box, centre-crop, scale, compute scale factors and
 * JPEG-compress under a byte budget. The public compress-and-rotate entry forwards to a private
 * worker. The worker reads the file's bounds through one FileInputStream descriptor and derives a
 * starting sample size from computeSampleSize and computeInitialSampleSize. It then retries
 * decoding at growing sample sizes until the bitmap fits. The result passes through rotateBitmap
 * and can be written to, or copied as, a target file. getCropAndScaledBitmap feeds scaleBitmap;
 * the other helpers stand alone.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.ralneria.coolplay.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class IMThumbnailUtils {

    /**
     * 在 compressFileToBitmapThumb 后顺便做了 旋转图片
     *
     * @param sourcePath       待压缩文件原始路径
     * @param width            所需宽度
     * @param height           所需高度
     * @param angle            旋转角度
     * @param targetPath:      压缩文件输出路径
     * @param bHasCacheTmpFile 为true生成临时压缩文件(旋转后)，false 复制原文件为目标文件
     * @param writeTargetFile  是否生成目标文件
     */
    public static Bitmap compressFileAndRotateToBitmapThumb(String sourcePath, int width, int height, int angle, String targetPath, boolean bHasCacheTmpFile, boolean writeTargetFile) {
        // Only reorders the arguments: angle moves to the last parameter of the worker.
        return compressFileToBitmapThumbAndRotate(sourcePath, width, height, targetPath, bHasCacheTmpFile, writeTargetFile, angle);
    }

    /**
     * 先压缩，再旋转
     *
     * @param sourcePath       待压缩文件原始路径
     * @param width            所需宽度
     * @param height           所需高度
     * @param targetPath:      压缩文件输出路径
     * @param bHasCacheTmpFile 为true生成临时压缩文件(旋转后)，false 复制原文件为目标文件
     * @param writeTargetFile  是否生成目标文件
     * @param angle            旋转角度
     */
    private static Bitmap compressFileToBitmapThumbAndRotate(String sourcePath, int width, int height, String targetPath, boolean bHasCacheTmpFile, boolean writeTargetFile, int angle) {

        // A null path or a missing file returns null before any stream is opened. The requested
        // width and height become a short-side limit and an area limit; for example, 800x600 gives
        // 600 and 480000.
        if (sourcePath == null)
            return null;

        /* Create the minithumbnail bitmap */
        Bitmap bitmap = null;
        // 设置压缩文件的最大边长
        int targetMaxEdgeLen = Math.min(width, height);
        // 设置压缩文件的最大面积
        int targetMaxArea = width * height;

        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            return null;
        }

        // The descriptor fd is shared by the bounds pass and every decode attempt below. The
        // failure exits after this point close fs before returning null.
        FileInputStream fs = null;
        FileDescriptor fd;

        try {
            fs = new FileInputStream(sourceFile);
            fd = fs.getFD();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before any real decode.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                fs.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                fs.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }
        // An outWidth or outHeight of -1 means the header could not be read; mCancel means the
        // decode was cancelled.
        if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
            try {
                fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        // Example: a 4000x3000 source with a limit of 800x600 gives an initial size of 5, which is
        // rounded up to 8.
        int sampleSize = computeSampleSize(options, targetMaxEdgeLen, targetMaxArea);

        // 设定最大采样率
        int scaleTry;
        // Without a cache file the starting size is doubled, and the last size tried is at least
        // 32; with a cache file it is at least 20. For example, a start of 8 tries 16..32 in the
        // first case and 8..20 in the second.
        if (!bHasCacheTmpFile) {
            sampleSize *= 2;
            scaleTry = Math.max(sampleSize, 32);
        } else {
            scaleTry = Math.max(sampleSize, 20);
        }

        // 开启真正解码
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // The sample size grows by one per attempt, not by powers of two, so several attempts in a
        // row can decode to the same dimensions.
        for (; sampleSize <= scaleTry; sampleSize++) {
            try {
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
                if (bitmap != null) {
                    // 判断是否需要继续利用更大的采样率进行解析
                    int realSize = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
                    // Any bitmap over 1280 on its long side or over 960 in height is recycled, and
                    // the next sample size is tried. When every size is rejected, control falls
                    // through to the final close and null return.
                    if (realSize > 1280 || bitmap.getHeight() > 960) {
                        bitmap.recycle();
                        continue;
                    }
                    // The stream is closed as soon as an acceptable bitmap exists, before either
                    // return branch uses it.
                    fs.close();
                    if (!writeTargetFile) {
                        if (bitmap == null) {
                            return null;
                        }
                        // rotateBitmap returns null for angle 0 or on failure, so null keeps the
                        // decoded bitmap. A distinct result replaces it, and the unrotated copy is
                        // recycled.
                        Bitmap rotated = rotateBitmap(bitmap, angle);
                        if (rotated != null) {
                            if (bitmap == rotated) {
                                return bitmap;
                            } else {
                                bitmap.recycle();
                                return rotated;
                            }
                        } else {
                            return bitmap;
                        }
                    } else {
                        if (bitmap == null) {
                            return null;
                        }
                        // Any earlier file at targetPath is removed before the new output is
                        // produced.
                        FileUtils.deleteFile(new File (targetPath));
                        Bitmap rotated = rotateBitmap(bitmap, angle);

                        if (rotated != null && rotated != bitmap) {
                            bitmap.recycle();
                            bitmap = rotated;
                        }
                        // 生成缓存文件
                        if (bHasCacheTmpFile) {
                            // The rotated bitmap is written to targetPath, recycled, and read
                            // back, so the caller gets the bitmap as loaded from the stored file.
                            IMFileTools.writeBitmap(targetPath, bitmap, 50);
                            bitmap.recycle();
                            bitmap = IMFileTools.readBitmap(targetPath);
                        } else {
                            // Without a cache file the source is copied unchanged. The target file
                            // therefore keeps the original resolution and orientation, while the
                            // returned bitmap is downsampled and rotated.
                            FileUtils.copyFileFast(new File(sourcePath), new File(targetPath));
                        }
                        return bitmap;
                    }
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Reached only when no sample size in range produced an acceptable bitmap.
        try {
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Computes the best sample size for a given maxNumOfPixels.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Sizes up to 8 round up to the next power of two (3→4, 5→8). Larger sizes round up to a
        // multiple of 8 (9→16, 35→40).
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * 计算需要使用的几个倍的解码压缩，bitmap的大小是真实大小的想着递减
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // A limit of -1 disables that constraint. lowerBound is the smallest factor that brings
        // the pixel count under maxNumOfPixels. upperBound is the largest factor that keeps both
        // sides at or above minSideLength.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // Example: 4000x3000 with limits 100 and 10000 gives lowerBound ceil(34.64)=35 and
        // upperBound min(40,30)=30. The ranges don't overlap, so 35 is returned, which
        // computeSampleSize then rounds to 40.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Rotates about the bitmap's centre with filtering into a new bitmap. For angles other than
     * multiples of 90 the result can be larger than the input. Callers compare the result with the
     * input by identity before recycling. Any exception or error is logged and yields null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Returns null, not bitmap, when no rotation is needed. Callers must treat null as "keep the
        // original".
        if ((degrees == 0) || (bitmap == null))
            return null;

        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2,
                bitmap.getHeight() / 2);

        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (Exception ex) {
            Log.d("IMThumbnail", "rotateBitmap; Exception: " + ex.toString());
            return null;
        } catch (Throwable e) {
            Log.d("IMThumbnail", "rotateBitmap; Exception: " + e.toString());
        }
        return null;
    }

    /**
     * 将原始宽高，根据一定逻辑，格式化为最适应展示的宽高
     *
     * @param width            原始宽度
     * @param height           原始高度
     * @param maxDisplayWidth  最大显示宽度
     * @param maxDisplayHeight 最大显示高度
     */
    static public int[] getResizedDimensionOfThumbnail(int width, int height, int maxDisplayWidth, int maxDisplayHeight) {
        // Returns four values: [0] and [1] are the display width and height, and [2] and [3] are
        // either the source width and height or a source region with the max box's aspect ratio.
        // Non-positive inputs fall back to ImageMsgPacker's defaults, and the packer is built on
        // every call.
        int[] resultArray = new int[4];

        ImageMsgPacker packer = new ImageMsgPacker(MyApplication.getInstance());
        final int defaultWidth = packer.getDefaultWidth();
        final int defaultHeight = packer.getDefaultHeight();

        if (width > 0 && height > 0) {
            if (width <= height) {
                if (height > maxDisplayHeight) {
                    // Example with a 400x400 box: a 300x1200 source gives resizedWidth 100, which
                    // is not over 400. The height scaled to width 400 is 1600, which exceeds 400,
                    // so the result is [400,400,300,300].
                    int resizedWidth = (int) (((double) width) / (((double) height) / maxDisplayHeight));
                    if (resizedWidth > maxDisplayWidth) {
                        resultArray[0] = resizedWidth;
                        resultArray[1] = maxDisplayHeight;
                        resultArray[2] = width;
                        resultArray[3] = height;
                    } else {
                        int resizedHeight = (int) (((double) height) * (((double) maxDisplayWidth) / width));
                        if (resizedHeight > maxDisplayHeight) {
                            resultArray[0] = maxDisplayWidth;
                            resultArray[1] = maxDisplayHeight;
                            resultArray[2] = width;
                            resultArray[3] = (int) (((double) width) * maxDisplayHeight / maxDisplayWidth);
                        } else {
                            resultArray[0] = maxDisplayWidth;
                            resultArray[1] = resizedHeight;
                            resultArray[2] = width;
                            resultArray[3] = height;
                        }
                    }
                } else {
                    // Example: a 100x200 source in a 400x400 box is widened to 400, giving height
                    // 800 > 400, so the result is [400,400,100,100]. Sources at least as wide as
                    // the box keep their own size.
                    if (width < maxDisplayWidth) {
                        int resizedHeight = (int) (((double) height) * (((double) maxDisplayWidth) / width));
                        if (resizedHeight > maxDisplayHeight) {
                            resultArray[0] = maxDisplayWidth;
                            resultArray[1] = maxDisplayHeight;
                            resultArray[2] = width;
                            resultArray[3] = (int) (((double) width) * maxDisplayHeight / maxDisplayWidth);
                        } else {
                            resultArray[0] = maxDisplayWidth;
                            resultArray[1] = resizedHeight;
                            resultArray[2] = width;
                            resultArray[3] = height;
                        }
                    } else {
                        resultArray[0] = width;
                        resultArray[1] = height;
                        resultArray[2] = width;
                        resultArray[3] = height;
                    }
                }
            } else {
                // width > height. 原图宽大于高
                int[] tempResultArray = getResizedDimensionOfThumbnail(height, width, maxDisplayWidth, maxDisplayHeight);
                // Landscape sources reuse the portrait logic: width and height are swapped on the
                // way in and each pair is swapped on the way out. The max box itself is passed
                // unswapped.
                resultArray[0] = tempResultArray[1];
                resultArray[1] = tempResultArray[0];
                resultArray[2] = tempResultArray[3];
                resultArray[3] = tempResultArray[2];
            }
        } else {
            resultArray[0] = defaultWidth;
            resultArray[1] = defaultHeight;
            resultArray[2] = defaultWidth;
            resultArray[3] = defaultHeight;
        }

        return resultArray;
    }


    /**
     * 将原始的bitmap根据所需大小以从中心裁剪的方式输出
     */
    public static Bitmap getCropAndScaledBitmap(Bitmap source, int scaledWidth,
                                                int scaledHeight, int maxCropWidth, int maxCropHeight, boolean needRecycle) {
        Bitmap bitmapResult = null;
        if (source == null)
            return bitmapResult;
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        // The crop size is clamped to the source, and the crop is centred. For example, a 1000x600
        // source with a 400x400 crop starts at x=300, y=100. When the crop equals the source size,
        // no copy is made.
        maxCropWidth = Math.min(maxCropWidth, sourceWidth);
        maxCropHeight = Math.min(maxCropHeight, sourceHeight);
        if (sourceWidth != maxCropWidth || sourceHeight != maxCropHeight) {
            int x = Math.max((sourceWidth - maxCropWidth) / 2, 0);
            int y = Math.max((sourceHeight - maxCropHeight) / 2, 0);
            Bitmap cropped = Bitmap.createBitmap(source, x, y, maxCropWidth, maxCropHeight);
            if (cropped != source && needRecycle) {
                source.recycle();
            }
            bitmapResult = cropped;
        } else {
            bitmapResult = source;
        }
        return scaleBitmap(scaledWidth, scaledHeight, needRecycle, bitmapResult);
    }

    /**
     * 将原始的bitmap根据所需大小以拉伸的方式输出
     */
    public static Bitmap scaleBitmap(int scaledWidth, int scaledHeight,
                                     boolean needRecycle, Bitmap bitmap) {
        // Only shrinks. A bitmap smaller than the target in either dimension is returned as is,
        // and one already at the exact size is returned unchanged. The input is recycled only when
        // needRecycle is set and a new bitmap was produced.
        if (bitmap == null
                || bitmap.getWidth() < scaledWidth
                || bitmap.getHeight() < scaledHeight) {
            return bitmap;
        }

        if (bitmap.getWidth() != scaledWidth
                || bitmap.getHeight() != scaledHeight) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            if (scaled != bitmap && needRecycle) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }


    /**
     * Returns the largest power of two not above the smaller of the two ratios. For example,
     * 4000x3000 against 1000x1000 gives ratios 4 and 3, so 2 is returned.
     */
    static int findBestSampleSize(int actualWidth, int actualHeight,
                                  int desiredWidth, int desiredHeight) {
        double widthRatio = (double) actualWidth / desiredWidth;
        double heightRatio = (double) actualHeight / desiredHeight;
        double ratio = Math.min(widthRatio, heightRatio);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    /**
     * 获得缩放的倍数
     */
    public static float getScale(int h, int w, Context context) {
        // Caps the longer side at 150dp. For example, at density 2 the cap is 300px, and h=600,
        // w=400 gives 0.5. A square uses w, and images already within the cap get 1.
        float resizeScale = 1;
        float density = context.getResources().getDisplayMetrics().density;
        float destDimen = 150 * density; //至少需要的150 dp
        if (h > w) {
            if (h > destDimen) {
                resizeScale = destDimen / h;
            }
        } else {
            if (w > destDimen) {
                resizeScale = destDimen / w;
            }
        }
        return resizeScale;
    }

    /**
     * 获得缩放的倍数
     */
    public static float getScale_v1(int h, int w, Context context) {
        // Same as getScale but with a 50dp cap; for example, density 3 gives 150px, and w=300
        // gives 0.5.
        float resizeScale = 1;
        float density = context.getResources().getDisplayMetrics().density;
        float destDimen = 50 * density; //V1版本至少需要的 50 dp
        if (h > w) {
            if (h > destDimen) {
                resizeScale = destDimen / h;
            }
        } else {
            if (w > destDimen) {
                resizeScale = destDimen / w;
            }
        }
        return resizeScale;
    }

    /**
     * 质量压缩方法
     */
    public static byte[] compressByQuality(Bitmap image, long maxByteSize, boolean recycleMap) {
        // image must be non-null and not recycled. If the quality-100 encoding fits maxByteSize it
        // is returned. Otherwise the quality-0 encoding is tried, and if even that is not under
        // the budget, those quality-0 bytes are returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

        byte[] resultByteArray = null;

        if (baos.size() <= maxByteSize) {
            resultByteArray = baos.toByteArray();
        } else {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 0, baos);// 以最低质量压缩，把压缩后的数据存放到baos中
            if (baos.size() < maxByteSize) {
                // 二分查找合适的压缩质量
                int quality = 0;
                int max = 100;
                int min = 0;
                // Binary search over quality: an exact size match stops early, an oversized result
                // lowers max, and an undersized result raises min. baos holds the last quality
                // tried.
                while (min < max) {
                    quality = (max + min) / 2;
                    baos.reset();
                    image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    long length = baos.size();
                    if (length == maxByteSize) {
                        break;
                    } else if (length > maxByteSize) {
                        max = quality - 1;
                    } else {
                        min = quality + 1;
                    }
                }
                // If the last tried quality was too large, the image is re-encoded at the last
                // quality found small enough, min - 1 (or 0, checked above).
                if (max == --quality) {
                    baos.reset();
                    image.compress(Bitmap.CompressFormat.JPEG, Math.max(min - 1, 0), baos);
                }
                resultByteArray = baos.toByteArray();
            } else {
                resultByteArray = baos.toByteArray();
            }
        }

        // The bitmap is recycled only after all encoding is finished, and only when recycleMap is
        // set.
        if (recycleMap && !image.isRecycled()) {
            image.recycle();
        }

        return resultByteArray;
    }
}
