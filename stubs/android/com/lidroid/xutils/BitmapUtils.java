// Stand-in for xUtils 2 (not the real library): loads bitmaps through Glide and keeps each one as a PNG in the disk cache folder.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.stream.StreamStringLoader;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private final Context context;
	private final File cacheDir;
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();
	/** The last uri asked for each view: a late bitmap of an earlier uri is dropped. */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext();
		this.cacheDir = diskCachePath != null ? new File(diskCachePath) : context.getCacheDir();
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, new BitmapLoadCallBack<T>() {
			@Override
			public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				setBitmap(container, bitmap);
			}

			@Override
			public void onLoadFailed(T container, String uri, Drawable drawable) {
				setDrawable(container, drawable);
			}
		});
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		wanted.put(container, uri);
		// images come as streams; Glide's file-descriptor path is for video frames
		Glide.with(context).using(new StreamStringLoader(context)).load(uri).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
				if (uri.equals(wanted.get(container))) {
					save(uri, bitmap);
					callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
				}
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				if (uri.equals(wanted.get(container))) {
					callBack.onLoadFailed(container, uri, errorDrawable);
				}
			}
		});
	}

	/** The file a bitmap of this uri was kept in, or null if none has loaded. */
	public File getBitmapFileFromDiskCache(String uri) {
		File file = cacheFile(uri);
		return file.exists() ? file : null;
	}

	private File cacheFile(String uri) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			return new File(cacheDir, new BigInteger(1, md5).toString(16) + ".png");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void save(String uri, Bitmap bitmap) {
		File file = cacheFile(uri);
		cacheDir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			file.delete();
		}
	}
}
