/*
 * Holds a folder listing's data: the folder's id and name, its subfolders, the items as an array
 * and named groups of items, plus the filter fields it inherits. getAllItems builds a new list
 * from the array on every call and sorts it by the sortBy and ascending values set at that moment,
 * so those setters must run first to change the order, and the stored array itself is never
 * reordered.
 */
package com.obvivio.activeportal.forms;

import com.obvivio.schemas.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The items of a folder (or of a search) and their categories, with the sort that the page asks
 * for: sortBy "name" (the default), "type", "version" or "date", ascending unless ascending=false.
 */
public class FileListActionForm extends GeneralFilterActionForm {

	private static final long serialVersionUID = 1L;

	private String folderId;
	private String folderName;
	private List folders;
	private File[] allItems;
	/**
	 * Created once and never replaced; addCategory fills it, and a repeated name replaces the
	 * earlier files. getCategories returns this same map, not a copy.
	 */
	private final Map<String, Vector> categories = new HashMap<String, Vector>();
	private boolean showLatestQueries;
	private String sortBy = "name";
	private boolean ascending = true;

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setFolders(List folders) {
		this.folders = folders;
	}

	public void setAllItems(File[] allItems) {
		this.allItems = allItems;
	}

	/** The items in the asked order. */
	public List<File> getAllItems() {
		// A null array gives an empty list. Copying into a new list keeps the sort from reordering
		// the stored array.
		List<File> items = allItems == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(allItems));
		Comparator<File> order = new Comparator<File>() {
			public int compare(File a, File b) {
				int c = 0;
				if ("type".equalsIgnoreCase(sortBy)) {
					c = String.valueOf(a.getFileType()).compareToIgnoreCase(String.valueOf(b.getFileType()));
				} else if ("version".equalsIgnoreCase(sortBy)) {
					// A missing version counts as 0, so with versions null and 3 the null one
					// sorts first when ascending.
					c = Long.compare(a.getVersion() == null ? 0 : a.getVersion().longValue(), b.getVersion() == null ? 0 : b.getVersion().longValue());
				} else if ("date".equalsIgnoreCase(sortBy) && a.getTimeStamp() != null && b.getTimeStamp() != null) {
					// Reached only when sortBy is date and both timestamps are present. A pair
					// with a missing one leaves c at 0 and is ordered by name alone.
					c = a.getTimeStamp().compareTo(b.getTimeStamp());
				}
				return c != 0 ? c : String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
			}
		};
		// Reversing flips the name tie-break too: items 2/"a", 1/"c" and 2/"b" sorted descending
		// by version come out as 2/"b", 2/"a", 1/"c". Collections.sort is stable, so items that
		// compare equal keep their array order.
		Collections.sort(items, ascending ? order : Collections.reverseOrder(order));
		return items;
	}

	public void addCategory(String name, Vector files) {
		categories.put(name, files);
	}

	public Map<String, Vector> getCategories() {
		return categories;
	}

	public boolean isShowLatestQueries() {
		return showLatestQueries;
	}

	public void setShowLatestQueries(boolean showLatestQueries) {
		this.showLatestQueries = showLatestQueries;
	}

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}
}
