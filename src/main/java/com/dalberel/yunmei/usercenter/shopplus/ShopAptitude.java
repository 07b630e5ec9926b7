/*
 * Shows and edits a shop's qualification data: three photos (under businessUrl, taxLicenseUrl and
 * placeUrl) plus a businessNum text. load fetches getCommercialUserInfo, caches it, and fills the
 * three images and the number. Tapping a picture records which field and ImageView are being
 * replaced, then offers camera or gallery. The chosen image goes through a 4:3 crop into a
 * timestamped file, and onActivityResult stores that file in files under the field name. Commit
 * sends one shopUpdate carrying the edited number and all collected files.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.other.Editer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShopAptitude extends NetworkAccessActivity {

	private ImageView	yinyezhizhao;
	private ImageView	shuiwudengjizheng;
	private ImageView	yingyechangsuo;
	private TextView	num;
	private TextView	commit;

	/**
	 * Crop settings shared by the gallery picker and cropImageUri: a 4:3 aspect (sX:sY) and
	 * 800x600 output, which is also 4:3.
	 */
	private int			cropX			= 800;
	private int			cropY			= 600;
	private int			sX				= 4;
	private int			sY				= 3;

	//我要修改的图片
	private String		fileName;
	/**
	 * Set together with fileName by function before a pick. Both are cleared once a crop lands or
	 * the pick is abandoned, and onActivityResult ignores results while either is null.
	 */
	private ImageView	whatImage;
	private AlertDialog	dialog;

	/**
	 * Field name to cropped image file. Picking again for the same field replaces the earlier
	 * file, so at most three entries exist.
	 */
	private Map<String, File> files = new HashMap<>();

	public static final int	imageRequest		= 1001;
	public static final int	imageRequestCroped	= 1221;

	@Override
	protected void load() {
		setTitle( "资质" );
		Communication ci = getCommunication( "getCommercialUserInfo" );
		ci.setWhat( "正在加载..." );
		ci.setCbl( new CommunicateBackDefault( this ) {

			@Override
			public void succeedEnshrine( Communication ci ) {
				super.succeedEnshrine( ci );
				// This request is built only to borrow its URL. PictureLoader receives it with
				// each relative image path from the fetched data.
				Communication c = getCommunication( "loadImageByUrl" );
				JSONObject json = ci.getResultData().optJSONObject( "data" );
				// Caches the fresh info so other screens reading commercialUserInfo see the
				// current values.
				saveUserData( "commercialUserInfo", json.toString() );
				PictureLoader.loadImageFromUrl( ShopAptitude.this, c.getUrl(), json.optString( "businessUrl" ), yinyezhizhao,
						R.drawable.image_default_250_250 );
				PictureLoader.loadImageFromUrl( ShopAptitude.this, c.getUrl(), json.optString( "taxLicenseUrl" ), shuiwudengjizheng,
						R.drawable.image_default_250_250 );
				PictureLoader.loadImageFromUrl( ShopAptitude.this, c.getUrl(), json.optString( "placeUrl" ), yingyechangsuo,
						R.drawable.image_default_250_250 );
				num.setText( json.optString( "businessNum" ) );
			}
		} );
		httpRequest( ci );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.shop_aptitude );
		initView();
	}

	private void initView() {
		num = itisTextView( R.id.shop_aptitude_num );
		yinyezhizhao = itisImageView( R.id.shop_aptitude_yinyezhizhao );
		shuiwudengjizheng = itisImageView( R.id.shop_aptitude_shuiwudengjizheng );
		yingyechangsuo = itisImageView( R.id.shop_aptitude_yinyechangsuo );
		commit = itisTextView( R.id.shop_aptitude_commit );
		commit.setClickable( false );
		commit.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				String editNum = num.getText().toString();
				// A request goes out only if a picture was replaced or the number field is
				// non-empty. An empty number is left out, so only the pictures are sent.
				if ( files.size() > 0 || !"".equals( editNum ) ) {
					Communication request = getCommunication( "shopUpdate" );
					request.setWhat( "正在修改..." );
					if ( !"".equals( editNum ) )
						request.putValue( "businessNum", editNum );
					request.setCbl( new CommunicateBackDefault( ShopAptitude.this ) {

						@Override
						public void succeedEnshrine( Communication ci ) {
							super.succeedEnshrine( ci );
							JSONObject json = ci.getResultData();
							Toast.makeText( getBaseContext(), json.optString( "message" ), 0 ).show();
							finish();
						}
					} );
					// All collected files ride along with the text in the same request, keyed by
					// the same names the server returns the URLs under.
					request.setFiles( files );
					httpRequest( request );
				}
				v.setClickable( true );
			}
		} );
	}

	/**
	 * Click dispatcher for the page's views: the picture and its surrounding row both select the
	 * same field. The number row opens the Editer screen instead.
	 */
	public void function( View v ) {
		switch ( v.getId() ) {
			case R.id.shop_aptitude_yinyezhizhao_layout:
			case R.id.shop_aptitude_yinyezhizhao:
				fileName = "businessUrl";
				whatImage = yinyezhizhao;
				showDailog( imageRequest, imageRequestCroped );
				break;
			case R.id.shop_aptitude_shuiwudengjizheng_layout:
			case R.id.shop_aptitude_shuiwudengjizheng:
				fileName = "taxLicenseUrl";
				whatImage = shuiwudengjizheng;
				showDailog( imageRequest, imageRequestCroped );
				break;
			case R.id.shop_aptitude_yinyechangsuo_layout:
			case R.id.shop_aptitude_yinyechangsuo:
				fileName = "placeUrl";
				whatImage = yingyechangsuo;
				showDailog( imageRequest, imageRequestCroped );
				break;
			case R.id.shop_aptitude_num_layout:
			// Editer receives the current number as hint. Its result comes back in
			// onActivityResult under Editer.EditeRequest.
			case R.id.shop_aptitude_num:
				/*
				 * 修改编号
				 */
				startActivityForResult( new Intent( this, Editer.class ).putExtra( "inputType", 1 ).putExtra( "remark", "输入营业执照号码" )
						.putExtra( "title", "修改编号" ).putExtra( "hint", num.getText().toString() ), Editer.EditeRequest );
				break;
		}
	}

	/**
	 * 选择资质图片
	 * 
	 * @param requestImage
	 * @param requestCrop
	 */
	private void showDailog( int requestImage, int requestCrop ) {
		// A null path means no usable storage. A toast is shown and no dialog opens, so fileName
		// and whatImage stay set but unused.
		String path = SDCardUtils.getSaveForeverPath( "advimage" );
		if ( path == null ) {
			Toast.makeText( getApplicationContext(), "sd卡不能使用", Toast.LENGTH_SHORT ).show();
		} else {
			// 存放照相机拍照后的图片
			final File file = new File( path, System.currentTimeMillis() + ".jpg" );
			// The target path is kept in user data as well, and onActivityResult reads it back
			// from there rather than from a field.
			saveUserData( "chooseImage", file.getPath() );
			dialog = new AlertDialog.Builder( this ).setItems( new String[] { "相机", "相册" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick( DialogInterface dialog, int which ) {
					if ( which == 0 ) {
						// Camera branch: the photo is written to the file and returns under
						// requestImage, and onActivityResult then sends it on to the crop step.
						Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
						intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( file ) );
						startActivityForResult( intent, requestImage );// 用户点击了从相机获取
					} else {
						// Gallery branch: the picker is asked to crop at once into the same file.
						// It returns under requestCrop, skipping the separate crop step.
						Intent intent = new Intent( Intent.ACTION_PICK );
						intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*" );
						intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( file ) );
						intent.putExtra( "crop", "true" );
						intent.putExtra( "aspectX", sX );
						intent.putExtra( "aspectY", sY );
						intent.putExtra( "outputX", cropX );
						intent.putExtra( "outputY", cropY );
						startActivityForResult( intent, requestCrop );
					}

				}
			} ).create();
			if ( !dialog.isShowing() )
				dialog.show();
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// A new number from Editer only updates the text and reveals commit. Nothing is sent until
		// commit is pressed.
		if ( requestCode == Editer.EditeRequest && resultCode == Editer.EditeResponse ) {
			num.setText( data.getStringExtra( "value" ) );
			commit.setVisibility( View.VISIBLE );
		} else if ( resultCode == RESULT_OK ) {

			String file = loadUserData( "chooseImage", null );
			// Without a stored path, a field name and a target view, the result can't be attached
			// anywhere, so it is dropped.
			if ( whatImage == null || file == null || fileName == null )
				return;
			switch ( requestCode ) {
				// Camera result: crop the photo in place. The crop comes back as
				// imageRequestCroped and lands in the case below.
				case imageRequest: {
					cropImageUri( file, imageRequestCroped );
				}
					break;
				// Crop result: the file now holds the cropped image. It is shown, queued for
				// upload and the per-pick state is cleared. For example, a tax-license pick ends
				// with files holding taxLicenseUrl mapped to that jpg.
				case imageRequestCroped: {
					PictureLoader.loadImageFromLocal( ShopAptitude.this, file, whatImage );
					files.put( fileName, new File( file ) );
					commit.setVisibility( View.VISIBLE );
					saveUserData( "chooseImage", null );
					fileName = null;
					whatImage = null;
				}
					break;
				// Unknown request codes discard the pending pick.
				default:
					saveUserData( "chooseImage", null );
					fileName = null;
					whatImage = null;
					break;
			}

		} else {
			// Cancelled or failed results also discard the pending pick, so a later result can't
			// land on a stale field.
			saveUserData( "chooseImage", null );
			fileName = null;
			whatImage = null;
		}
		super.onActivityResult( requestCode, resultCode, data );
	}

	/**
	 * 处理图片
	 * 
	 * @param uri
	 */
	private void cropImageUri( String uri, int requestCode ) {
		// The same file serves as input and output (the output extra below), so the crop replaces
		// the camera photo on disk.
		Uri u = Uri.fromFile( new File( uri ) );
		Intent intent = new Intent( "com.android.camera.action.CROP" );
		intent.setDataAndType( u, "image/*" );
		intent.putExtra( "output", u );
		intent.putExtra( "crop", "true" );
		intent.putExtra( "aspectX", sX );
		intent.putExtra( "aspectY", sY );
		intent.putExtra( "outputX", cropX );
		intent.putExtra( "outputY", cropY );
		startActivityForResult( intent, requestCode );
	}

}
