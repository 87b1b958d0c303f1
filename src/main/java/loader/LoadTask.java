package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.maplibre.android.maps.MapLibreMap;

/**
 * Loads the image of each entry (key to LoadItem) in the background, then, on the main thread, adds
 * each to the map under its key and calls back.
 */
public class LoadTask extends AsyncTask<Map.Entry, Void, Map<String, Bitmap>> {
    public interface Callback {
        void onComplete();
    }

    private final Context context;
    private final MapLibreMap map;
    private final Callback callback;

    public LoadTask(Context context, MapLibreMap map, Callback callback) {
        this.context = context;
        this.map = map;
        this.callback = callback;
    }

    @Override
    protected Map<String, Bitmap> doInBackground(Map.Entry... entries) {
        Map<String, Bitmap> images = new HashMap<>();
        for (Map.Entry entry : entries) {
            images.put((String) entry.getKey(), load((LoadItem) entry.getValue()));
        }
        return images;
    }

    @Override
    protected void onPostExecute(Map<String, Bitmap> images) {
        for (Map.Entry<String, Bitmap> image : images.entrySet()) {
            map.addImage(image.getKey(), image.getValue());
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    // Draws the app's drawable named by the item's id into a bitmap of its size times the scale.
    private Bitmap load(LoadItem item) {
        int resId = context.getResources().getIdentifier(item.getId(), "drawable", context.getPackageName());
        Drawable drawable = context.getDrawable(resId);
        int width = (int) Math.round(drawable.getIntrinsicWidth() * item.getScale());
        int height = (int) Math.round(drawable.getIntrinsicHeight() * item.getScale());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
