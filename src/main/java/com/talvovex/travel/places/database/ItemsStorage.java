package com.talvovex.travel.places.database;

import android.content.Context;
import android.util.Log;

import com.talvovex.travel.places.TravelPlacesApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage engine for data storage.
 */
public class ItemsStorage {

    /**
     * Store data into file.
     *
     * @param <T>      type of place.
     * @param places   list of places.
     * @param fileName name of file.
     */
    public static <T> void save(List<T> places, String fileName) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        Context context = TravelPlacesApplication.getAppContext();
        try {
            // MODE_PRIVATE overwrites any existing file, so each save replaces the whole list.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            // The element count is written first, and load reads exactly this many objects. Every
            // element must be Serializable, or writing stops part-way.
            oos.writeInt(places.size());
            for (T place : places) {
                oos.writeObject(place); // write places
            }
        } catch (Exception e) {
            // Errors are only logged. A partial file may remain, and load then returns the
            // elements read before the failure.
            Log.e("ItemsStorage", "failed to save items");
            e.printStackTrace();
        } finally {
            try {
                // Closing oos also closes fos. The second close is harmless.
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                Log.e("ItemsStorage", "failed to save items");
                e.printStackTrace();
            }
        }
    }

    /**
     * Load places from file.
     *
     * @param <T>      type of place.
     * @param fileName name of file.
     * @return the list of items.
     */
    public static <T> List<T> load(String fileName) {

        // Never returns null: a missing or unreadable file yields an empty or partial list.
        List<T> items = new ArrayList<T>();
        Context context = TravelPlacesApplication.getAppContext();
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            int size = ois.readInt();
            for (int i = 0; i < size; i++) {
                // Unchecked cast. A wrong type surfaces only where the caller uses the element.
                T item = (T) (ois.readObject());
                items.add(item);
            }
        } catch (FileNotFoundException e) {
            Log.e("ItemsStorage", "no file found");
        } catch (Exception e) {
            Log.e("ItemsStorage", "failed to load items");
            e.printStackTrace();
        } finally {
            // Closing the file is enough: the object stream holds nothing else to release.
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                Log.e("ItemsStorage", "failed to close items");
            }
        }

        return items;
    }

    /**
     * Clear file.
     *
     * @param fileName the name of file.
     */
    public static <T> void clear(String fileName) {
        List<T> emptyList = new ArrayList<T>();
        // Clearing writes a file holding a zero count rather than deleting it.
        save(emptyList, fileName);
    }

}
