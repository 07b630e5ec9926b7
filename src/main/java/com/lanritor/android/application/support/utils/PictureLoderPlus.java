/*
 * Loads images and voice clips into ImageViews, keyed by a Communication's "uniqueCode". The
 * loadImage overloads ask loadBitmap for a soft-referenced bitmap keyed by code and view size. On
 * a miss they show a placeholder colour, and a Loader runs on the five-thread pool: it finds or
 * downloads the file under the save path, decodes it scaled to the view, caches it and posts the
 * callback through the handler. Callbacks draw only while the view's tag still equals the code.
 * loadVoice takes the same download path, checks the file with MediaPlayer and updates a
 * VoiceHolder tag instead of drawing.
 */
package com.lanritor.android.application.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanritor.android.application.support.R;
import com.lanritor.android.application.support.model.Communication;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared instance per process, reached through summonPictureLoder; its cache, pool and busy
 * list are shared by every caller.
 */
public class PictureLoderPlus {
	private static PictureLoderPlus instance;
    /**
     * Only the first loadImage overload uses this to drop a request whose code is already in
     * flight. The entry is removed on a cache hit or when the load ends.
     */
    private Vector<String> duty = new Vector<String>();// codes currently being loaded

	/**
	 * Values are soft references, so the collector may clear a bitmap under memory pressure, and a
	 * cleared entry is treated as a miss. The key is code_height_width; for code "abc" and a view
	 * 200 high and 100 wide it is "abc_200_100", so one image can be cached at several sizes.
	 */
	public Map<String,SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String,SoftReference<Bitmap>>());// keyed by code and view size
	/**
	 * At most five image or voice loads run at once; further submissions wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Built with the singleton, so it posts to the Looper of the thread that first calls
	 * summonPictureLoder. Toasts and callbacks run on that thread, which must be the UI thread for
	 * the view updates to be allowed.
	 */
	private final Handler handler = new Handler();

	/**
	 * Holds the Context from the first summonPictureLoder call; contexts passed on later calls are
	 * ignored.
	 */
	private Context con ;
	private AlphaAnimation see;
	
	private PictureLoderPlus(Context con){
		this.con=con;
		// Fades from 10% to full opacity over 500 ms.
		see = new AlphaAnimation(0.1f, 1.0f);
		see.setDuration(500);
	}
	
	/**
	 * Double-checked creation under the class lock, so concurrent first calls build only one
	 * instance.
	 */
	public static PictureLoderPlus summonPictureLoder(Context con){
		if(instance==null){
			synchronized(PictureLoderPlus.class){
				if(instance==null){
					instance = new PictureLoderPlus(con);
				}
			}
		}
		return instance;
	}

	/**
	 * If the code is already in duty, the call returns without touching the view, so one load per
	 * code is in flight through this overload. Otherwise the code is marked busy, and both the
	 * cache-hit path and the callback clear the mark.
	 */
	public void loadImage(Communication c, final ImageView view) {
            if(!duty.contains(c.getValue("uniqueCode"))){
                duty.add(c.getValue("uniqueCode"));
                Bitmap cacheImage = loadBitmap(c, view,new  ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap imageBitmap,String cashKey) {
                            Log.i("\u56fe\u7247\u52a0\u8f7d\u5f15\u64ce\uff1a", ""+view.getTag()+":"+cashKey);
                            duty.remove(cashKey);
                            // Views reused for another item carry a different tag, so a late
                            // result for an old code is dropped instead of drawn over the new
                            // item.
                            if (view.getTag() != null && view.getTag().equals(cashKey))
                               view.setImageBitmap(imageBitmap);
                        }
                });
                // A non-null result means a cache hit with no Loader submitted, so the busy mark
                // is cleared here.
                if (cacheImage != null){
                    duty.remove(c.getValue("uniqueCode"));
                    if (view.getTag() != null && view.getTag().equals(c.getValue("uniqueCode"))){
                       view.setImageBitmap(cacheImage);
                    }
                }else{
                   Log.i("\u56fe\u7247\u52a0\u8f7d\u5f15\u64ce\uff1a", "cacheImage == null");
                   // A placeholder colour shows while the Loader runs; the callback replaces it
                   // once the file is decoded.
                   view.setImageResource(R.color.public_item_color);
                }
            }
	}
	
	/**
	 * Works like the first overload, but with no duty check, so each miss submits its own Loader;
	 * the flag is not read.
	 */
	public void loadImage(Communication c, final ImageView view,boolean filt) {
		Bitmap cacheImage = loadBitmap(c, view,new  ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap,String cashKey) {
				if (view.getTag() != null && view.getTag().equals(cashKey)){
                                   view.setImageBitmap(imageBitmap);
                                }
			}
		});
		if (cacheImage != null){
                    if (view.getTag() != null && view.getTag().equals(c.getValue("uniqueCode"))){
                       view.setImageBitmap(cacheImage);
                    }
		}else{
                   view.setImageResource(R.color.public_item_color);
		}
	}
	
	/**
	 * Each bitmap, cached or freshly loaded, is passed through BubbleImageHelper with resource
	 * before it is set.
	 */
	public void loadImage(Communication c, final ImageView view,final int resource) {
		Bitmap cacheImage = loadBitmap(c, view,new  ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap,String cashKey) {
				if (view.getTag() != null && view.getTag().equals(cashKey)){
                                   view.setImageBitmap(BubbleImageHelper.getInstance(con).getBubbleImageBitmap(imageBitmap, resource));
                                }
			}
		});
		if (cacheImage != null){ 
                    if (view.getTag() != null && view.getTag().equals(c.getValue("uniqueCode"))){
                       view.setImageBitmap(BubbleImageHelper.getInstance(con).getBubbleImageBitmap(cacheImage, resource));
                    }
		}else{
                   view.setImageResource(R.color.public_item_color);
		}
	}


	/**
	 * Returns the cached bitmap for this code and view size, or null after submitting a Loader.
	 * For the code "null", and for any shorter suffix of that word, it returns null without
	 * loading.
	 */
	private Bitmap loadBitmap(Communication c, final ImageView view,
			final ImageCallback callback) {
		Bitmap taget = null;
		if(!"null".endsWith(c.getValue("uniqueCode"))){
			ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(view);
			String key = c.getValue("uniqueCode") + "_" + size.height + "_" + size.width;
			if (imageCache.containsKey(key)) {
				SoftReference<Bitmap> reference = imageCache.get(key);
				// A cleared reference falls through to a new load, just as a missing key does.
				if (reference.get() != null) {
					return reference.get();
				}
			}
			// The result arrives later through callback on the handler thread, not through this
			// return value.
			executorService.submit(new Loader(c, view, callback));
		}
		return taget;
	}

	public static interface ImageCallback {

		public void imageLoaded(Bitmap imageBitmap,String cashKey);
	}

	/**
	 * Worker run on the pool for one image. It resolves the cache file, downloads it if absent,
	 * decodes it to the view size, stores it and then posts the callback.
	 */
	private class Loader implements Runnable {
		private Communication c;
		private ImageView image;
		private ImageCallback callback;

		public Loader(Communication c, ImageView image, ImageCallback callback) {
			this.c = c;
			this.image = image;
			this.callback = callback;
		}

		@Override
		public void run() {
                  try {
                    // With no save path, only a toast is shown; no callback follows, and the
                    // finally block still clears the busy mark.
                    if (SDCardUtils.getSaveLongPath(con) == null) {
                            handler.post(new Runnable() {
                                    public void run() {
                                            Toast.makeText(con, "sd\u5361\u4e0d\u80fd\u4f7f\u7528", Toast.LENGTH_LONG) .show();
                                    }
                            });
                    } else {
                            File f = null;  
                            try {
                                    // A null from cacheFile means the code would resolve outside
                                    // the save directory, so nothing is loaded.
                                    f = cacheFile(SDCardUtils.getSaveLongPath(con), c.getValue("uniqueCode"));
                                    if (f == null) {
                                            return;
                                    }
                                    // A file already on disk is reused, so each code is downloaded
                                    // only once.
                                    if (!f.exists()) {
                                            f = loadImageFromUrl(c);
                                    }
                                    if (f != null && f.exists()) {
                                            // Decoding happens on the worker thread so the UI
                                            // thread does not wait for file reads.
                                            final Bitmap bitmap = loadImageFromLocal(f.getPath(), image);
                                            if (bitmap != null) {
                                                    f.getPath();
                                                    ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(image);
                                                    String key = c.getValue("uniqueCode") + "_" + size.height + "_" + size.width;
                                                    // The size is re-read here so the key matches the
                                                    // one loadBitmap builds for the same view.
                                                    imageCache.put(key, new SoftReference<Bitmap>(bitmap));
                                                    handler.post(new Runnable() {
                                                            public void run() {
                                                                    callback.imageLoaded(bitmap,c.getValue("uniqueCode"));
                                                            }
                                                    });
                                            } else {
                                                    // A file that does not decode is deleted so the next
                                                    // request downloads it again.
                                                    f.delete();
                                            }
                                    }
                            } catch (Exception e) {
                                    f.delete();
                            }
                    }
                  } finally {
                          // Runs on every exit, including early returns and failures, so the same
                          // code can be requested again.
                          duty.remove(c.getValue("uniqueCode"));
                  }
		}
	}
	
    /**
     * Canonicalizes both paths and accepts the name only if it resolves inside baseDir. "../x" or
     * the directory itself gives null, while a plain name returns the File under baseDir.
     */
    private static File cacheFile(String baseDir, String name) {
            try {
                    File base = new File(baseDir).getCanonicalFile();
                    File target = new File(base, name).getCanonicalFile();
                    if (!target.getPath().startsWith(base.getPath() + File.separator)) {
                            return null;
                    }
                    return new File(baseDir, name);
            } catch (IOException e) {
                    return null;
            }
    }

    /**
     * Downloads through HttpCommunicate into the cache location. Any IOException, timeouts and
     * encoding errors included, gives null instead of being thrown.
     */
    private File loadImageFromUrl(Communication c) {
            File f = null;
            try {
                    f = HttpCommunicate.downLoad(con, c,HttpCommunicate.SaveType.SAVE_FOR_CASH);
                    if (f == null){
                            f = null;
                    }
            } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    f = null;
            } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    f = null;
            } catch (IOException e) {
                    e.printStackTrace();
                    f = null;
            }
            return f;
    }

	/**
	 * Stores under the given key as-is; loadBitmap finds it only if the key has the
	 * code_height_width form.
	 */
	public void setDrawable(String code, Bitmap drawable) {
		imageCache.put(code, new SoftReference<Bitmap>(drawable));
	}
	
	public Bitmap loadImageFromLocal(String url, final ImageView imageView) {
		Bitmap bm = null;
		ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(imageView);
		bm = decodeSampledBitmapFromPath(url, size.width, size.height);
		return bm;
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions into options without allocating
	 * pixels, and the second decodes at the sample size ImageSizeUtil picks for the requested
	 * size.
	 */
	protected Bitmap decodeSampledBitmapFromPath(String paramString,
			int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(paramString, options);
		// Calculate inSampleSize
		options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options,
				reqWidth, reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		final Bitmap src = BitmapFactory.decodeFile(paramString, options);
		return src;

	}
	
	/**
	 * Shows the loading icon at once; when the matching callback arrives, the icon switches to the
	 * completion icon and the file path is recorded in the VoiceHolder tag.
	 */
	public void loadVoice(Communication c, final ImageView view,final int loadingResource,final int complateResource) {
		String voicePath = loadVoice(c, view,new  VoiceCallback() {
			@Override
			public void voiceLoaded(String voicePath,String cashKey) {
				// The tag must be a VoiceHolder whose url equals the code, otherwise the completed
				// clip belongs to another item and is ignored.
				if (view.getTag() != null && ((VoiceHolder)view.getTag()).url.equals(cashKey)){
					view.setImageResource(complateResource);
					VoiceHolder vh = (VoiceHolder)view.getTag();
					vh.isComplete = true;
					vh.voicePath = voicePath;
					view.setTag(vh);
				}
			}
		});
		// The private loadVoice returns null in every case, so the loading icon is set on each
		// call.
		if (voicePath != null){ 
		}else{
			view.setImageResource(loadingResource);
		}
	}


	private String loadVoice(Communication c, final ImageView view,
			final VoiceCallback callback) {
		String taget = null;
		if(!"null".endsWith(c.getValue("uniqueCode"))){
			executorService.submit(new VoiceLoader(c, callback));
		}
		return taget;
	}

	public static interface VoiceCallback {

		public void voiceLoaded(String voicePath,String cashKey);
	}

	/**
	 * Worker for one voice clip: it takes the same storage, path and download steps as Loader,
	 * then checks the file before posting the callback.
	 */
	private class VoiceLoader implements Runnable {
		private Communication c;
		private ImageView image;
		private VoiceCallback callback;

		public VoiceLoader(Communication c, VoiceCallback callback) {
			this.c = c;
			this.image = image;
			this.callback = callback;
		}

		/**
		 * With no save path, only a toast is posted.
		 */
		@Override
		public void run() {
                    if (SDCardUtils.getSaveLongPath(con) == null) {
                            handler.post(new Runnable() {
                                    public void run() {
                                            Toast.makeText(con, "sd\u5361\u4e0d\u80fd\u4f7f\u7528", Toast.LENGTH_LONG) .show();
                                    }
                            });
                    } else {
                            File f = null;
                            try {
                                    f = cacheFile(SDCardUtils.getSaveLongPath(con), c.getValue("uniqueCode"));
                                    if (f == null) {
                                            return;
                                    }
                                    if (!f.exists()) {
                                            f = loadImageFromUrl(c);
                                    }
                                    if (f != null && f.exists()) {
                                            final String voicePath = f.getPath();
                                            // prepare once to check that the file is playable
                                            MediaPlayer mp = new MediaPlayer();
                                            // If setDataSource or prepare throws, the catch
                                            // deletes the file and no callback is posted; the
                                            // player is released in either case.
                                            try {
                                                    mp.setDataSource(voicePath);
                                                    mp.prepare();
                                            } finally {
                                                    mp.release();
                                            }
                                            handler.post(new Runnable() {
                                                    public void run() {
                                                            callback.voiceLoaded(voicePath,c.getValue("uniqueCode"));
                                                    }
                                            });
                                    }
                            } catch (Exception e) {
                                    f.delete();
                            }
                    }
		}
	}
	
	/**
	 * Tag object for voice views: url is compared with the code, and isComplete and voicePath are
	 * filled in by the callback.
	 */
	public static class VoiceHolder{
		public String url ;
		public boolean isComplete;
		public String voicePath;
	}
}
