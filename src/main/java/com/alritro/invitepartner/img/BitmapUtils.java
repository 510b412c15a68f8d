/*
 * Static helpers for loading, scaling, rotating and saving Android bitmaps, and for resolving
 * image paths. Loading from a file first reads only the header bounds, then picks an integer
 * sample size with calculateSampleSize and decodes at that reduced size. It then uses
 * calculateScaleSize and createScaledBitmap to shrink the result to fit inside the requested box.
 * The scaling and rotation helpers recycle the source bitmap when a new one replaces it, so
 * callers must keep only the returned bitmap. getImgDefaultRotato reads the EXIF angle that
 * createRotatedNewImg can then apply.
 */
package com.alritro.invitepartner.img;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {
	
	/**
	 * 缩放outWidthPixels*outHeightPixels
	 * @param path
	 * @param outWidthPixels
	 * @param outHeightPixels
	 * @return Bitmap
	 */
	public static final Bitmap loadImageFromFile(String path, int outWidthPixels, int outHeightPixels) {
		// Passing null options makes the four-argument overload allocate its own
		// BitmapFactory.Options.
		return loadImageFromFile(path, outWidthPixels, outHeightPixels, null);
	}
	
	/**
	 * Integer divisor for BitmapFactory.inSampleSize. With both bounds set it takes the larger
	 * ratio: a 4000x3000 image for a 1000x1000 box gives ratios 4 and 3, so 4. A non-positive
	 * bound drops that side, and an image already inside the box keeps 1.
	 */
	public static final int calculateSampleSize(int width, int height, int outWidthPixels, int outHeightPixels) {
		int inSampleSize = 1;
		if ((outWidthPixels > 0 && outHeightPixels > 0) &&
			(height > outHeightPixels || width > outWidthPixels)) {
			// Division truncates, so a width of 1900 against 1000 gives 1 and no subsampling from
			// that side.
			int widthRatio = width / outWidthPixels;
			int heightRatio = height / outHeightPixels;
			inSampleSize = Math.max(widthRatio, heightRatio);
		} else if (outWidthPixels > 0 && width > outWidthPixels) {
			inSampleSize = width / outWidthPixels;
		} else if (outHeightPixels > 0 && height > outHeightPixels) {
			inSampleSize = height / outHeightPixels;
		}
		return inSampleSize;
	}
	
	
	/**
	 * Exact factor below 1 that fits the image inside the box with its aspect ratio kept. For
	 * 1200x900 into 800x800 the ratios are 0.667 and 0.889, so the smaller one gives 800x600. It
	 * returns 1.0 when nothing exceeds the bounds.
	 */
	public static final float calculateScaleSize(int width, int height, int outWidthPixels, int outHeightPixels) {
		float scaleSize = 1.0f;
		if ((outWidthPixels > 0 && outHeightPixels > 0) &&
			(height > outHeightPixels || width > outWidthPixels)) {
			float widthRatio = (float) outWidthPixels / (float) width;
			float heightRatio = (float) outHeightPixels / (float) height;
			scaleSize = Math.min(widthRatio, heightRatio);
		} else if (outWidthPixels > 0 && width > outWidthPixels) {
			scaleSize = (float) outWidthPixels / (float) width;
		} else if (outHeightPixels > 0 && height > outHeightPixels) {
			scaleSize = (float) outHeightPixels / (float) height;
		}
		return scaleSize;
	}	
	
	/**
	 * Reads only the header via inJustDecodeBounds, so no pixel memory is allocated; returns null
	 * when the file is missing or an exception is thrown.
	 */
	public static final Size getImageFileBitmapSize(String path) {
		Size result = null;
		File f = new File(path);
		if (f != null && f.exists()) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(f.getAbsolutePath(), opts);				
				result = new Size(opts.outWidth, opts.outHeight);
			} catch (Exception ex) {				
			}
		}		
		return result;
	}
	
	/**
	 * 缩放outWidthPixels*outHeightPixels
	 * 
	 * @param path
	 * @param outWidthPixels
	 * @param outHeightPixels
	 * @param options
	 * @return Bitmap
	 */
	public static final Bitmap loadImageFromFile(String path, int outWidthPixels, 
			int outHeightPixels, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		File f = new File(path);
		// A missing file returns null without touching options.
		if (f.exists()) {
			// With at least one positive bound the file is decoded twice, first for bounds only
			// and then for pixels; the caller's options object is mutated and reused for both
			// passes.
			if (outWidthPixels > 0 || outHeightPixels > 0) {
				if (options == null)
					options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(f.getAbsolutePath(), options);
				int width = options.outWidth;
				int height = options.outHeight;
				options.inSampleSize = calculateSampleSize(width, height,
						outWidthPixels, outHeightPixels);
				options.inJustDecodeBounds = false;
				// RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				try {
					bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
					// decodeFile returns null for unreadable or unsupported data, which ends the
					// load here.
					if (bitmap == null)
						return null;
					width = bitmap.getWidth();
					height = bitmap.getHeight();
					float size = calculateScaleSize(width, height,
							outWidthPixels, outHeightPixels);
					// Only shrinks; a factor of 1 means the subsampled bitmap already fits.
					if (size > 0 && size < 1.f) {
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
								(int) (bitmap.getWidth() * size),
								(int) (bitmap.getHeight() * size), false);
						// createScaledBitmap may hand back the same instance, and recycling it
						// then would destroy the result.
						if (scaledBitmap != bitmap) {
							bitmap.recycle();
						}
						bitmap = scaledBitmap;
					}
				} catch (Exception ex) {
					bitmap = null;
				}
			} else {
				// Without bounds the file is decoded at full size using the caller's options,
				// which may be null.
				try {
					bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
				} catch (Exception ex) {
					bitmap = null;
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Same fit-inside shrink as the file loader, for a bitmap already in memory. The input must be
	 * non-null and is recycled when a smaller copy is made.
	 */
	public static final Bitmap createScaledBitmap(Bitmap bitmap, int outWidthPixels, int outHeightPixels) {
		Bitmap retBitmap = bitmap;
		
		int width = retBitmap.getWidth();
		int height = retBitmap.getHeight();			
		float size = calculateScaleSize(width, height, outWidthPixels, outHeightPixels);
		if (size > 0 && size < 1.f) {
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(retBitmap,
					(int) (retBitmap.getWidth() * size),
					(int) (retBitmap.getHeight() * size), false);
			if (scaledBitmap != retBitmap) {
				retBitmap.recycle();
			}
			retBitmap = scaledBitmap;
		}
		return retBitmap;
	}
	
	/**
	 * 相对路径处理
	 * 
	 * @param context
	 * @param uri
	 * @return 图片绝对路径
	 */
	public static final String getAbsoluteImagePath(Context context, Uri uri) {
		String imageUri = null;
		if (uri != null) {
			// Queries the MediaStore DATA column. It falls back to uri.getPath() when there is no
			// cursor, no row, or no such column, the last because getColumnIndexOrThrow throws
			// IllegalArgumentException.
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection,
					null, null, null);
			if (cursor == null) {
				imageUri = uri.getPath();
			} else {
				try {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					imageUri = cursor.moveToFirst() ? cursor.getString(column_index) : uri.getPath();
				} catch (IllegalArgumentException ia) {
					imageUri = uri.getPath();
				} finally {
					// Closing in finally releases the cursor on success and on the caught
					// exception alike.
					cursor.close();
				}
			}
		}
		return imageUri;
	}
	
	/**
	 * 本地图片的默认角度
	 */
	public static final int getImgDefaultRotato(String fileName) {		
		try {
			// Maps the EXIF orientation tag to degrees; undefined, normal and mirrored values and
			// any read failure fall through to 0.
			ExifInterface exif = new ExifInterface(fileName);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (Exception ex) {			
		}
		
		return 0;
	}
	
	public static final boolean saveImage(String filePath, Bitmap bitmap) {
		// JPEG at quality 100, replacing any existing file.
		return saveImage(filePath, bitmap, Bitmap.CompressFormat.JPEG, 100, true);
	}
	
	public static final boolean saveImagePng(String filePath, Bitmap bitmap) {
		return saveImage(filePath, bitmap, Bitmap.CompressFormat.PNG, 100, true);
	}
	
	/**
	 * 保存位图
	 * 
	 * @param filePath 保存路径
	 * @param bitmap
	 * @param format 格式
	 * @param quality 质量 0-100
	 * 
	 * @return 是否成功
	 */
	public static final boolean saveImage(String filePath, Bitmap bitmap, 
			Bitmap.CompressFormat format, int quality, boolean overwrite) {
		boolean result = false;
		FileOutputStream out = null;
		// Null or recycled bitmaps return false without touching the file system.
		if (bitmap != null && !bitmap.isRecycled()) {
			File saveto = new File(filePath);
			// An existing file is deleted when overwrite is true; otherwise the call returns false
			// and leaves it intact.
			if (saveto.exists()) {
				if (overwrite) {
					saveto.delete();
				} else {
					return result; 
				}
			}
			try {
				// If the file cannot be created fresh, the call returns before compressing.
				result = saveto.createNewFile();
				if (!result) {
					saveto.delete();
					return result;
				}
				out = new FileOutputStream(saveto);
				result = bitmap.compress(format, quality, out);
				out.flush();
			} catch (Exception ex) {
				result = false;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
			// A failed compress or any exception removes the partial file.
			if (!result)
				saveto.delete();
		}
		return result;
	}
	
	public static Bitmap createRotatedNewImg(Bitmap bitmap, int rotato) {
		// Recycles the source whenever a separate rotated copy is produced.
		return createRotatedNewImg(bitmap, rotato, true);
	}
	
	public static Bitmap createRotatedNewImg(Bitmap bitmap, int rotato, boolean autoRecycleSrc) {
		// Null or zero rotation returns the input itself, with no copy made.
		if (bitmap == null || rotato == 0) {
			return bitmap;
		}		
		Bitmap newBitmap = null;
		try {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotato);
            // Full-size copy transformed by the rotation matrix; for 90 or 270 degrees width and
            // height swap.
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
            		bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            if (autoRecycleSrc && newBitmap != null && bitmap != newBitmap) {
            	bitmap.recycle();
            	return newBitmap;
            }
            // Reached with autoRecycleSrc only when no separate copy came back, so the original is
            // returned. With autoRecycleSrc false the source stays alive and the new bitmap is
            // returned; exceptions yield null.
            if (autoRecycleSrc)
            	return bitmap;
		} catch (Exception ex) {
			newBitmap = null;
		}
		return newBitmap;
	}
	
	/**
	 * 判断文件是否存在
	 * 
	 * @param url
	 * @return 是否存在
	 */
    public static boolean isHave(String url) {  
        // True only for an existing path that is not a directory.
        File file = new File(url);  
        if (file.exists()) {  
            if (file.isDirectory()) {  
                return false;  
            }  
            return true;  
        }  
        return false;  
    }  
	
	/**
	 * 保存图片
	 * 
	 * @param ImagePath
	 * @param data
	 * @throws IOException
	 */
    public static void saveImage(String ImagePath, byte[] data) throws IOException {
        saveData(ImagePath, data);
    }  
    
    /** 
     * 将数据存入文件 
     * @param fileName :文件路径 
     * @param data：要存入的二进制数据 
     * @throws IOException 
     */  
    private static void saveData(String fileName, byte[] data) throws IOException{  
        File file = new File(fileName);  
        if(!file.exists()){  
            file.createNewFile();  
        }  
        // The stream opens without append, so previous contents are replaced; it is closed even if
        // write throws, and IOExceptions reach the caller.
        FileOutputStream outStream = new FileOutputStream(file);  
        try {
            outStream.write(data);  
        } finally {
            outStream.close();  
        }
    }
}
