/*
 * Loads images through an xUtils BitmapUtils cached under the long-term SD card path, decodes
 * downsampled local bitmaps, and fetches voice clips in the background. Each voice task looks for
 * a cached file named by the uniqueCode parameter, downloads it through HttpCommunicate if absent,
 * checks that MediaPlayer can prepare it, and then posts the path back through the Handler. The
 * single shared instance keeps the Context given when it was first created.
 */
package com.lanritor.android.application.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 对内容的下载进行控制
 *
 */
public class Loder {

	private BitmapUtils bu;
	private static Loder instance;
	private Context con;
	/**
	 * At most five voice loads run at once; further tasks wait in the queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Bound to the looper of the thread that builds the instance, so summonLoder must first run on
	 * the main thread for toasts and callbacks to land there.
	 */
	private final Handler handler=new Handler();
	
	private Loder(Context con){
		this.con = con;
		bu = new BitmapUtils(con,SDCardUtils.getSaveLongPath(con));
		new AlphaAnimation(0.1f,1.0f).setDuration(500);
	}
	
	/**
	 * The context passed on later calls is ignored once an instance exists.
	 */
	public static Loder summonLoder(Context context){
		if(instance == null){
			synchronized(Loder.class){
				if(instance == null){
					instance = new Loder(context);
				}
			}
		}
		return instance;
	}
	
	public BitmapUtils getBu() {
		return bu;
	}

	/**
	 * 加载图片从本地
	 * @param view
	 * @param path
	 */
	public void loadImageLocal(ImageView view,String path){
		bu.display(view, path);
	}
	
	/**
	 * 加载图片从服务器
	 * @param c
	 */
	public void loadImage(Communication c,ImageView view){
		// The id parameter wins over url; with neither, nothing is displayed. Values are appended
		// to the URL as given.
		if(c.getParameters().containsKey("id")){
			bu.display(view, c.getUrl()+"?id="+c.getValue("id"));
		}else if(c.getParameters().containsKey("url")){
			bu.display(view, c.getUrl()+"?url="+c.getValue("url"));
		}
	}
	
	public void loadImage(Communication c,ImageView view,BitmapLoadCallBack<View> callBack){
		if(c.getParameters().containsKey("id")){
			bu.display(view, c.getUrl()+"?id="+c.getValue("id"), callBack);
		}else if(c.getParameters().containsKey("url")){
			bu.display(view, c.getUrl()+"?url="+c.getValue("url"), callBack);
		}
	}
	
	public Bitmap loadImageFromLocal(String path,ImageView imageView){
		
        ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageView);
        
        Bitmap bm = decodeSampledBitmapFromPath(path,imageSize.width, imageSize.height);
        return bm;
    }
	
	protected Bitmap decodeSampledBitmapFromPath(String pathName, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight without allocating pixels, so inSampleSize
        // can be chosen from the real size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // Calculate inSampleSize
        options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, reqWidth, reqHeight);
        
        // The second pass decodes for real; a sample size of 2 halves each side, e.g. 2000x1000
        // becomes 1000x500.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        return bitmap;
    }
	
	public void loadVoice(
			Communication communication,
			final ImageView view,
			final int loadingResource,final int complateResource){
		// The private overload returns null in every case, so the loading image is set each time
		// and the callback later swaps it.
		String voicePath = loadVoice(communication, view, new VoiceCallback() {
			
			@Override
			public void voiceLoaded(String voicePath,String cashKey) {
				// The tag must be a VoiceHolder whose url equals this request's uniqueCode; a view
				// reused for another clip in the meantime keeps its own image.
				if(view!=null && view.getTag()!=null && ((VoiceHolder)view.getTag()).url.equals(cashKey)){
					view.setImageResource(complateResource);
					VoiceHolder vh = ((VoiceHolder)view.getTag());
					vh.isComplete = true;
					vh.voicePath = voicePath;
					view.setTag(vh);
				}
			}
		});
		if(voicePath==null){
			view.setImageResource(loadingResource);
		}
		
	}
	
	private String loadVoice(Communication communication,ImageView view,VoiceCallback voiceCallback){
		// The task is queued unless the text "null" ends with the uniqueCode value, so a code of
		// "null" is never loaded.
		if(!"null".endsWith(communication.getValue("uniqueCode"))){
			
			executorService.submit(new VoiceLoader(communication, voiceCallback));
		}
			
		return null;
	}
	
	private class VoiceLoader implements Runnable{
		private Communication communication;
		private VoiceCallback callback;
		
		public VoiceLoader(Communication communication,VoiceCallback callback){
			this.communication=communication;
			this.callback = callback;
		}
		
		@Override
		public void run() {
			if(SDCardUtils.getSaveLongPath(con)==null){
				// Toast must be shown on the main thread
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(con, "sd卡不能使用", Toast.LENGTH_LONG).show();
					}
				});
			}else{
				File file = null;
				MediaPlayer mp = null;
				try{
					
					// The uniqueCode doubles as the cache file name, so a later request for the
					// same code skips the download.
					file = new File(SDCardUtils.getSaveLongPath(con),communication.getValue("uniqueCode"));
					
					if(!file.exists()){
						file = loadVoiceFromUrl(communication);
					}
					
					if(file != null && file.exists()){
						final String voicePath = file.getPath();
						// make sure the file is playable before reporting it
						mp = new MediaPlayer(); 
				        mp.setDataSource(voicePath); 
				        mp.prepare();
				        
				        mp.release();
				        handler.post(new Runnable() {
							
							@Override
							public void run() {
								callback.voiceLoaded(voicePath,communication.getValue("uniqueCode"));
							}
						});
					}
				}catch (Exception e) {
					if(mp != null){
						mp.release();
					}
					if(file != null){
						file.delete();
					}
				}
				
			}
		}
		
	}
	
	private File loadVoiceFromUrl(Communication c){
		File file = null;
		try {
			// Timeouts, encoding and other IO failures give null here; any other exception reaches
			// the catch in VoiceLoader.run.
			file = HttpCommunicate.downLoad(con,c,HttpCommunicate.SaveType.SAVE_FOR_CASH);
			if(file == null){
				file = null;
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			file = null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			file = null;
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		
		return file;
	}
	
	public interface VoiceCallback{
		void voiceLoaded(String voicePath,String cashKey);
	}
	
	/**
	 * Tag object for a voice ImageView: url is matched against the callback's key, and isComplete
	 * and voicePath are set once the clip is verified.
	 */
	public static class VoiceHolder{
		public String url;
		public boolean isComplete;
		public String voicePath;
	}

}
