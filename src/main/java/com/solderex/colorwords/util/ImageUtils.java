/*
 * Static helpers for images in the app's image directory and for picture drawables. Loading reads
 * a file twice: once for its bounds only, then a full decode downsampled toward a target size
 * chosen by the image type; loadIntoView passes the result to an ImageView. Other helpers save
 * bitmaps as PNG, delete or copy files, load a downsampled bitmap from a content Uri, and pick
 * drawables by building resource names from int values. I/O exceptions are caught and reported as
 * false or null rather than thrown.
 */
package com.solderex.colorwords.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.solderex.colorwords.App;
import com.solderex.colorwords.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public final class ImageUtils {

  /**
   * Picks the target size in loadBitmap. CUSTOM and ICON use the caller's maxSize, while the two
   * preview kinds use a fixed dimension resource and ignore maxSize.
   */
  public enum ImageType {
    CUSTOM,
    ICON,
    PREVIEW,
    LARGE_PREVIEW
  }

  private ImageUtils() {}

  /**
   * Looks only inside App.imageDirectory, so fileName is a name relative to that directory, not a
   * full path.
   */
  public static boolean fileExists(String fileName) {
    File image = new File(App.imageDirectory, fileName);
    return image.exists();
  }

  /**
   * Returns false, leaving the view's current image unchanged, when decoding yields null, such as
   * for a missing or unreadable file.
   */
  public static boolean loadIntoView(Context context, String fileName, ImageView imageView,
      ImageType imageType, int maxSize) {
    Bitmap bitmap = loadBitmap(context, fileName, imageType, maxSize);

    if (bitmap != null) {
      imageView.setImageBitmap(bitmap);
      return true;
    } else {
      return false;
    }
  }

  public static Bitmap loadBitmap(Context context, String fileName, ImageType imageType,
      int maxSize) {
    // Get absolute file path by file name
    String path = App.imageDirectory + File.separator + fileName;

    int requiredSize;
    switch (imageType) {
      case CUSTOM:
      case ICON:
        requiredSize = maxSize;
        break;
      case PREVIEW:
        requiredSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_info_picture_size);
        break;
      case LARGE_PREVIEW:
        requiredSize = context.getResources().getDimensionPixelSize(R.dimen.practice_picture_size);
        break;
      // Unreachable for the four current constants; a null imageType throws at the switch before
      // any case is chosen.
      default:
        return null;
    }

    // Decode image size
    BitmapFactory.Options options = new BitmapFactory.Options();
    // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
    // allocated, so the size is known before the costly decode.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);

    final int imageWidth = options.outWidth;
    final int imageHeight = options.outHeight;
    // Takes the smaller of the two ratios. For example, 1000x800 with requiredSize 200 gives
    // min(5, 4) = 4. An image smaller than the target gives 0, which the decoder treats as 1.
    int inSampleSize = Math.min(imageWidth / requiredSize, imageHeight / requiredSize);
    options.inJustDecodeBounds = false;
    options.inSampleSize = inSampleSize;
    options.inPurgeable = true;

    // The second read decodes the pixels with the sample size and returns null if the file can't
    // be decoded.
    return BitmapFactory.decodeFile(path, options);
  }

  public static boolean saveBitmap(Bitmap bitmap, String path, String fileName) {
    FileOutputStream out = null;
    File file = new File(path, fileName);

    try {
      out = new FileOutputStream(file);
      // PNG is lossless, so the quality argument 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (Exception e) {
      Log.e(ImageUtils.class.getSimpleName(), e.getMessage(), e);
      return false;
    } finally {
      // Closes the stream on both paths; a failing close is ignored and does not change the
      // result.
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        // Nothing to do
      }
    }
    return true;
  }

  /**
   * Opens the Uri twice because the bounds-only pass consumes the first stream. Open or read
   * failures are logged and return null.
   */
  public static Bitmap loadBitmapFromUri(Context context, Uri uri, int size) {
    Bitmap bitmap = null;

    // Decode image size
    InputStream stream = null;
    try {
      BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
      onlyBoundsOptions.inJustDecodeBounds = true;

      stream = context.getContentResolver().openInputStream(uri);
      BitmapFactory.decodeStream(stream, null, onlyBoundsOptions);

      int imageWidth = onlyBoundsOptions.outWidth;
      int imageHeight = onlyBoundsOptions.outHeight;
      int inSampleSize = 1;

      // Halves while both halves still reach size. For example, 1000x800 with size 200 goes to
      // 500x400 (sample 2), then 250x200 (sample 4), then stops because 125 is below 200, so the
      // sample size is 4.
      while ((imageWidth / 2) >= size && (imageHeight / 2) >= size) {
        imageWidth /= 2;
        imageHeight /= 2;
        inSampleSize *= 2;
      }

      // Decode bitmap with inSampleSize set
      stream.close();
      BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
      bitmapOptions.inSampleSize = inSampleSize;
      // A fresh stream is needed because the bounds pass has already consumed the first one.
      stream = context.getContentResolver().openInputStream(uri);
      bitmap = BitmapFactory.decodeStream(stream, null, bitmapOptions);
    } catch (FileNotFoundException e) {
      Log.e(ImageUtils.class.getSimpleName(), e.getMessage(), e);
    } catch (IOException e) {
      Log.e(ImageUtils.class.getSimpleName(), e.getMessage(), e);
    } finally {
      try {
        if (stream != null) {
          stream.close();
        }
      } catch (IOException e) {
        // Nothing to do
      }
    }

    return bitmap;
  }

  public static boolean deleteFile(String path, String fileName) {
    boolean deleted = false;
    // A null or empty name returns false without touching the disk.
    if (fileName != null && fileName.length() > 0) {
      File file = new File(path, fileName);
      deleted = file.delete();
    }
    return deleted;
  }

  /**
   * Source and destination are both names inside the same directory path.
   */
  public static boolean copyFile(String path, String sourceFile, String destinationFile) {
    FileChannel inChannel = null;
    FileChannel outChannel = null;

    try {
      File src = new File(path, sourceFile);
      File dst = new File(path, destinationFile);
      inChannel = new FileInputStream(src).getChannel();
      outChannel = new FileOutputStream(dst).getChannel();
      // Copies the whole source, starting at position 0 for inChannel.size() bytes.
      // FileOutputStream truncates any existing destination first.
      outChannel.transferFrom(inChannel, 0, inChannel.size());
    } catch (FileNotFoundException e) {
      Log.e(ImageUtils.class.getSimpleName(), e.getMessage(), e);
      return false;
    } catch (IOException e) {
      Log.e(ImageUtils.class.getSimpleName(), e.getMessage(), e);
      return false;
    } finally {
      try {
        if (inChannel != null) {
          inChannel.close();
        }
      } catch (IOException e) {
        // Nothing to do
      }

      // Each channel closes in its own try, so a failing input close still lets the output close.
      try {
        if (outChannel != null) {
          outChannel.close();
        }
      } catch (IOException e) {
        // Nothing to do
      }
    }
    return true;
  }

  /**
   * Set highlight background from drawable resources to a view.
   *
   * @param context    context to look up resources
   * @param color      highlight color
   * @param background view to set background
   */
  public static void setHighlightBackground(Context context,
                                            int color,
                                            View background) {
    // Builds the drawable name from the color, so color 2 gives "highlight_bg_2". getIdentifier
    // returns 0 when no such drawable exists.
    String drawableName = "highlight_bg_" + color;
    Resources resources = context.getResources();
    final int resID = resources.getIdentifier(drawableName, "drawable", context.getPackageName());
    background.setBackgroundResource(resID);
  }

  /**
   * Maps color codes 0 to 4 to icon drawables; any other value leaves the icon unchanged.
   */
  public static void setColorIcon(int color, ImageView icon) {
    switch (color) {
      case 0:
        icon.setImageResource(R.drawable.ic_color_white);
        break;
      case 1:
        icon.setImageResource(R.drawable.ic_color_blue);
        break;
      case 2:
        icon.setImageResource(R.drawable.ic_color_yellow);
        break;
      case 3:
        icon.setImageResource(R.drawable.ic_color_green);
        break;
      case 4:
        icon.setImageResource(R.drawable.ic_color_red);
        break;
    }
  }

  public static void setRatingBarImage(Context context,
                                       int rateValue,
                                       ImageView ratingBarView) {
    // Uses the same name lookup as setHighlightBackground, so rateValue 3 looks up "rating_bar_3".
    String drawableName = "rating_bar_" + rateValue;
    Resources resources = context.getResources();
    final int resID = resources.getIdentifier(drawableName, "drawable", context.getPackageName());
    ratingBarView.setImageResource(resID);
  }
}
