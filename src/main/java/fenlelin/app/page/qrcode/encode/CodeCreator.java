/*
 * Builds a QR code bitmap. ZXing encodes the content into a 400 by 400 bit matrix, each set cell
 * becomes an opaque black pixel and every other cell an opaque white one, and the array is copied
 * into an ARGB_8888 bitmap.
 */
package fenlelin.app.page.qrcode.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码生成
 */
public class CodeCreator {
	private static final int QRCODE_SIZE = 400;

	/**
	 * 生成二维码图片（黑码白底）
	 * @param content 内容
	 * @return Bitmap
	 * @throws WriterException
	 */
	public static Bitmap createQRCode(String content) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index, e.g. x 3 on row 2 of a 400-wide matrix is index 803.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
