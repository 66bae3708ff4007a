/*
 * Three groups of static image helpers. The slider group requests "common.slider" and renders the
 * returned image and link URLs, or four built-in paths when the request fails or is empty. The
 * loader group displays URLs through Universal Image Loader with placeholders picked by mode and
 * caching set by two shared static flags. loaderCustom also saves each decoded bitmap as a PNG in
 * the AppCacheBitmap folder. loader_sdcard and getBitmap_sdcard read that file back with
 * power-of-two downsampling, and loader_sdcard falls back to loaderCustom when the file is missing
 * or cannot be decoded.
 */
package vdcs.app.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.R;
import vdcs.app.ui.UISlider;
import vdcs.util.utilTable;

public class AppAssistImage {

    ////////////////////////////////////////////////////////////////////////////////
    // ◆◆◆                           Slider 轮幻片
    ////////////////////////////////////////////////////////////////////////////////
    public static void slider(final Activity that, final UISlider slider) {
        // The request runs asynchronously; the slider is filled only from the callbacks below.
        AppRequest areq = AppCommon.requestAPIi(that,  "common.slider");
        areq.progress_display = false;
        areq.request(new AppResponse.Listener() {
            @Override
            public void onSucceed(AppDataI dataObj)  {
                sliderRender(slider, dataObj.getTableList());
            }

            @Override
            public void onFailed(AppDataI dataObj)  {
                // Failure and error both pass null, which makes sliderRender use the default
                // images.
                sliderRender(slider, null);
            }

            @Override
            public void onError()  {
                sliderRender(slider, null);
            }

        });
    }

    /**
     * Link URLs are used only when the table has rows; the default images carry none.
     */
    public static void sliderRender(UISlider slider, utilTable table) {
        String[] adurl = null;
        String[] imga = null;
        // A null table or one with no rows falls back to the four default image paths.
        if (table == null || table.getRow() <= 0) {
            imga = sliderDefault();
        }
        else {
            imga = table.getValuea("url", true);
            adurl = table.getValuea("linkurl", true);
        }

        // Every path, default or fetched, is turned into a full URL through AppCommon.url with an
        // empty mode.
        imga = sliderFilter(imga);

        // The two-argument slider loader is used only when at least one link URL exists.
        if (adurl != null && adurl.length > 0) {
            slider.loader(imga, adurl);
        }
        else {
            slider.loader(imga);
        }
    }

    public static String[] sliderDefault() {
        return new String[] {"/images/slider/1.png", "/images/slider/2.png", "/images/slider/3.png", "/images/slider/4.png"};
    }

    public static String[] sliderFilter(String[] imga) {
        // Output has the same length and order as the input, one resolved URL per path.
        String[] result = new String[imga.length];

        AppCommon.logi("sliderFilter", imga.length);

        for(int i=0; i<imga.length; i++) {
            result[i]=AppCommon.url("", imga[i]);
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ◆◆◆                         UNIVERSAL ImageLoader
    ////////////////////////////////////////////////////////////////////////////////

    static Boolean isLoadCacheInMemory = true;
    /**
     * Static and shared by every loader call in the process; setLoadType changes them for all
     * later loads.
     */
    static Boolean isLoadCacheOnDisc = false;

    public static void setLoadType(Boolean isLoadMemory, Boolean isLoadOnDisc){
        isLoadCacheInMemory = isLoadMemory;
        isLoadCacheOnDisc = isLoadOnDisc;
    }

    public static void  loader(ImageView iView, String url, String mode, Context context) {
        // Placeholder ids stay 0 for any mode other than "avatar".
        int img_default = 0, img_loading = 0;
        // A switch on a String throws NullPointerException when mode is null, so callers must pass
        // a mode.
        switch (mode) {
            case "avatar":
                img_default = R.drawable.ua_avatar;
                img_loading = R.drawable.ua_avatar_loading;
                break;
            default:
                break;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The shared loader is initialised with a default configuration from the given context on
        // every call.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(img_loading)
                .showImageOnFail(img_default)
                .cacheInMemory(isLoadCacheInMemory)
                .cacheOnDisc(isLoadCacheOnDisc)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // The URL is resolved with the same mode that picked the placeholders.
        String url_real = AppCommon.url(mode, url);
        AppCommon.logi("AppAssistImage.loader", url_real);
        imageLoader.displayImage(url_real, iView, options);
    }

    //displayer
    public static void loaderCustom(ImageView iView, String url, final String fileName, String mode, Context context) {
        // Captured by the displayer, which writes each decoded bitmap into this cache folder.
        final AppCacheBitmap bcCache = new AppCacheBitmap(context);

        int img_default = 0, img_loading = 0;
        switch (mode) {
            case "avatar":
                img_default = R.drawable.ua_avatar;
                img_loading = R.drawable.ua_avatar_loading;
                break;
            case "default":
                // Unlike loader, this method also knows a "default" mode, where one drawable
                // serves for both loading and failure.
                img_default = R.drawable.ua_avatar_default;
                img_loading = R.drawable.ua_avatar_default;
                break;
            default:
                break;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(img_loading)
                .showImageOnFail(img_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(isLoadCacheInMemory)
                .cacheOnDisc(isLoadCacheOnDisc)
                .displayer(new BitmapDisplayer() {
                    @Override
                    public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
                        // The custom displayer sets the bitmap itself and then saves a copy under
                        // fileName, replacing any older file, so that loader_sdcard can later read
                        // it from disk.
                        imageView.setImageBitmap(bitmap);

                        File f = new File(bcCache.toSureFolderExist(), fileName);
                        if (f.exists()) {
                            f.delete();
                        }
                        try {
                            FileOutputStream out = new FileOutputStream(f);
                            // PNG is lossless, so Android ignores the quality value 90 for this
                            // format.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                            out.flush();
                            out.close();
                        }
                        catch (FileNotFoundException e) {
                            // Write failures are only printed; the image is still displayed and
                            // returned.
                            e.printStackTrace();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }

                        return bitmap;
                    }}
                ).build();

        String url_real = AppCommon.url(mode, url);
        AppCommon.logi("AppAssistImage.loader", url_real);
        imageLoader.displayImage(url_real, iView, options);

        // Runs right after the display is scheduled and puts the shared flags back to memory on
        // and disc off, so any earlier setLoadType applies to this one load only.
        setLoadType(true, false);
    }

    /**
     * Note the argument order: height comes before width here and is passed on as reqWidth,
     * reqHeight.
     */
    public static void loader_sdcard(ImageView iView, String url, final String fileName, String mode, Context context, int height, int width) {
        AppCacheBitmap bcCache = new AppCacheBitmap(context);
        Uri uri = Uri.parse("file://"+bcCache.toSureFolderExist()+fileName);
        try {
            Bitmap bitmap = getBitMapByUri(context, uri, width, height);
            // A cached file that does not decode is loaded again from the network, as a missing one.
            if (bitmap != null) iView.setImageBitmap(bitmap);
            else loaderCustom(iView, url, fileName, mode, context);
        } catch (FileNotFoundException e) {
            // openInputStream throws when the cached file does not exist, so the image is loaded
            // from the network and saved by loaderCustom.
            loaderCustom(iView, url, fileName, mode, context);
        }
    }

    /**
     * Builds the same file URI that loader_sdcard reads, without checking that the file exists.
     */
    public static Uri getBitmapUri(String fileName, Context context) {
        AppCacheBitmap bcCache = new AppCacheBitmap(context);
        return Uri.parse("file://"+bcCache.toSureFolderExist()+fileName);
    }

    /**
     * Returns null when the cached file is missing or cannot be decoded.
     */
    public static Bitmap getBitmap_sdcard(String fileName, Context context, int height, int width) {
        Bitmap bitmap = null;
        AppCacheBitmap bcCache = new AppCacheBitmap(context);
        Uri uri = Uri.parse("file://"+bcCache.toSureFolderExist()+fileName);
        try {
            bitmap = getBitMapByUri(context, uri, width, height);

        } catch (FileNotFoundException e) {

        }
        return bitmap;
    }

    //按照指定的参数获取小图
    public static Bitmap getBitMapByUri(Context context, Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
        //options注意：只能是局部的 如果是全局的 则该options会继承上次的内容 即按上一次参数缩放的结果
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image bounds into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        // The first decode uses up the stream, so it is closed and reopened for the real decode.
        closeStream(in);
        int inSample = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSample;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        closeStream(in);
        return bitmap;
    }

    static void closeStream(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest power of two that keeps both sides at or above the request. For example,
     * a 4000x3000 image asked for at 400x300 has halves of 2000 and 1500; the size passes 2 and 4,
     * reaches 8, and stops because 1500/8 = 187 < 300, so the decoded image is 500x375. An image
     * no larger than requested returns 1.
     */
    public static  int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
