/*
 * Static device helpers for the Unity side. They choose a storage path by comparing the total
 * capacity StatFs reports for each candidate, report free and total space, the device model and
 * the web user agent, access the clipboard, and read the battery percentage. Size probes return 0
 * for null or unreadable paths, so such candidates lose every comparison. Clipboard reads reach
 * Unity by message, not by return value.
 */
package com.dorvafen.sdcard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.webkit.WebSettings;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class MFAssetsHelp {
	/**
	 * Rewritten on each call of the no-argument getSDCardName; true only when primary external
	 * storage reports MEDIA_MOUNTED.
	 */
	private static boolean isSDMounted = false;

	/**
	 * Returns the DevMountInfo external entry's path, or null when there is no instance or no
	 * external entry; the getInternalInfo result is discarded.
	 */
	public static String getExternalStorageDir() {
		String dir = null;
		DevMountInfo dmi = DevMountInfo.getInstance();
		if (dmi != null) {
			dmi.getInternalInfo();
			DevMountInfo.DevInfo di = dmi.getExternalInfo();
			if (di != null) {
				dir = di.getPath();
			}
		}

		return dir;
	}

	public static String getSDCardName() {
		isSDMounted = false;
		String strSDCardName = null;
		String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			// 有SD卡
			// 硬件系统支持
			isSDMounted = true;
		}

		// 内置SD卡名字
		String storage0 = System.getenv("EXTERNAL_STORAGE");
		// 可插拔SD卡名字
		String storage1 = System.getenv("SECONDARY_STORAGE");
		// The three candidates are the two environment values, either of which may be null, and
		// the DevMountInfo path; each is sized by total capacity.
		String extDir = getExternalStorageDir();
		long tm0 = getDirTotalMemory(storage0);
		long tm1 = getDirTotalMemory(storage1);
		long tm2 = getDirTotalMemory(extDir);
		// Picks the largest total with strict comparisons, so ties go to the earlier candidate:
		// tm0=32 GB, tm1=64 GB, tm2=64 GB gives storage1, and all three at 0 gives storage0, which
		// may be null.
		if (tm1 > tm0) {
			if (tm2 > tm1) {
				strSDCardName = extDir;
			} else {
				strSDCardName = storage1;
			}
		} else {
			if (tm2 > tm0) {
				strSDCardName = extDir;
			} else {
				strSDCardName = storage0;
			}
		}

		return strSDCardName;
	}

	/**
	 * Prefers the app-specific external files directory with the largest capacity and falls back
	 * to the environment-based overload when the array is null or empty or no entry sizes above 0.
	 */
	public static String getSDCardName(Context context) {
		String strSDCardName = null;
		File[] files = getExternalFilesDirs(context, "");
		if ((files != null) && files.length > 0) {
			String path = null;
			long mLastTotalMem = 0, mTotalMemory = 0;
			int idx = -1;
			for (int i = 0; i < files.length; i++) {
				// From KitKat on, the array can hold null for a volume that is not available.
				if (files[i] == null) {
					continue;
				}

				path = files[i].getPath();
				mTotalMemory = getDirTotalMemory(path);
				// Strict greater-than keeps the first of equal sizes; idx stays -1 if every entry
				// is null or sizes to 0.
				if (mTotalMemory > mLastTotalMem) {
					mLastTotalMem = mTotalMemory;
					idx = i;
				}
			}
			if (idx != -1) {
				strSDCardName = files[idx].getPath();
			} else {
				strSDCardName = getSDCardName();
			}
		} else {
			strSDCardName = getSDCardName();
		}

		return strSDCardName;
	}

	/**
	 * Before KitKat this returns one entry: getExternalFilesDir, or when that is null or the SDK
	 * is below Froyo, Android/data/<package>/files/<type> under the external storage root.
	 */
	private static File[] getExternalFilesDirs(Context context, String type) {
		File[] dirs;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			dirs = context.getExternalFilesDirs(type);
		} else {
			File dir = null;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				dir = context.getExternalFilesDir(type);
			}
			if (dir == null) {
				dir = buildPath(Environment.getExternalStorageDirectory(), new String[] { "Android", "data",
						context.getPackageName(), "files", type });
			}
			dirs = new File[] { dir };
		}

		return dirs;
	}

	/**
	 * Appends each non-null segment; a null base starts the path from the first segment.
	 */
	private static File buildPath(File base, String[] segments) {
		File cur = base;
		for (String segment : segments) {
			if (cur == null) {
				cur = new File(segment);
			} else if (segment != null) {
				cur = new File(cur, segment);
			}
		}

		return cur;
	}

	/**
	 * Available blocks times block size, using the long getters from KitKat on; 0 for a null path
	 * or any StatFs error.
	 */
	public static long getDirFreeMemory(String path) {
		long size = 0;
		try {
			if (path != null) {
				StatFs statfs = new StatFs(path);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					long blockSize = statfs.getBlockSizeLong();

					long availableBlocks = statfs.getAvailableBlocksLong();
					size = availableBlocks * blockSize;
				} else {
					long blockSize = statfs.getBlockSize();

					long availableBlocks = statfs.getAvailableBlocks();
					size = availableBlocks * blockSize;
				}
			}
		} catch (Exception e) {
		}

		return size;
	}

	/**
	 * Total block count times block size, e.g. 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
	 */
	public static long getDirTotalMemory(String path) {
		long size = 0;
		try {
			if (path != null) {
				StatFs statfs = new StatFs(path);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					long blockSize = statfs.getBlockSizeLong();
					long blockCount = statfs.getBlockCountLong();
					size = blockCount * blockSize;
				} else {
					long blockSize = statfs.getBlockSize();
					long blockCount = statfs.getBlockCount();
					size = blockCount * blockSize;
				}
			}
		} catch (Exception e) {
		}

		return size;
	}

	public static String getProductModel() {
		return Build.MODEL;
	}

	/**
	 * Throwable is caught, so errors as well as exceptions fall back to the http.agent property,
	 * which can itself be null.
	 */
	public static String getUserAgent(Activity ctx) {
		String ua = null;
		try {
			ua = WebSettings.getDefaultUserAgent(ctx);
		} catch (Throwable e) {
			ua = "DefaultUserAgent";
			try {
				ua = System.getProperty("http.agent");
			} catch (Exception ex) {
			}
			Log.e("UnityPlugin", "getUserAgent had some problem in there.");
			e.printStackTrace();
		}

		return ua;
	}

	/**
	 * The text goes to the Unity object SDKCallBack, method OnPasteboardCB; an empty clipboard
	 * sends an empty string.
	 */
	public static void getPasteboard(final Activity ctx) {
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String resultString = "";
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard.hasPrimaryClip()) {
						// 获取系统剪贴板内容
						ClipData clipData = clipboard.getPrimaryClip();

						int count = clipData.getItemCount();
						// Items are coerced to text and joined with no separator.
						for (int i = 0; i < count; i++) {
							ClipData.Item item = clipData.getItemAt(i);
							CharSequence str = item.coerceToText(ctx);
							resultString += str;
						}
					}
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ctx
							.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard.hasText()) {
						resultString = clipboard.getText().toString();
					}
				}

				Log.i("UnityPlugin", resultString);
				UnityPlayer.UnitySendMessage("SDKCallBack", "OnPasteboardCB", resultString);
			};
		});
	}

	public static void setPasteboard(Context ctx, String content) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) ctx
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("simple text", content);
			cmb.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ctx
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
		}
	}

	/**
	 * Registering a null receiver returns the sticky battery broadcast; integer division rounds
	 * down, e.g. level 7 of scale 8 gives 700/8 = 87.
	 */
	public static int getBatteryLeftQuantity(Context ctx) {
		Intent batteryInfoIntent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return level * 100 / scale;
	}
}
