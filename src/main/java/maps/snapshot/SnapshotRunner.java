/*
 * Reads snapshot settings from a React Native map and starts loading them with LoadTask. listKeys
 * returns the map's keys, getOptions turns the nested map under one key into SnapshotOptions, and
 * run turns enabled options into a single id-to-LoadItem entry for a new LoadTask on the map view.
 * Disabled options complete the callback at once.
 */
package maps.snapshot;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import loader.LoadItem;
import loader.LoadTask;

import org.maplibre.android.maps.MapLibreMap;

public class SnapshotRunner
{
	private ReadableMap getKeys;
	private Context context;
	private MapLibreMap mapView;
	
	public SnapshotRunner(Context context, ReadableMap getKeys, MapLibreMap mapView) {
		this.context = context;
		this.getKeys = getKeys;
		this.mapView = mapView;
	}
	
	public void run(SnapshotOptions snapshotOptions, LoadTask.Callback callback) {
		// Nothing to load: report completion right away
		if (!snapshotOptions.isEnabled()) {
			// The callback may be null; a disabled snapshot then does nothing at all.
			if (callback != null) {
				callback.onComplete();
			}
			return;
		}

		String id = snapshotOptions.getId();
		// The one entry is wrapped in an array, the form execute takes here.
		Map.Entry[] entries = {new AbstractMap.SimpleEntry<>(id, createEntry(snapshotOptions))};

		new LoadTask(context, mapView, callback).execute(entries);
	}
	
	public List listKeys()
	{
		if (getKeys == null) {
			// With no map, the result is an empty list rather than null.
			return new ArrayList<>();
		}

		ReadableMapKeySetIterator keyIterator = getKeys.keySetIterator();
		List<String> keys = new ArrayList<String>();
		while (keyIterator.hasNextKey()) {
			keys.add(keyIterator.nextKey());
		}

		return keys;
	}
	
	public SnapshotOptions getOptions(String key) {
		ReadableMap options = getKeys.getMap(key);
		// A null nested map gives null instead of options.
		if (options == null) {
			return null;
		}
		
		return new SnapshotOptions(options);
	}

	public LoadItem createEntry(SnapshotOptions opt) {
		return new LoadItem(opt.getId(), opt.getScale());
	}
}
