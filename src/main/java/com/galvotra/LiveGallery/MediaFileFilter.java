/*
 * File filter passing names that end, case-insensitively, in one of the listed extensions; the
 * check is a plain suffix match with no dot required.
 */
package com.galvotra.LiveGallery;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the most common image file extensions
 */
public final class MediaFileFilter implements FileFilter {
	private final String[] extensions = new String[] {"jpg", "png", "gif", "jpeg" };

	@Override
	public final boolean accept(File file) {
		for (String extension : extensions) {
			if (file.getName().toLowerCase().endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}
