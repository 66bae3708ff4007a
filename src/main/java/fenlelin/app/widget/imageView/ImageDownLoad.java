/*
 * Fetches a bitmap from a URL off the UI thread for a RoundedImageView, substituting a drawable
 * resource when nothing usable arrives. Back on the UI thread it sets the image, refreshes the
 * view's background drawable attributes, redraws, and stores the bitmap in the shared cache under
 * that URL. The URL comes from the constructor, and the arguments passed to execute are ignored.
 */
package fenlelin.app.widget.imageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import fenlelin.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import vdcs.app.lib.AppCacheBitmap;

class ImageDownLoad extends AsyncTask<String,Integer,Bitmap>{
	private RoundedImageView rimg;
	private AppCacheBitmap cacheBitmap;
	private String url;
	private Context context;
	private int defaultId;
	@Override
	protected void onPostExecute(Bitmap result){
		super.onPostExecute(result);
		rimg.setImageBitmap(result);
		rimg.updateBackgroundDrawableAttrs(true);
		rimg.invalidate();
		// The cached bitmap may be the fallback image, so later lookups for this url return the
		// default rather than a real download.
		cacheBitmap.putBitmap(url, result);
	}
	public ImageDownLoad(RoundedImageView rimg,AppCacheBitmap cacheBitmap,String url,Context context,int defaultId){
		this.rimg = rimg;
		this.cacheBitmap = cacheBitmap;
		this.url = url;
		this.context = context;
		this.defaultId = defaultId;
	}
	@Override
	protected Bitmap doInBackground(String... params){
		Bitmap bitmap = null;
		try(InputStream in = new URL(url).openStream()){
			// decodeStream returns null for data it cannot decode, which leads to the same
			// fallback as a failed connection.
			bitmap = BitmapFactory.decodeStream(in);
		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		// 下载失败时使用默认图片
		if(bitmap == null){
			// A defaultId of -1 selects the launcher icon. Any other id must resolve to a
			// BitmapDrawable, or the cast throws ClassCastException.
			if(defaultId == -1){
				bitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
			}else{
				bitmap = ((BitmapDrawable)context.getResources().getDrawable(defaultId)).getBitmap();
			}
		}
		return bitmap;
	}
}
