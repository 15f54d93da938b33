/*
 * One album folder: its name, image items, and a selected count starting at zero.
 */
package com.cyrotec.xiangceutil;

import java.util.List;

public class AlbumFolder {
	public String folderName;
	public int selectedCount = 0;
	public List<ImageItem> images;
	
}
