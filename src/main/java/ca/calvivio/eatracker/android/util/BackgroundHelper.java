/*
 * Applies the user's chosen background, stored in the BACKGROUND preferences as a type string plus
 * a data value, either to a whole view or as a small preview in an ImageView. Each public setter
 * reads the type and branches on it. Stock images come from a resource id and gallery images from
 * a file path. Motivation images are fetched over HTTP on an AsyncTask and applied in its
 * onPostExecute. An unset or unknown type falls back to bg_img_01. Resource previews go through
 * decodeSampledBitmapFromResource, which calls calculateInSampleSize between its two decoding
 * passes.
 */
package ca.calvivio.eatracker.android.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import ca.calvivio.eatracker.android.R;

import java.io.InputStream;
import java.net.URL;

public class BackgroundHelper {
    private static final String MOTIVATION_URL = "http://uat.nutrition-app.example/my_profile/get_image.aspx?ID=";

    /**
     * Must run on the UI thread, since every branch except the motivation one touches the view
     * directly. An unset type reads as the empty string, matches no constant and lands in the
     * default image.
     */
    public static void SetBackground(Activity activity, View v){
        SharedPreferences settings = activity.getSharedPreferences(SharedPreferencesData.BACKGROUND, 0);

        if (settings.getString(SharedPreferencesData.BACKGROUND_TYPE, "").equals(SharedPreferencesData.BACKGROUND_TYPE_STOCK)) {
            v.setBackgroundResource(settings.getInt(SharedPreferencesData.BACKGROUND_DATA, 0));
        }else if (settings.getString(SharedPreferencesData.BACKGROUND_TYPE, "").equals(SharedPreferencesData.BACKGROUND_TYPE_MOTIVATION)){
            // The download runs off the UI thread and the view changes only when onPostExecute
            // fires, so the previous background stays visible meanwhile.
            DownloadBackground savedTask = new DownloadBackground(activity, v);
            savedTask.execute(settings.getString(SharedPreferencesData.BACKGROUND_DATA, ""));
        }else if (settings.getString(SharedPreferencesData.BACKGROUND_TYPE, "").equals(SharedPreferencesData.BACKGROUND_TYPE_GALLERY)) {
            // The gallery file is decoded at full size on the calling thread.
            v.setBackground(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeFile(settings.getString(SharedPreferencesData.BACKGROUND_DATA, ""))));
        }else if (settings.getString(SharedPreferencesData.BACKGROUND_TYPE, "").equals(SharedPreferencesData.BACKGROUND_TYPE_NONE)) {
            v.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        }else{
            v.setBackgroundResource(R.drawable.bg_img_01);
        }
    }

    /**
     * Mirrors SetBackground, but resource images are downsampled toward 100x100, and the none type
     * shows bg_img_none rather than plain white.
     */
    public static void SetBackgroundThumbnail(Activity activity, ImageView v){
        SharedPreferences settings = activity.getSharedPreferences(SharedPreferencesData.BACKGROUND, 0);

        if (settings.getString(SharedPreferencesData.BACKGROUND_TYPE, "").equals(SharedPreferencesData.BACKGROUND_TYPE_STOCK)) {
            v.setImageBitmap(decodeSampledBitmapFromResource(activity.getResources(), settings.getInt(SharedPreferencesData.BACKGROUND_DATA, 0), 100, 100));
        } else if (settings.getString(SharedPreferencesData.BACKGROUND_TYPE, "").equals(SharedPreferencesData.BACKGROUND_TYPE_MOTIVATION)) {
            DownloadBackgroundThumbnail savedTask = new DownloadBackgroundThumbnail(v);
            savedTask.execute(settings.getString(SharedPreferencesData.BACKGROUND_DATA, ""));
        }else if (settings.getString(SharedPreferencesData.BACKGROUND_TYPE, "").equals(SharedPreferencesData.BACKGROUND_TYPE_GALLERY)) {
            v.setImageBitmap(BitmapFactory.decodeFile(settings.getString(SharedPreferencesData.BACKGROUND_DATA, "")));
        }else if (settings.getString(SharedPreferencesData.BACKGROUND_TYPE, "").equals(SharedPreferencesData.BACKGROUND_TYPE_NONE)) {
            v.setImageBitmap(decodeSampledBitmapFromResource(activity.getResources(), R.drawable.bg_img_none, 100, 100));
        }else{
            v.setImageBitmap(decodeSampledBitmapFromResource(activity.getResources(), R.drawable.bg_img_01, 100, 100));
        }
    }

    /**
     * The base comes from the system property eatracker.motivation_url or else MOTIVATION_URL, and
     * it ends in an ID query parameter, so an id of 42 is simply appended as 42.
     */
    public static String GetMotivationURL(int userMotivationID){
        return System.getProperty("eatracker.motivation_url", MOTIVATION_URL) + userMotivationID;
    }

    /**
     * The activity is kept only to reach its Resources when wrapping the downloaded bitmap.
     */
    private static class DownloadBackground extends AsyncTask<String, Void, BitmapDrawable> {
        View root;
        Activity activity;

        public DownloadBackground(Activity a, View v){
            activity = a;
            root = v;
        }

        @Override
        protected BitmapDrawable doInBackground(String... args) {
            BitmapDrawable result = null;
            try {
                InputStream in = new URL(args[0]).openStream();
                Bitmap b = BitmapFactory.decodeStream(in);
                in.close();
                result = new BitmapDrawable(activity.getResources(), b);
            }catch(Exception e){
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // Runs on the UI thread; a null result from a failed download sets a null background,
            // which removes the current one.
            root.setBackground(result);
        }
    }

    private static class DownloadBackgroundThumbnail extends AsyncTask<String, Void, Bitmap> {
        ImageView root;

        public DownloadBackgroundThumbnail(ImageView v){
            root = v;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap result = null;
            try {
                InputStream in = new URL(args[0]).openStream();
                result = BitmapFactory.decodeStream(in);
                in.close();
            }catch(Exception e){
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download passes null here, which clears the image.
            root.setImageBitmap(result);
        }
    }

    /**
     * Picks the largest power of two that keeps both halved dimensions above the request, so
     * options must already hold outWidth and outHeight from a bounds-only decode. For a 1200x2000
     * image and a 100x100 request, the halves are 600 and 1000 and the size goes 1, 2, 4, 8. At 8,
     * 600/8 = 75 fails the check, so 8 is returned and the decode is 150x250.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the request on both sides keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only measures: it fills outWidth and outHeight without allocating pixels,
        // which calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Bounds-only mode must be switched off, or the second pass would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
