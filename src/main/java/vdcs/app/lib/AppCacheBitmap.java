/*
 * Keeps decoded images for the image loader in two tiers: an in-memory LRU limited by pixel bytes,
 * and JPEG files in the app's external cache folder. getBitmap tries memory by the URL's last path
 * segment, then the file of that name, and puts a decoded file back into memory. putBitmap stores
 * the bitmap in memory under the full URL and writes the file only once. After each new file is
 * written, the folder is totalled; above FILELIMITELENGTH the older half of its files is deleted
 * by modification time.
 */
package vdcs.app.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class AppCacheBitmap implements ImageLoader.ImageCache {

	/**
	 * Byte limit for the disk folder, compared in cacheFileIsExceed against the summed lengths of
	 * its files.
	 */
	public static long FILELIMITELENGTH = 20 *1024*1024; //20 * 1024 * 1024 = 20M
	private static AppCacheBitmap bitmapCache;
	private LruCache<String, Bitmap> mCache ;
	/**
	 * Orders files by lastModified ascending, so after sorting the oldest files come first.
	 */
	private class fileSort implements Comparator<File>{
		@Override
		public int compare(File lhs, File rhs) {
			return lhs.lastModified() > rhs.lastModified() ? 1:
				(lhs.lastModified() == rhs.lastModified() ? 0 : -1);
		}
	}
	
	static Context context; //to save cache file into cache folder.
	File cacheFolder;  //folder of cache file
	
	public AppCacheBitmap(Context appcontext){
		//so set max size is 5 * 1024 *1024 = 5M
		int maxSize = 5 * 1024 * 1024; 
		
		context = appcontext;
		// Entries are sized by row bytes times height, so the 5 MB limit counts pixel memory: a
		// 100x100 ARGB_8888 bitmap has 400-byte rows and costs 40000.
		mCache = new LruCache<String, Bitmap>(maxSize){
			@Override
			protected int sizeOf(String key,Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}
	/**
	 * Only the first call constructs the shared instance; later calls return it and leave the
	 * static context unchanged.
	 */
	static public AppCacheBitmap getInstance(Context appcontext){
		if (bitmapCache == null) {
			 bitmapCache = new AppCacheBitmap(appcontext);
		}
		return bitmapCache;
	}
	
	public Bitmap getBitmap(String url) {
		
		Bitmap bm = null;
		
		if(url != null){
			String[] arr = url.split("/");
			String fileName = arr[arr.length-1];
			bm = mCache.get(fileName);
			
			if(bm != null) return bm;

			if(picIsExistInSDCard(fileName)){
				bm = getBitMapFromSDCard(fileName);
				if(bm != null){
					mCache.put(fileName, bm);
					return bm;
				}
			}	
		}
		// putBitmap keys memory by the full URL, so this lookup finds entries whose file is
		// missing or did not decode.
		return mCache.get(url);
	}

	public void putBitmap(String url, Bitmap bitmap) {
		
		mCache.put(url, bitmap);
		
		if(url != null){
			String[] arr = url.split("/");
			String fileName = arr[arr.length-1];
			// An existing file is not overwritten, and the size check runs only after a new file
			// is written.
			if(!picIsExistInSDCard(fileName)){
				putBitMapIntoSDCard(bitmap , fileName);
				
				//remove some cache file if cache file is too large.
				String path = toSureFolderExist();
				if(cacheFileIsExceed(path)){
					removeSomeOlderFile(path);
				}	
			}
		}
	}
	
	public String toSureFolderExist(){
		
		String path = context.getExternalCacheDir() + "";
		File file = new File(path);
		if(!file.exists()){
			// mkdirs also creates missing parent folders, so the file helpers below can assume the
			// folder exists.
			file.mkdirs();
		}
		return path;
	} 
	
	public boolean picIsExistInSDCard(String fileName){
		String path = toSureFolderExist();
		File file = new File(path,fileName);
		return  file.exists();
	}
	
	public Bitmap getBitMapFromSDCard(String fileName){
		String path = toSureFolderExist();
		Bitmap bitmap = null;
		try{
			  bitmap = BitmapFactory.decodeFile(path+"//"+ fileName);
			}catch (OutOfMemoryError e) {  
			        try {  
						finalize();
						System.gc(); 
					} catch (Throwable e1) {
						e1.printStackTrace();
					}  
			        e.printStackTrace(); 
			}  
		// A failed decode returns null, so getBitmap counts it as a miss and the picture is fetched
		// again.
		return bitmap;
	}
	
	public void putBitMapIntoSDCard(Bitmap bitmap, String fileName){
		String path = toSureFolderExist();
		File file = new File(path,fileName);
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// The file is always written as JPEG at quality 100 whatever the source format, so any
			// alpha channel is dropped on disk.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			try {
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			try {
				if(os != null){
				  os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//set bitmap options
	public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {              
        // The sample size is the larger integer ratio only when both ratios exceed 1: a 2000x1000
        // source for 400x300 gives 5 and 3, so 5, while 2000x500 gives 5 and 1, so 1. reqWidth and
        // reqHeight must be nonzero or the division throws.
        final int width = options.outWidth;  
        final int height = options.outHeight;  
        final int widthRatio = width / reqWidth;  
        final int heightRatio = height / reqHeight;
        int inSample = 1;
        if (widthRatio > 1 && heightRatio > 1) {
            inSample = widthRatio > heightRatio ? widthRatio : heightRatio;
        } else {
            inSample = 1;
        }
  
        return inSample;  
    }
	
	public boolean cacheFileIsExceed(String filePath){
		long fileLength = getCacheFileSize(filePath);
		if(fileLength > FILELIMITELENGTH)
			return true;
		return false;
	}

	public long getCacheFileSize(){
		return getCacheFileSize(toSureFolderExist());
	}

	//total size of the files in the cache folder
	public long getCacheFileSize(String filePath){
		// Also stores the folder in the cacheFolder field as a side effect.
		cacheFolder = new File(filePath);
		File[] fileList = cacheFolder.listFiles();
		// listFiles returns null when the path is not a readable directory, and then the length of
		// the path itself is returned.
		if(null == fileList){
			return cacheFolder.length();
		}
		long length = 0;
		for(File file :fileList){
			length += file.length();
		}
		return length;
	}
	
	//sort files with modify time that from older to new ,remove half of them
	public void removeSomeOlderFile(String filePath){
		File folder = new File(filePath);
		File[] fileList = folder.listFiles();
		if(null != fileList){
			Arrays.sort(fileList, new fileSort());
			// Deletes the floor of half the files, oldest first: 7 files lose 3, and a single file
			// is kept.
			int length = fileList.length/2;
			for(int i = 0;i < length;i++){
				fileList[i].delete();
			}
		}
	}
	/**
	 * Empties the disk folder only; bitmaps already in the in-memory LRU stay there.
	 */
	public void removeCacheFile(){
		File folder = new File(toSureFolderExist());
		File[] fileList = folder.listFiles();
		if(null != fileList){
			for(File file :fileList){
				file.delete();
			}
		}
	}

}
