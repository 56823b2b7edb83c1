/*
 * Parses storage mount entries from the first vold.fstab that exists and keeps them in file order.
 * The singleton reads the file once, in its constructor; getInternalInfo and getExternalInfo then
 * return the first and second entries, or null when fewer were found.
 */
package com.dorvafen.sdcard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage volumes from the device's vold.fstab "dev_mount <label> <mount_point> ..." lines. The
 * first entry is the internal storage and the second the external one; devices without the file
 * have neither.
 */
public class DevMountInfo {
	/**
	 * Tried in this order; only the first file that exists is read.
	 */
	private static final String[] FSTAB_PATHS = { "/system/etc/vold.fstab", "/etc/vold.fstab" };
	private static DevMountInfo instance;

	private final List<DevInfo> devices = new ArrayList<DevInfo>();

	private DevMountInfo() {
		for (String path : FSTAB_PATHS) {
			if (new File(path).exists()) {
				read(path);
				break;
			}
		}
	}

	public static DevMountInfo getInstance() {
		if (instance == null) {
			instance = new DevMountInfo();
		}
		return instance;
	}

	public DevInfo getInternalInfo() {
		return devices.size() > 0 ? devices.get(0) : null;
	}

	public DevInfo getExternalInfo() {
		return devices.size() > 1 ? devices.get(1) : null;
	}

	private void read(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null) {
				// For a line such as "dev_mount sdcard /mnt/sdcard auto" the label is parts[1] =
				// sdcard and the path parts[2] = /mnt/sdcard; shorter lines and lines with another
				// first word are skipped.
				String[] parts = line.trim().split("\\s+");
				if (parts.length >= 3 && parts[0].equals("dev_mount")) {
					devices.add(new DevInfo(parts[1], parts[2]));
				}
			}
		} catch (IOException e) {
			// Entries parsed before the error stay in the list.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static class DevInfo {
		private final String label;
		private final String path;

		public DevInfo(String label, String path) {
			this.label = label;
			this.path = path;
		}

		public String getLabel() {
			return label;
		}

		public String getPath() {
			return path;
		}
	}
}
