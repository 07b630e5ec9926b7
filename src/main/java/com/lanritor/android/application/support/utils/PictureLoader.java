/*
 * Static helpers that load images into an ImageView with Glide, either from a server link plus an
 * id or url query, or from a local file. Each helper checks its context and inputs for null, and
 * local files for existence, and silently does nothing when a check fails; init builds a shared
 * GlideBuilder once.
 */
package com.lanritor.android.application.support.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;

import java.io.File;

public class PictureLoader {
	
	public static GlideBuilder builder;

	private PictureLoader() {
		
	}
	
	public synchronized static void init(Context con){
		if(builder == null){
			// The builder is made only on the first call, with a 50 MB (50*1024*1024 bytes) disk
			// cache in an "imageCache" directory of the external cache; synchronized makes
			// concurrent first calls create just one.
			builder = new GlideBuilder(con).setDiskCache(new ExternalCacheDiskCacheFactory(con,"imageCache",50*1024*1024));
		}
	}

	public static void loadImageFromId(Context con, String link, String id,
			ImageView image, int lodingRes, int loadingFail) {
		if (con != null && link != null && id != null) {
			// The id is appended unencoded; placeholder shows while loading, and error replaces it
			// if the load fails.
			Glide.with(con).load(link + "?id=" + id)
					.placeholder(lodingRes).crossFade().error(loadingFail)
					.into(image);
		}
	}

	public static void loadImageFromId(Context con, String link, String id,
			ImageView image, int lodingRes) {
		if (con != null && link != null && id != null) {
			Glide.with(con).load(link + "?id=" + id).placeholder(lodingRes)
					.crossFade().into(image);
		}
	}

	public static void loadImageFromIdUseThumbnail(Context con, String link,
			String id, ImageView image, int lodingRes) {
		if (con != null && link != null && id != null) {
			// thumbnail(0.1f) first shows a copy at a tenth of the full size while the full image
			// loads.
			Glide.with(con).load(link + "?id=" + id).placeholder(lodingRes)
					.thumbnail(0.1f).crossFade().into(image);
		}
	}

	public static void loadImageFromId(Context con, String link, String id,
			ImageView image) {
		if (con != null && link != null && id != null) {
			Glide.with(con).load(link + "?id=" + id).crossFade().into(image);
		}
	}

	public static void loadImageFromUrl(Context con, String link, String url,
			ImageView image, int lodingRes, int loadingFail) {

		if (con != null && link != null && url != null) {
			// Uri.encode escapes reserved characters so the url stays one query value, e.g. "a
			// b&c" becomes "a%20b%26c".
			Glide.with(con).load(link + "?url=" + Uri.encode(url))
					.placeholder(lodingRes).crossFade().error(loadingFail)
					.into(image);
		}
	}

	public static void loadImageFromUrl(Context con, String link, String url,
			ImageView image, int lodingRes) {

		if (con != null && link != null && url != null) {
			Glide.with(con).load(link + "?url=" + Uri.encode(url)).placeholder(lodingRes)
					.crossFade().into(image);
		}
	}

	public static void loadImageFromUrlUseThumbnail(Context con, String link,
			String url, ImageView image, int lodingRes) {

		if (con != null && link != null && url != null) {
			Glide.with(con).load(link + "?url=" + Uri.encode(url)).placeholder(lodingRes)
					.thumbnail(0.1f).crossFade().into(image);
		}
	}

	public static void loadImageFromUrl(Context con, String link, String url,
			ImageView image) {

		if (con != null && link != null && url != null) {
			Glide.with(con).load(link + "?url=" + Uri.encode(url)).crossFade().into(image);
		}
	}

	public static void loadImageFromLocal(Context con, File file, ImageView image) {
		// A missing file leaves the view untouched rather than showing an error.
		if(con!=null && file!=null && file.exists()){
			Glide.with(con).load(file).into(image);
		}
	}
	
	public static void loadImageFromLocal(Context con, String filePath, ImageView image) {
		if(con!=null && filePath!=null){
			File file = new File(filePath);
			if(file.exists()){
				Glide.with(con).load(file).into(image);
			}
		}
	}

}
