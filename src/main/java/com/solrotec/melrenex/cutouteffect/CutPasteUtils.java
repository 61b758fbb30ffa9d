/*
 * Pixel and file helpers for cutout masks, where the mask is carried in the alpha byte of ARGB
 * pixels. The scanning methods copy all pixels into an int array and walk every second row and
 * column in from each edge, treating alpha above 30 as covered, to find a bounding box or its
 * centre. The paste methods put the mask's alpha onto the source's colour bytes, with an optional
 * crop to a rectangle. The other methods build cache paths and names from a folder under external
 * files storage and a hash of a URL, and write or read bitmaps, Base64 text and rectangle JSON.
 */
package com.solrotec.melrenex.cutouteffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;

import meltavik.best.libcamera.R;

import com.solrotec.melrenex.cutouteffect.cutout.CutoutPicRect;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class CutPasteUtils {

    /**
     * Expects a non-null, unrecycled bitmap. Top and left scans visit even indices; bottom and
     * right scans start at h-1 and w-1, which on a 100-pixel side are odd indices only. Example:
     * on 100x100 with coverage over rows 10 to 51 and columns 20 to 61, the edges found are 10,
     * 51, 20, 61. The centre is then ((21+62)/2/100, (11+52)/2/100) = (0.415, 0.315). With nothing
     * covered the edges stay at 0 and 99, giving (0.505, 0.505).
     */
    public static PointF getMaskCenter(Bitmap srcBmp) {
        int w = srcBmp.getWidth();
        int h = srcBmp.getHeight();
        int nPixLen = w * h;
        int[] pPixel = new int[nPixLen];
        srcBmp.getPixels(pPixel, 0, w, 0, 0, w, h);
        int scan_step = 2;
        int top = 0;
        int bottom = h - 1;
        int left = 0;
        int right = w - 1;
        for (int y = 0; y < h; y += scan_step) {
            boolean bret = false;
            for (int x = 0; x < w; x += scan_step) {
                int idx = y * w + x;
                // The signed shift is masked, so the result is the alpha byte, 0 to 255.
                float alpha_val = (pPixel[idx] >> 24) & 0xFF;
                if (alpha_val > 30) {
                    //找到上边界了
                    top = y;
                    bret = true;
                    break;
                }
            }
            if (bret)
                break;
        }
        for (int y = h - 1; y >= 0; y -= scan_step) {
            boolean bret = false;
            for (int x = 0; x < w; x += scan_step) {
                int idx = y * w + x;
                float alpha_val = (pPixel[idx] >> 24) & 0xFF;
                if (alpha_val > 30) {
                    //找到下边界了
                    bottom = y;
                    bret = true;
                    break;
                }
            }
            if (bret)
                break;
        }
        for (int x = 0; x < w; x += scan_step) {
            boolean bret = false;
            for (int y = 0; y < h; y += scan_step) {
                int idx = y * w + x;
                float alpha_val = (pPixel[idx] >> 24) & 0xFF;
                if (alpha_val > 30) {
                    //找到左边界了
                    left = x;
                    bret = true;
                    break;
                }
            }
            if (bret)
                break;
        }
        for (int x = w - 1; x >= 0; x -= scan_step) {
            boolean bret = false;
            for (int y = 0; y < h; y += scan_step) {
                int idx = y * w + x;
                float alpha_val = (pPixel[idx] >> 24) & 0xFF;
                if (alpha_val > 30) {
                    //找到右边界了
                    right = x;
                    bret = true;
                    break;
                }
            }
            if (bret)
                break;
        }
        // x as a fraction of the width, y of the height
        return new PointF((left + 1 + right + 1) / 2.f / w, (top + 1 + bottom + 1) / 2.f / h);
    }

    /**
     * Uses the same edge scan as getMaskCenter, but returns an empty Rect for a null or recycled
     * bitmap or when nothing is covered, and pads the box found. Right and bottom are the last
     * covered indices, at most w-1 and h-1.
     */
    public static Rect getMaskRect(Bitmap srcBmp) {
        if (srcBmp == null || srcBmp.isRecycled()) {
            return new Rect(0, 0, 0, 0);
        }

        int w = srcBmp.getWidth();
        int h = srcBmp.getHeight();
        int nPixLen = w * h;
        int[] pPixel = new int[nPixLen];
        srcBmp.getPixels(pPixel, 0, w, 0, 0, w, h);
        int scan_step = 2;
        boolean bfind = false;
        int top = 0;
        int bottom = h - 1;
        int left = 0;
        int right = w - 1;
        for (int y = 0; y < h; y += scan_step) {
            boolean bret = false;
            for (int x = 0; x < w; x += scan_step) {
                int idx = y * w + x;
                float alpha_val = (pPixel[idx] >> 24) & 0xFF;
                if (alpha_val > 30) {
                    //找到上边界了
                    top = y;
                    bret = true;
                    break;
                }
            }
            if (bret) {
                bfind = true;
                break;
            }
        }
        // The top scan visits every sampled pixel, so finding nothing means no sample is covered
        // and the remaining scans are skipped.
        if (!bfind)
            return new Rect(0, 0, 0, 0);
        for (int y = h - 1; y >= 0; y -= scan_step) {
            boolean bret = false;
            for (int x = 0; x < w; x += scan_step) {
                int idx = y * w + x;
                float alpha_val = (pPixel[idx] >> 24) & 0xFF;
                if (alpha_val > 30) {
                    //找到下边界了
                    bottom = y;
                    bret = true;
                    break;
                }
            }
            if (bret)
                break;
        }
        bfind = false;
        for (int x = 0; x < w; x += scan_step) {
            boolean bret = false;
            for (int y = 0; y < h; y += scan_step) {
                int idx = y * w + x;
                float alpha_val = (pPixel[idx] >> 24) & 0xFF;
                if (alpha_val > 30) {
                    //找到左边界了
                    left = x;
                    bret = true;
                    break;
                }
            }
            if (bret) {
                bfind = true;
                break;
            }
        }
        if (!bfind)
            return new Rect(0, 0, 0, 0);
        for (int x = w - 1; x >= 0; x -= scan_step) {
            boolean bret = false;
            for (int y = 0; y < h; y += scan_step) {
                int idx = y * w + x;
                float alpha_val = (pPixel[idx] >> 24) & 0xFF;
                if (alpha_val > 30) {
                    //找到右边界了
                    right = x;
                    bret = true;
                    break;
                }
            }
            if (bret)
                break;
        }
        // Pads each side by 5 pixels and clamps to the bitmap: edges 2 and 97 in a 100-wide bitmap
        // become 0 and 99.
        left -= 5;
        if (left < 0)
            left = 0;
        right += 5;
        if (right >= w)
            right = w - 1;
        top -= 5;
        if (top < 0)
            top = 0;
        bottom += 5;
        if (bottom >= h)
            bottom = h - 1;
        return new Rect(left, top, right, bottom);
    }

    /**
     * Returns a new ARGB_8888 bitmap holding the source's RGB and the mask's alpha for each pixel,
     * or null if either bitmap is null or recycled or the sizes differ. Example: source 0xFF336699
     * with mask 0x80000000 gives 0x80336699.
     */
    public static Bitmap getCutPasteBmp(Bitmap srcBmp, Bitmap maskBmp) {
        if (srcBmp == null || srcBmp.isRecycled() || maskBmp == null || maskBmp.isRecycled())
            return null;

        int maskW = maskBmp.getWidth();
        int maskH = maskBmp.getHeight();
        if (maskW != srcBmp.getWidth() || maskH != srcBmp.getHeight()) {
            Log.e("Test", "Size Changed!");
            return null;
        }

        int maskLen = maskW * maskH;
        int[] pMaskBuf = new int[maskLen];
        maskBmp.getPixels(pMaskBuf, 0, maskW, 0, 0, maskW, maskH);
        int srcW = srcBmp.getWidth();
        int srcH = srcBmp.getHeight();
        int[] pResultBuf = new int[srcW * srcH];
        srcBmp.getPixels(pResultBuf, 0, srcW, 0, 0, srcW, srcH);
        // After the size check, srcW*srcH equals maskLen, so both arrays share one index.
        for (int i = 0; i < maskLen; i++) {
            pResultBuf[i] &= 0x00FFFFFF;
            pResultBuf[i] |= pMaskBuf[i] & 0xFF000000;
        }
        Bitmap destBmp = Bitmap.createBitmap(maskW, maskH, Bitmap.Config.ARGB_8888);
        destBmp.setPixels(pResultBuf, 0, maskW, 0, 0, maskW, maskH);
        return destBmp;
    }

    /**
     * Transfers alpha the same way as getCutPasteBmp, then copies only CropRect when its width and
     * height are both positive, otherwise the whole image. CropRect must not be null and must lie
     * inside the bitmap.
     */
    public static Bitmap getCutPasteCropBmp(Bitmap srcBmp, Bitmap maskBmp, Rect CropRect) {
        if (srcBmp == null || srcBmp.isRecycled() || maskBmp == null || maskBmp.isRecycled())
            return null;

        int maskW = maskBmp.getWidth();
        int maskH = maskBmp.getHeight();
        if (maskW != srcBmp.getWidth() || maskH != srcBmp.getHeight()) {
            Log.e("Test", "Size Changed!");
            return null;
        }

        int maskLen = maskW * maskH;
        int[] pMaskBuf = new int[maskLen];
        maskBmp.getPixels(pMaskBuf, 0, maskW, 0, 0, maskW, maskH);
        int srcW = srcBmp.getWidth();
        int srcH = srcBmp.getHeight();
        int[] pResultBuf = new int[srcW * srcH];
        srcBmp.getPixels(pResultBuf, 0, srcW, 0, 0, srcW, srcH);
        for (int i = 0; i < maskLen; i++) {
            pResultBuf[i] &= 0x00FFFFFF;
            pResultBuf[i] |= pMaskBuf[i] & 0xFF000000;
        }

        Bitmap destBmp;
        if (CropRect.right - CropRect.left > 0 && CropRect.bottom - CropRect.top > 0) {
            destBmp = Bitmap.createBitmap(CropRect.right - CropRect.left, CropRect.bottom - CropRect.top, Bitmap.Config.ARGB_8888);
            // The offset points at the crop's top-left pixel, and the stride stays the full row
            // width. Example: on a 100-wide image, a rect from (10,20) to (50,60) starts at index
            // 20*100+10 = 2010 and yields 40x40, leaving out column 50 and row 60.
            destBmp.setPixels(pResultBuf, CropRect.top * srcW + CropRect.left, maskW, 0, 0, destBmp.getWidth(), destBmp.getHeight());
        } else {
            destBmp = Bitmap.createBitmap(maskW, maskH, Bitmap.Config.ARGB_8888);
            destBmp.setPixels(pResultBuf, 0, maskW, 0, 0, maskW, maskH);
        }
        return destBmp;
    }

    /**
     * Replaces any existing file with a quality-100 JPEG and returns true once the stream is
     * closed, or false if opening or writing fails. JPEG has no alpha channel, so transparency is
     * not stored.
     */
    public static boolean writeBitmapToPath(Bitmap bmp, File file) {
        if (file.exists()) {
            file.delete();
        }
        boolean bret = false;
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            bret = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bret;
    }

    /**
     * PNG counterpart that keeps alpha, with the same delete-then-write order and true or false
     * result.
     */
    public static boolean writePngBitmapToPath(Bitmap bmp, File file) {
        try {
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The returned path ends in a separator so a file name can be appended directly; the folder
     * itself is not created here.
     */
    public static final String getMaskCacheDir(Context context) {
        String extFilePath = File.separator + context.getString(R.string.app_name) + File.separator + "Cache" + File.separator;
        return (context.getExternalFilesDir(null).getAbsolutePath() + extFilePath);
    }

    public static final String getStickerCacheDir(Context context) {
        String extFilePath = File.separator + context.getString(R.string.app_name) + File.separator + "Sticker" + File.separator;
        return (context.getExternalFilesDir(null).getAbsolutePath() + extFilePath);
    }

    /**
     * Builds the name from String.hashCode, replacing a minus sign with n. Example: code 123 gives
     * Mask_123.data and code -123 gives Mask_n123.data.
     */
    public static final String getMaskSaveName(String url) {
        int nhasCode = url.hashCode();
        String name = "Mask_" + nhasCode;
        if (nhasCode < 0) {
            name = "Mask_n" + ("" + nhasCode).substring(1);
        }
        name += ".data";
        return name;
    }

    /**
     * Uses the same numbering as getMaskSaveName, so a URL's mask and sticker names carry the same
     * number.
     */
    public static final String getStickerSaveName(String url) {
        int nhasCode = url.hashCode();
        String name = "Sticker_" + nhasCode;
        if (nhasCode < 0) {
            name = "Sticker_n" + ("" + nhasCode).substring(1);
        }
        name += ".png";
        return name;
    }

    /**
     * Joins without adding a separator, relying on getMaskCacheDir ending in one.
     */
    public static final String getCacheMaskPath(Context context, String url) {
        String cacheDir = getMaskCacheDir(context);
        String saveFileName = getMaskSaveName(url);

        return cacheDir + saveFileName;
    }

    /**
     * Encodes as PNG, which keeps alpha, then as Base64. Base64.DEFAULT inserts line breaks, and
     * stringtoBitmap decodes with the same flag.
     */
    public static final String bitmaptoString(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Returns null when the text is not valid Base64 or the bytes do not decode to an image.
     */
    public static final Bitmap stringtoBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns the MD5 digest of the URL's bytes, in the platform charset, as 32 lowercase hex
     * digits. If MD5 is unavailable, it returns the decimal String.hashCode instead.
     */
    public static String hashKeyForExternal(String url) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(url.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(url.hashCode());
        }
        return cacheKey;
    }

    /**
     * Pads each byte to two digits, so 0x0A becomes 0a rather than a.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Same number as getMaskSaveName but ending in .rect, so a URL's mask data and rect names pair
     * up in the mask cache folder.
     */
    public static final String getMaskRectSaveName(String url) {
        int nhasCode = url.hashCode();
        String name = "Mask_" + nhasCode;
        if (nhasCode < 0) {
            name = "Mask_n" + ("" + nhasCode).substring(1);
        }
        name += ".rect";
        return name;
    }

    /**
     * Overwrites the URL's .rect file with a JSON object holding the four edges. Returns false on
     * any exception, for example when the cache folder does not exist.
     */
    public static boolean setMaskRect(Context context, CutoutPicRect rect, String url) {
        try {
            JSONObject rectObject = new JSONObject();
            rectObject.put("left", rect.getLeft());
            rectObject.put("top", rect.getTop());
            rectObject.put("right", rect.getRight());
            rectObject.put("bottom", rect.getBottom());
            String fullPath = CutPasteUtils.getMaskCacheDir(context) + "/" + CutPasteUtils.getMaskRectSaveName(url);

            FileWriter file = new FileWriter(fullPath);
            file.write(rectObject.toString());

            file.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Joins all lines without separators and returns the text, or null when the file is missing or
     * unreadable, since any exception is swallowed.
     */
    public static String getMaskRectString(String fullPath) {
        String result = null;
        try {

            InputStreamReader inputReader = new InputStreamReader(new FileInputStream(fullPath));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder Result = new StringBuilder();
            while ((line = bufReader.readLine()) != null)
                Result.append(line);
            bufReader.close();
            inputReader.close();

            result = Result.toString();
        } catch (Exception e) {

        }
        return result;
    }
}
