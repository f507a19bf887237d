/*
 * Contract to save a list of objects under a file name and load it back.
 */
package com.talvovex.travel.places.database;

import java.util.List;

public interface IObjectsStore {

	public abstract void save(List<Object> places, String fileName);

	public abstract List<Object> load(String fileName);

}
