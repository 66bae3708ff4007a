/*
 * Image helpers: a sized bitmap loader that delegates to AppAssistImage, a resolver that maps
 * file, content and document Uris to a file path, and a JPEG-then-base64 encoder. getPath tries
 * the file scheme first, then the three document providers it knows, then plain content Uris.
 * Every lookup through a content resolver goes via getDataColumn, which reads the MediaStore DATA
 * column.
 */
package fenlelin.app.widget.imageView;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

import vdcs.app.lib.AppAssistImage;
import vdcs.util.code.utilCoder;

/**
 * 图片工具：按尺寸读取、Uri 转文件路径、Bitmap 转 base64
 */
public class ImageAssist {

	/** 按指定宽高取样读取图片，见 AppAssistImage.getBitMapByUri */
	public static Bitmap getBitMapByUri(Context context, Uri uri, int width, int height) throws FileNotFoundException {
		return AppAssistImage.getBitMapByUri(context, uri, width, height);
	}

	/**
	 * Uri（file、content 或 KitKat 起的文档 Uri）转成文件路径，找不到为 null
	 */
	public static String getPath(Context context, Uri uri) {
		// A file Uri already carries the path.
		if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form type:id, e.g. image:42 splits into "image" and "42".
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is mapped, e.g. primary:DCIM/a.jpg becomes the external
				// storage root plus /DCIM/a.jpg; other volumes give null.
				return "primary".equalsIgnoreCase(split[0]) && split.length > 1
						? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
			}
			if ("com.android.providers.downloads.documents".equals(authority)) {
				// A raw: id already holds the path after its four-character prefix.
				if (docId.startsWith("raw:")) return docId.substring(4);
				// Non-numeric ids are queried on the document Uri itself, while numeric ids are
				// appended as a row id to the public downloads Uri.
				if (!docId.matches("\\d+")) return getDataColumn(context, uri, null, null);
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			}
			if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				// Any type other than image or video is looked up in the audio table, matching _id
				// to the part after the colon.
				Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						: "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
			}
			// Documents from any other provider give null.
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) return getDataColumn(context, uri, null, null);
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			// Only the DATA column is requested. A null cursor, an empty result or any query
			// failure yields null, and the cursor is closed on every path.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/** Bitmap 压成 JPEG 再转 base64 */
	public static String file2basecode(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 asks for the least lossy JPEG, so the base64 string grows with the image
		// size.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return utilCoder.base64EncodeByte(out.toByteArray());
	}
}
