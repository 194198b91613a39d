/*
 * Keeps pending request parameter maps in a list and mirrors it to a private app file with Java
 * serialization, so queued events survive restarts. One shared instance loads the file when it is
 * built, and each add, remove or set rewrites the whole file. Read and write errors are swallowed:
 * an unreadable file gives an empty list, and a failed write leaves the file behind the list.
 */
package com.norbetia.yupiplay.api;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class EventPool {

	private static EventPool instance = null;
	private ArrayList<HashMap<String, String>> events; 
	private Context ctx;
	private String fileName = "event_queue_a";

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static EventPool getInstance(Context context) {
		if (instance == null) {
			instance = new EventPool(context);
		}
		return instance;
	}

	private EventPool(Context context) {
		ctx = context;
		if (events == null) {
			load();
		}
		if (events.size() == 0) {
			events = new ArrayList<HashMap<String, String>>();
		}
	}

	public void addEvent(HashMap<String, String> event) {
		events.add(event);
		save();
	}

	public void removeEvent(HashMap<String, String> event) {
		// Removes the first map with equal contents, not only the same object; with no match the
		// list is unchanged but still saved.
		events.remove(event);
		save();
	}

	public ArrayList<HashMap<String, String>> getEvents() {
		return events;
	}

	private void save() {
		try {
			FileOutputStream f = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream o = new ObjectOutputStream(f);
			o.writeObject(events);
			o.close();
			f.close();
		} catch (Exception e) {

		}
	}

	@SuppressWarnings("unchecked")
	private void load() {
		try {
			FileInputStream f = ctx.openFileInput(fileName);
			ObjectInputStream o = new ObjectInputStream(f);
			events = (ArrayList<HashMap<String, String>>) o.readObject();
			o.close();
			f.close();
		} catch (Exception e) {
			// A missing file on first run also lands here, so the pool starts empty.
			events = new ArrayList<HashMap<String, String>>();
		}
	}

	public void setEvent(int index, HashMap<String, String> event) {
		this.events.set(index, event);
		save();
	}

    public void savePool() {
        save();
    }

	/**
	 * Writes the given list to the file without touching the in-memory list, so the next add,
	 * remove or set overwrites it with the memory contents.
	 */
	public void saveErrorEvents(ArrayList<HashMap<String, String>> errorEvents) {
		try {
			FileOutputStream f = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream o = new ObjectOutputStream(f);
			o.writeObject(errorEvents);
			o.close();
			f.close();
		} catch (Exception e) {

		}
	}

	public void saveDummyEvents(ArrayList<HashMap<String, String>> dummy) {
		try {
			this.events = dummy;
			FileOutputStream f = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream o = new ObjectOutputStream(f);
			o.writeObject(dummy);
			o.close();
			f.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Empties the pool and deletes its file.
	 */
	public void clearEvents() {
		events.clear();
		ctx.deleteFile(fileName);
	}

}
