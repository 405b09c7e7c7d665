/*
 * Shared static helpers for a file-browsing and media app. They classify entries by extension,
 * size files and folders, format sizes, times and names, and convert playlists and storage roots
 * into ILEntry objects. A secure-folder group locates the secure folder under the USB mount path
 * from ILFileServiceMgr, finds an encrypted file by its 4-byte signature and reads its ILCHeader
 * to check passwords. The file cipher methods derive an AES key from the password with getAESKey
 * and stream data in 1 MiB chunks. The header variants write the plain header before the
 * ciphertext, and their decrypt partners skip that many bytes before decrypting, so each encrypt
 * method must be paired with its matching decrypt method.
 */
package com.belvelix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.MimeTypeMap;

import com.belvelix.asyntask.ILAsyncTaskMgr;
import com.belvelix.dao.ILPlayListInfo;
import com.belvelix.dao.ILPlayListInfoDAO;
import com.belvelix.dao.ILPlayListSongs;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFileType;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILCipherException;
import com.belvelix.ijson.Gson;
import com.belvelix.ijson.JsonSyntaxException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.worker.ILCacheAlbumImageWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ILUtil {

	/**
	 * Lowercase digit table indexed by nibble value in bytesToHexString.
	 */
	private final static String HEX_LOOKUP = "0123456789abcdef";

	private static final String TAG = "ILUtil";

	/**
	 * Gates the error logging in convertGenreString and rsaEncrypt.
	 */
	public static final boolean DEBUG = true;
	public static final String HTTP_SCHEMA = "http://";
	public static final String FILE_SCHEMA = "file://";
	/**
	 * Path prefix that every secure-folder check compares against, and the suffix appended to the
	 * USB mount path to locate the secure folder on disk.
	 */
	public static final String SECURE_FOLDER_NAME = "/securefolder";
	/**
	 * These storage-relative paths are built when the class is first loaded, so
	 * ILApplication.getPkgName() must already return a value by then.
	 */
	public static final String SDCARD_ALBUM_PATH = "/Android/data/"
			+ ILApplication.getPkgName() + "/files/.imalbm";
	public static final String SDCARD_THUMBNAIL_PATH = "/Android/data/"
			+ ILApplication.getPkgName() + "/files/.thumbnail";
	public static final String SDCARD_METADB_PATH = "/Android/data/"
			+ ILApplication.getPkgName() + "/files/.immeta";
	public static final String SDCARD_METADB_FILE = "/Android/data/"
			+ ILApplication.getPkgName() + "/files/.immeta/metaData.db";
	/**
	 * Mutable and public, so any caller can change it for every later reader.
	 */
	public static String mSharePath = "/Android/BelvelixLink/";
	public static boolean BACKENABLE = false;
	/**
	 * Fixed identifiers; they are only declared here and are not used by the code in this class.
	 */
	public static final String UUID_ALBUM = "acb0c59b-1ff9-4426-9fb0-0a3d5f7af9c9";
	public static final String UUID_ARTIST = "eac53baf-c3a4-457b-bea3-c5eea6ee7f00";
	public static final String UUID_GENRE = "19c4a78c-cdcd-4cca-8cf2-c889ad020887";

	/**
	 * Characters that urlEncode leaves unescaped; because '%' is included, existing percent
	 * escapes pass through unchanged instead of being encoded twice.
	 */
	public static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	/**
	 * 32768 bytes, the chunk size the progress helpers assume when counting blocks.
	 */
	public static final int BLOCK_SIZE = 32 * 1024;

	// ============================= Genre 分類 =============================

	public static class Genre {
		/**
		 * Filled by Gson from the "items" array of genreJsonString; list position equals the
		 * numeric genre id.
		 */
		List<String> items;
	}

	private static final String genreJsonString = "{items:[\"Blues\",\"Classic Rock\",\"Country\",\"Dance\",\"Disco\",\"Funk\",\"Grunge\",\"Hip-Hop\",\"Jazz\",\"Metal\",\"New Age\",\"Oldies\",\"Other\",\"Pop\",\"R&B\",\"Rap\",\"Reggae\",\"Rock\",\"Techno\",\"Industrial\",\"Alternative\",\"Ska\",\"Death Metal\",\"Pranks\",\"Soundtrack\",\"Euro-Techno\",\"Ambient\",\"Trip-Hop\",\"Vocal\",\"Jazz+Funk\",\"Fusion\",\"Trance\",\"Classical\",\"Instrumental\",\"Acid\",\"House\",\"Game\",\"Sound Clip\",\"Gospel\",\"Noise\",\"AlternRock\",\"Bass\",\"Soul\",\"Punk\",\"Space\",\"Meditative\",\"Instrumental Pop\",\"Instrumental Rock\",\"Ethnic\",\"Gothic\",\"Darkwave\",\"Techno-Industrial\",\"Electronic\",\"Pop-Folk\",\"Eurodance\",\"Dream\",\"Southern Rock\",\"Comedy\",\"Cult\",\"Gangsta\",\"Top 40\",\"Christian Rap\",\"Pop/Funk\",\"Jungle\",\"Native American\",\"Cabaret\",\"New Wave\",\"Psychadelic\",\"Rave\",\"Showtunes\",\"Trailer\",\"Lo-Fi\",\"Tribal\",\"Acid Punk\",\"Acid Jazz\",\"Polka\",\"Retro\",\"Musical\",\"Rock & Roll\",\"Hard Rock\",\"Folk\",\"Folk-Rock\",\"National Folk\",\"Swing\",\"Fast Fusion\",\"Bebob\",\"Latin\",\"Revival\",\"Celtic\",\"Bluegrass\",\"Avantgarde\",\"Gothic Rock\",\"Progressive Rock\",\"Psychedelic Rock\",\"Symphonic Rock\",\"Slow Rock\",\"Big Band\",\"Chorus\",\"Easy Listening\",\"Acoustic\",\"Humour\",\"Speech\",\"Chanson\",\"Opera\",\"Chamber Music\",\"Sonata\",\"Symphony\",\"Booty Bass\",\"Primus\",\"Porn Groove\",\"Satire\",\"Slow Jam\",\"Club\",\"Tango\",\"Samba\",\"Folklore\",\"Ballad\",\"Power Ballad\",\"Rhythmic Soul\",\"Freestyle\",\"Duet\",\"Punk Rock\",\"Drum Solo\",\"A capella\",\"Euro-House\",\"Dance Hall\"]}";
	/**
	 * Lazily parsed cache of the genre table; stays null if parsing fails, so the next call tries
	 * again.
	 */
	private static Genre sGenre;

	public static String convertGenreString(String id3GenreId) {

		// The JSON is parsed only on the first successful call, and later calls reuse sGenre.
		if (sGenre == null) {
			Gson gson = new Gson();

			try {
				sGenre = gson.fromJson(genreJsonString, Genre.class);
			} catch (JsonSyntaxException e) {
				if (DEBUG)
					Log.e(TAG, "json paring fail=" + e.toString());
				return "Unknown Genre";
			}
		}

		String genreName = "Unknown Genre";
		try {
			// Non-numeric text, negative ids and ids past the end all fall through to "Unknown
			// Genre"; for example "17" gives "Rock" and "999" gives the default.
			int idx = Integer.parseInt(id3GenreId);
			genreName = sGenre.items.get(idx);
		} catch (NumberFormatException | IndexOutOfBoundsException e) {

		}

		return genreName;
	}

	public static String getCacheKey(String url) {
		if (url == null) {
			throw new RuntimeException("Null url passed in");
		} else {
			return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
		}
	}

	/**
	 * 
	 * <code> getFileType </code> <br>
	 * 
	 *
	 * @param ext file type
	 * @return ILFileType
	 */
	public static ILFileType getFileType(String ext) {
		// Matching is case-insensitive against each ILFileType constant's toString(); null, empty
		// or unmatched extensions all give DEFAULTFILETYPE.
		if (ext == null || ext.isEmpty()) {
			return ILFileType.DEFAULTFILETYPE;
		} else {
			for (ILFileType type : ILFileType.values()) {
				if (ext.equalsIgnoreCase(type.toString())) {
					return type;
				}
			}
		}

		return ILFileType.DEFAULTFILETYPE;

	}

	/**
	 * 
	 * <code>cacheMusicImages</code>
	 * <p>
	 * 
	 * 
	 * @param files
	 *            void
	 */
	public static void cacheMusicImages(List<ILEntry> files) {
		// Album-art caching runs as a background task through ILAsyncTaskMgr, so this call returns
		// before any image is cached.
		ILAsyncTaskMgr.submitTask(new ILCacheAlbumImageWorker(files), true, null);
	}

	/**
	 * 
	 * <code>urlEncode</code>
	 * <p>
	 * 
	 * 
	 * @param toBeEncoded
	 * @return String
	 */
	public static String urlEncode(String toBeEncoded) {
		// For example, "a b/c" becomes "a%20b/c": the space is escaped and the slash is kept.
		return Uri.encode(toBeEncoded, ALLOWED_URI_CHARS);
	}

	public static String urlDecode(String toBeDecoded) {
		return Uri.decode(toBeDecoded);
	}

	public static <T> List<T> arrayToArrayList(T[] someElements) {
		// Arrays.asList returns a fixed-size view backed by the array, so copying it into an
		// ArrayList gives a list that can grow and is independent of the array.
		List<T> list = new ArrayList<T>(Arrays.asList(someElements));
		return list;
	}

	/**
	 * Logs path, size and volume space figures for one file between separator lines.
	 */
	public static void dumpFileInfo(File f) {
		LogUtils.printLog(TAG, "====================================");
		LogUtils.printLog(TAG, "AbsolutePath=" + f.getAbsolutePath());
		LogUtils.printLog(TAG, "Path=" + f.getPath());
		LogUtils.printLog(TAG, "Name=" + f.getName());
		LogUtils.printLog(TAG, "Size=" + f.length());
		LogUtils.printLog(TAG, "FreeSpace=" + f.getFreeSpace());
		LogUtils.printLog(TAG, "UsableSpace=" + f.getUsableSpace());
		LogUtils.printLog(TAG, "TotalSpace=" + f.getTotalSpace());
		LogUtils.printLog(TAG, "parent pathname=" + f.getParent());
		LogUtils.printLog(TAG, "====================================");
	}

	/**
	 * Keeps the folder name if nothing exists under it yet; otherwise it tries numbered names
	 * until one is free, e.g. "Photos" with copiedCount 0 tries "Photos-01", "Photos-02" and so
	 * on. From 10 the zero pad is dropped, giving "Photos-10".
	 */
	public static File getReplaceFolderName(File f, int copiedCount) {

		String copiedFileName;
		File newFile;
		copiedFileName = f.getName();
		newFile = new File(f.getParent(), copiedFileName);
		// Counting restarts from the caller's copiedCount, so passing 3 makes the first candidate
		// "-04".
		int originCount = copiedCount;
		while (newFile.exists()) {
			copiedCount = ++originCount;
			copiedFileName = f.getName() + ((copiedCount < 10) ? "-0" : "-")
					+ copiedCount;
			newFile = new File(f.getParent(), copiedFileName);
		}
		return newFile;
	}

	public static File getReplaceFileName(File f, int copiedCount) {

		// Like getReplaceFolderName, but the counter goes between the base name and the extension,
		// so "a.txt" becomes "a-01.txt"; names without an extension get no trailing dot.
		String fileName = ILEntry.getFileNameWithoutExtension(f.getName());
		String extension = ILEntry.getExtension(f.getName());

		String copiedFileName = fileName
				+ ((extension == null) ? "" : ("." + extension));
		File newFile = new File(f.getParent(), copiedFileName);
		int originCount = copiedCount;
		while (newFile.exists()) {
			copiedCount = ++originCount;
			copiedFileName = fileName + ((copiedCount < 10) ? "-0" : "-")
					+ copiedCount
					+ ((extension == null) ? "" : ("." + extension));
			newFile = new File(f.getParent(), copiedFileName);
		}
		return newFile;
	}

	// Stream block size = 32 KB
	public static float getProgressIncrementalFloat(long length) {
		// Returns the percent each 32 KB block adds. Integer division counts full blocks first:
		// 100000 bytes gives 3 blocks, plus 1 is 4, so 25.0. An empty file gives 100.0.
		return 100.0f / (1 + (length / BLOCK_SIZE));
	}

	/**
	 * Integer version scaled by 10000; 100 / (1 + blocks) truncates, so 100000 bytes gives 25 *
	 * 10000 = 250000, and any length of 99 or more full blocks gives 0.
	 */
	@Deprecated
	public static int getProgressIncremental(long length) {
		return (int) (10000 * (100 / (1 + (length / BLOCK_SIZE))));
	}

	/**
	 * Available bytes on the volume holding path; StatFs fails at construction if the path can't
	 * be queried.
	 */
	@SuppressLint("NewApi")
	public static long getFreeSize(String path) {
		StatFs stat = new StatFs(path);
		long length;

		// android-18 (jelly bean mr2) with sdk ver over 18,
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// API 18 and later supply long-typed block counts directly.
			length = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} else {
			// The cast to long comes before the multiply, so large volumes don't overflow int
			// arithmetic.
			length = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		}
		return length;
	}

	/**
	 * Sums on-disk sizes by each entry's getAbsolutePath_DA() path, recursing into folders; paths
	 * that don't exist add 0 because File.length() returns 0 for them.
	 */
	public static long getLocalFilesSize(List<ILEntry> listFiles) {
		long bytesNeeded = 0;

		for (ILEntry entry : listFiles) {
			File f = new File(entry.getAbsolutePath_DA());

			if (f.isDirectory()) {
				bytesNeeded += getDirectorySize(f);
			} else {
				bytesNeeded += f.length();
			}
		}
		return bytesNeeded;
	}

	public static long getFilesSize(List<File> listFiles) {
		long bytesNeeded = 0;

		for (File f : listFiles) {

			if (f.isDirectory()) {
				bytesNeeded += getDirectorySize(f);
			} else {
				bytesNeeded += f.length();
			}
		}
		return bytesNeeded;
	}

	/**
	 * Recursive size in bytes: null or missing gives 0, a plain file gives its length, and a
	 * directory gives the sum of everything below it.
	 */
	public static long getDirectorySize(File dir) {
		long size = 0;

		if (dir == null || !dir.exists()) {
			size = 0;
		} else if (!dir.isDirectory()) {
			size = dir.length();
		} else {
			File[] subFiles = dir.listFiles();
			// listFiles() returns null when the directory can't be read, so that whole subtree
			// counts as 0 bytes.
			if (subFiles == null) {
				return size;
			}

			for (File f : subFiles) {
				if (f.isDirectory()) {
					size += getDirectorySize(f);
				} else {
					size += f.length();
				}
			}
		}
		return size;
	}

	public static String bytesToHexString(byte[] what) {
		StringBuilder sb = new StringBuilder(what.length * 2);
		for (int i = 0; i < what.length; i++) {
			// Masking with 0xF0 before shifting keeps negative bytes in range 0..15; for example
			// {0x0A, (byte)0xFF} gives "0aff", high nibble first.
			sb.append(HEX_LOOKUP.charAt((what[i] & 0xF0) >> 4));
			sb.append(HEX_LOOKUP.charAt((what[i] & 0x0F) >> 0));
		}

		return sb.toString();
	}

	/**
	 * Human-readable size. With SI false, 1536 gives exp = floor(log 1536 / log 1024) = 1, prefix
	 * 'K' plus "i", and the output "1.5 KiB"; with SI true, 1500 gives "1.5 KB". Values below the
	 * unit print as plain bytes, e.g. "999 B".
	 */
	public static String bytesToKMGUnit(long len, boolean SI) {
		int unit = SI ? 1000 : 1024;
		if (len < unit)
			return len + " B";
		int exp = (int) (Math.log(len) / Math.log(unit));
		String pre = (SI ? "KMGTPE" : "KMGTPE").charAt(exp - 1) + (SI ? "" : "i");
		return String.format(Locale.US, "%.1f %sB", len / Math.pow(unit, exp),
				pre);
	}

	public static Date Rfc2822ToDate(String rfc2822) {
		String pattern = "EEE, dd MMM yyyy HH:mm:ss Z";
		// Locale.ENGLISH makes day and month names parse whatever the device language is; on a
		// parse failure the method logs and returns null.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		Date javaDate = null;

		try {
			javaDate = format.parse(rfc2822);
		} catch (ParseException e) {
			Log.e(TAG, "rfc2822 date convert fail(return null Date)="
					+ e.toString());
		}
		return javaDate;
	}

	public static String convertSecondsToHMmSs(long seconds) {

		// Negative input short-circuits to "00" rather than a mm:ss string.
		if (seconds < 0) {
			return "00";
		}

		// Example: 3725 gives h=1, m=2, s=5, printed as "1:02:05"; 65 gives h=0 and the shorter
		// "01:05".
		long s = seconds % 60;
		long m = (seconds / 60) % 60;
		long h = seconds / (60 * 60);

		if (h == 0) {
			return String.format(Locale.getDefault(), "%02d:%02d", m, s);
		} else {
			return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
		}
	}

	public static String convertSecondsToHMmSs(String secondStr) {

		// Unparsable or null text counts as 0 seconds, so it formats as "00:00".
		long sec = convertToSeconds(secondStr);

		return convertSecondsToHMmSs(sec);
	}

	public static long convertToSeconds(String secondStr) {
		long sec = 0;
		try {
			// Long.parseLong throws NumberFormatException on null as well as on bad text, so both
			// end at 0.
			sec = Long.parseLong(secondStr);
		} catch (NumberFormatException e) {
			// Nothing to do.
		}

		return sec;
	}

	/**
	 * 
	 * <code> crypt </code> <br>
	 * 
	 * <pre>
	 * RSA-encrypt the string with the given hex modulus and public exponent,
	 * returning the cipher text as a hex string.
	 * </pre>
	 * 
	 * 
	 * @param modStr
	 * @param pubExStr
	 * @param str
	 * @return
	 * @throws Exception
	 *             String
	 */
	public static String crypt(String modStr, String pubExStr, String str)
			throws Exception {
		// Both key parts are hex strings; these two parses run before the try, so a bad hex string
		// throws NumberFormatException unwrapped.
		BigInteger mod = new BigInteger(modStr, 16);
		BigInteger pubEx = new BigInteger(pubExStr, 16);

		byte[] cipherText = null;
		PublicKey key = null;
		try {
			key = KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(mod, pubEx));
			if (key == null)
				throw new Exception("Generate key fail");

			// getBytes() uses the platform default charset; with PKCS#1 v1.5 padding the input may
			// be at most the modulus length in bytes minus 11.
			cipherText = rsaEncrypt(str.getBytes(), key);// is java VM encoding
			if (cipherText == null)
				throw new Exception("Fail to cipher text(null)");

			// The cipher text has the modulus byte length, so the hex string is twice that long.
			return bytesToHexString(cipherText);
		} catch (Exception e) {
			// Every failure inside the try, including the checks above, is rethrown wrapped as
			// "encrypt error :".
			throw new Exception("encrypt error :", e);
		}
	}

	private static byte[] rsaEncrypt(byte[] plaintHex, PublicKey key)
			throws Exception {
		try {
			// Returns the raw cipher bytes; any provider or key error is logged when DEBUG is set
			// and rethrown with only its message.
			Cipher encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, key);
			return encryptCipher.doFinal(plaintHex);
		} catch (Exception e) {
			if (DEBUG)
				Log.e(TAG, "encrypt error=" + e.toString());
			throw new Exception("encrypt fail=" + e.getMessage());
		}
	}

	/**
	 * Immutable device and app description built by getAndroidInfo.
	 */
	public static class AndroidInfo {
		private AndroidInfo(String model, int sdkVersion, int appVersion,
				String versionName) {
			// The model is shown with the manufacturer in front unless it already starts with it,
			// e.g. manufacturer "X" and model "Y1" give "X Y1".
			if (!model.startsWith(Build.MANUFACTURER)) {
				model = Build.MANUFACTURER + " " + model;
			}
			this.model = model;
			this.sdkVersion = sdkVersion;
			this.appVersion = appVersion;
			this.versionName = versionName;
		}

		public final String model;
		public final int sdkVersion;
		public final int appVersion;
		public final String versionName;
	}

	public static AndroidInfo getAndroidInfo() {
		// These defaults survive if getPackageInfo returns null; a missing package instead raises
		// RuntimeException.
		int appVersionCode = -1;
		String appVersionName = "no name";
		try {
			PackageManager pm = ILApplication.getContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ILApplication.getContext()
					.getPackageName(), 0);
			// Sometimes pi can be null, for some reason.
			if (pi != null) {
				appVersionCode = pi.versionCode;
				appVersionName = pi.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Couldn't get package versionCode!", e);
		}

		return new AndroidInfo(Build.MODEL, Build.VERSION.SDK_INT,
				appVersionCode, appVersionName);
	}

	/**
	 * 
	 * <code>ListContainsFolder</code> check does file list contains folder
	 * <p>
	 * 
	 * 
	 * @param fileList
	 * @return boolean
	 */
	public static boolean ListContainsFolder(List<ILEntry> fileList) {
		// The scan doesn't stop early; an empty list gives false.
		boolean contain = false;

		for (ILEntry entry : fileList) {
			if (entry.getType().equals(ILFileType.FOLDER)) {
				contain = true;
			}
		}
		return contain;
	}

	/**
	 * 
	 * <code> ListContainsAllImage </code> <br>
	 * 
	 * <pre>
	 * check does file list all are images
	 * </pre>
	 * 
	 * 
	 * @param fileList
	 * @return boolean
	 */
	public static boolean ListContainsAllImage(List<ILEntry> fileList) {
		// An empty list gives true. Besides the four image types, MP4, AVI, MOV and M4A entries
		// also keep the result true.
		boolean contain = true;

		for (ILEntry entry : fileList) {
			if (entry.getType().equals(ILFileType.JPG)
					|| entry.getType().equals(ILFileType.JPEG)
					|| entry.getType().equals(ILFileType.PNG)
					|| entry.getType().equals(ILFileType.BMP)
					|| entry.getType().equals(ILFileType.MP4)
					|| entry.getType().equals(ILFileType.AVI)
					|| entry.getType().equals(ILFileType.MOV)
					|| entry.getType().equals(ILFileType.M4A)) {
			} else {
				contain = false;
			}
		}
		return contain;
	}

	/**
	 * 
	 * <code> ifDataOverLimit </code> <br>
	 * 
	 * <pre>
	 * Determine each file size is over 2G or not
	 * </pre>
	 * 
	 * 
	 * @param srcOperateAryList
	 * @return boolean
	 */
	public static boolean ifDataOverLimit(List<ILEntry> srcOperateAryList) {
		boolean result = false;

		for (int i = 0; i < srcOperateAryList.size(); i++) {
			// The limit is 2 * 1024^3 = 2147483648 bytes and the test is strict, so a file of
			// exactly that size isn't over; the scan stops at the first larger entry.
			if (srcOperateAryList.get(i).getSize() > (2 * Math.pow(1024, 3))) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 
	 * <code> densityPadding </code> <br>
	 * 
	 * <pre>
	 *  Transfer Dp to px length
	 * </pre>
	 * 
	 * 
	 * @param context
	 * @param padding_in_dp
	 * @return int
	 */
	public static int densityPadding(Context context, int padding_in_dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5, so 5 px.
		int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
		return padding_in_px;
	}

	/**
	 * 
	 * <code> getFileType </code> <br>
	 * 
	 * <pre>
	 * get Extension type
	 * </pre>
	 * 
	 * 
	 * @param item
	 * @return ILFileExtensionType
	 */
	public static ILFileExtensionType getFileType(ILEntry item) {
		// Categorizes by the extension in the entry's name, ignoring its type. The branch order
		// decides overlaps: ASF is in both the music and video lists, but music is tested first,
		// so ASF gives MUSIC. Anything unmatched gives FILES.
		String entensions = ILEntry.getExtension(item.getName());
		ILFileType fileType = ILUtil.getFileType(entensions);
		if (fileType.equals(ILFileType.BMP) || fileType.equals(ILFileType.JPEG)
				|| fileType.equals(ILFileType.JPG)
				|| fileType.equals(ILFileType.PNG)
				|| fileType.equals(ILFileType.GIF))
			return ILFileExtensionType.PHOTOS;
		else if (fileType.equals(ILFileType.MP3)
				|| fileType.equals(ILFileType.FLAC)
				|| fileType.equals(ILFileType.M4A)
				|| fileType.equals(ILFileType.WAV)
				|| fileType.equals(ILFileType.ASF)
				|| fileType.equals(ILFileType.FLAC)
				|| fileType.equals(ILFileType.OGG)
				|| fileType.equals(ILFileType.AAC))
			return ILFileExtensionType.MUSIC;
		else if (fileType.equals(ILFileType.MP4) || fileType.equals(ILFileType.MOV)
				|| fileType.equals(ILFileType.AVI)
				|| fileType.equals(ILFileType.MPG)
				|| fileType.equals(ILFileType.FLV)
				|| fileType.equals(ILFileType.ASF)
				|| fileType.equals(ILFileType.MKV))
			return ILFileExtensionType.VIDEOS;
		else
			return ILFileExtensionType.FILES;
	}

	/**
	 * 
	 * <code> isSupportedVideoFormat </code> <br>
	 * 
	 * <pre>
	 * video supported format
	 * mp4, avi, aac(aac may be an audio format), mkv
	 * </pre>
	 * 
	 * 
	 * @param item
	 * @return boolean
	 */
	public static boolean isSupportedVideoFormat(ILEntry item) {
		// True only for MP4, AVI, AAC and MKV extensions.
		String entensions = ILEntry.getExtension(item.getName());
		ILFileType fileType = ILUtil.getFileType(entensions);
		if (fileType.equals(ILFileType.MP4) || fileType.equals(ILFileType.AVI)
				|| fileType.equals(ILFileType.AAC)
				|| fileType.equals(ILFileType.MKV)) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * <code> containsType </code> <br>
	 * 
	 * <pre>
	 * Extension type -> multiple ,
	 * 1.determine folder
	 * 2.Photo
	 * 3.Music
	 * 4.Video
	 * </pre>
	 * 
	 * 
	 * @param entryList
	 * @return List<ILFileExtensionType>
	 */
	public static List<ILFileExtensionType> containsType(List<ILEntry> entryList) {
		// Adds one item per matching category per entry without removing duplicates, so two JPGs
		// give [PHOTOS, PHOTOS]. The folder test uses the entry's type while the other tests use
		// its name, so a folder named "x.jpg" adds both FOLDER and PHOTOS.
		List<ILFileExtensionType> fileExtensionList = new ArrayList<ILFileExtensionType>();
		for (int i = 0; i < entryList.size(); i++) {
			String entensions = ILEntry.getExtension(entryList.get(i)
					.getName());
			ILFileType fileType = ILUtil.getFileType(entensions);

			// determine folder
			if (entryList.get(i).getType().equals(ILFileType.FOLDER)) {
				fileExtensionList.add(ILFileExtensionType.FOLDER);
			}

			// Photo
			if (fileType.equals(ILFileType.BMP)
					|| fileType.equals(ILFileType.JPEG)
					|| fileType.equals(ILFileType.JPG)
					|| fileType.equals(ILFileType.PNG)
					|| fileType.equals(ILFileType.GIF)) {
				fileExtensionList.add(ILFileExtensionType.PHOTOS);
			}
			// Music
			if (fileType.equals(ILFileType.MP3) || fileType.equals(ILFileType.FLAC)
					|| fileType.equals(ILFileType.M4A)
					|| fileType.equals(ILFileType.WAV)
					|| fileType.equals(ILFileType.FLAC)) {
				fileExtensionList.add(ILFileExtensionType.MUSIC);
			}
			// Video
			if (fileType.equals(ILFileType.MP4) 
				|| fileType.equals(ILFileType.MOV)
				|| fileType.equals(ILFileType.AVI)
				|| fileType.equals(ILFileType.WMV)
				|| fileType.equals(ILFileType.MPG)
				|| fileType.equals(ILFileType.FLV)
				|| fileType.equals(ILFileType.ASF)
				|| fileType.equals(ILFileType.AAC) 
				|| fileType.equals(ILFileType.WMV)
				|| fileType.equals(ILFileType.M4V)
				|| fileType.equals(ILFileType.THREEGP)) {
				fileExtensionList.add(ILFileExtensionType.VIDEOS);
			}
		}
		return fileExtensionList;
	}

	/**
	 * 
	 * <code> getXmlEntity </code> <br>
	 * 
	 * <pre>
	 * Parsing the specific string with start Tag and End Tag in raw String
	 * </pre>
	 * 
	 * 
	 * @param xmlStr rawString
	 * @param startTag search startTag
	 * @param endTag seach endTag
	 * @return String
	 */
	public static String getXmlEntity(String xmlStr, String startTag, String endTag) {
		// Returns "" when either tag is missing; xmlStr must not be null.
		if (!xmlStr.contains(startTag) || !xmlStr.contains(endTag)) {
			return "";
		}
		// Uses the first occurrence of each tag: "<a>x</a>" with "<a>" and "</a>" gives sPos 3 and
		// ePos 4, so "x". If the end tag occurs before the start tag ends, substring throws
		// StringIndexOutOfBoundsException.
		int sPos = xmlStr.indexOf(startTag) + startTag.length();
		int ePos = xmlStr.indexOf(endTag);

		return xmlStr.substring(sPos, ePos);
	}

	public static int makeProperWidth(int screenWidth) {
		// Multiplies before dividing to keep precision in integer math: 1080 gives 900.
		return (screenWidth * 5) / 6;
	}

	public static int makeProperHeight(int screenHeight) {
		// For example, 1920 gives 1344.
		return (screenHeight * 7) / 10;
	}

	public static boolean isTablet(Context context) {
		// Large and xlarge layouts both pass because the masked size bucket is compared with >=.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/*
	 * convert pixel to dp
	 * 
	 */
	public static float convertPixelToDp(float px, Context context) {
		// Inverse of densityPadding without rounding: 30 px at density 2.0 gives 15.0 dp.
		float dp = px / getDensity(context);
		return dp;
	}

	/**
	 * 
	 * <code> getDensity </code> <br>
	 * 
	 * <pre>
	 * Get the display density
	 * </pre>
	 * 
	 * 
	 * @param context
	 * @return float
	 */
	public static float getDensity(Context context) {

		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		return metrics.density;
	}

	/**
	 * 
	 * <code> detemineIfFolderWritten </code> <br>
	 * 
	 * <pre>
	 * determine does folder have write permission 
	 * </pre>
	 * 
	 * 
	 * @param operateList
	 * @return List<ILEntry>
	 */
	public static List<ILEntry> detemineIfFolderWritten(List<ILEntry> operateList) {
		// Returns only the entries that report not writable, in input order; an empty input gives
		// an empty list.
		List<ILEntry> noPermissionList = new ArrayList<ILEntry>();
		for (ILEntry entry : operateList) {
			LogUtils.printLog("isWritable", entry.isWritable() + "");
			if (!entry.isWritable()) {
				noPermissionList.add(entry);
			}
		}

		return noPermissionList;
	}

	public static ILEntry getRootFolder(ILFileService fileRoot) {
		ILEntry folder;
		// Both branches build the credential from the service's mount path; the local root is
		// always the "/" folder under that credential.
		if (fileRoot instanceof ILLocalFileService) {
			ILCredential localCredential = new ILCredential(
					fileRoot.getMountPath());

			File localFile = new File("/");

			folder = new ILLocalFolder(localCredential, localFile);

		} else {
			ILCredential netCredential = new ILCredential(
					fileRoot.getMountPath());

			folder = new ILNetFolder(netCredential);
		}
		return folder;
	}

	/**
	 * Result of isInsideSecureFolder; a missing USB service is reported before any path check.
	 */
	public static enum ILSecureState {
		USB_TOKEN_NOT_PLUGIN, INSIDE_SECURE_FOLDER, NOT_INSIDE_SECURE_FOLDER;
	}

	public static ILSecureState isInsideSecureFolder(ILEntry entry) {
		ILSecureState state;
		ILFileService usbFileService = ILFileServiceMgr.getUsbFileService();

		if (usbFileService == null) {
			state = ILSecureState.USB_TOKEN_NOT_PLUGIN;
		} else {
			// A plain string prefix test, so any path that begins with these characters counts as
			// inside.
			boolean isPathStartWith = entry.getPath().startsWith(
					SECURE_FOLDER_NAME);
			state = isPathStartWith ? ILSecureState.INSIDE_SECURE_FOLDER
					: ILSecureState.NOT_INSIDE_SECURE_FOLDER;
		}
		return state;
	}

	public static boolean isSecureFolderEmpty() throws Exception {
		ILFileService usbFileService = ILFileServiceMgr.getUsbFileService();
		// Throws when no USB service exists; otherwise the folder counts as empty when no visible
		// regular file exists anywhere below it.
		if (usbFileService == null) {
			throw new Exception("USB not plug in.");
		} else {
			File usbFile = new File(
					usbFileService.getMountPath() + SECURE_FOLDER_NAME);
			boolean isFileInFolder = isExistFileInFolder(usbFile);
			return !isFileInFolder;
		}
	}

	public static boolean isFolderEmpty(ILFolder folder) throws Exception {
		// Same test as isSecureFolderEmpty, applied to folder's path under the USB mount.
		ILFileService usbFileService = ILFileServiceMgr.getUsbFileService();
		if (usbFileService == null) {
			throw new Exception("USB not plug in.");
		} else {
			File usbFile = new File(
					usbFileService.getMountPath() + folder.getPath());
			boolean isFileInFolder = isExistFileInFolder(usbFile);
			return !isFileInFolder;
		}
	}

	/**
	 * Depth-first search for a visible regular file. Hidden files and hidden folders are skipped
	 * entirely, a folder holding only empty subfolders gives false, and an unreadable or missing
	 * folder also gives false.
	 */
	private static boolean isExistFileInFolder(File fileOrFolder) {
		boolean result = true;
		File[] files = fileOrFolder.listFiles();
		if (files == null) {
			return false;
		}
		for (File f : files) {
			if (f.isFile() && !f.isHidden()) {
				return result;
			} else if (f.isDirectory() && !f.isHidden()) {
				boolean isFileInFolder = isExistFileInFolder(f);
				if (isFileInFolder) {
					return result;
				}
			}
		}
		return false;

	}

	/**
	 * Reads the header from the first encrypted file found under the secure folder; null when
	 * there is no USB service, no encrypted file or no parsable header.
	 */
	public static ILCHeader getCHeaderInSecureFolder() {
		ILCHeader header = null;
		ILFileService usbFileService = ILFileServiceMgr.getUsbFileService();

		if (usbFileService != null) {
			File usbFile = new File(
					usbFileService.getMountPath() + SECURE_FOLDER_NAME);

			File file = getAnyEncFile(usbFile);

			if (file != null) {
				header = getCHeader(file);
			}
		}
		return header;
	}

	/**
	 * Compares password case-sensitively with the one stored in the first encrypted file's header.
	 * An empty secure folder, or a header that can't be read, gives false rather than an
	 * exception; only a missing USB service throws.
	 */
	public static boolean isValidSecureFolderPassword(String password) throws Exception {
		
		boolean result = false;
		ILFileService usbFileService = ILFileServiceMgr.getUsbFileService();

		if (usbFileService == null) {
			throw new Exception("USB not plug in.");
		} else {
			File usbFile = new File(
					usbFileService.getMountPath() + SECURE_FOLDER_NAME);

			File file = getAnyEncFile(usbFile);

			if (file != null) {
				String filePasswd = getPasswordFromFile(file);
				if (filePasswd != null){
					LogUtils.printLog("usbsecurity", "pwd read from " + file.getName());
					result = filePasswd.equals(password);
				}
			}
		}
		return result;
	}
	
	/**
	 * Depth-first search for the first visible file whose leading bytes carry the encryption
	 * signature; which file is found follows listFiles() order, and File.listFiles() guarantees no
	 * particular order.
	 */
	private static File getAnyEncFile(File fileOrFolder) {
		File f = null;

		File[] files = fileOrFolder.listFiles();
		if (files == null) {
			return f;
		}
		for (File file : files) {

			if (file.isFile() && !file.isHidden()) {
				if (ILUtil.isEncrypted(file)) {
					f = file;
					break;
				}
			} else if (file.isDirectory() && !file.isHidden()) {
				File fileInFolder = getAnyEncFile(file);
				if (fileInFolder != null) {
					f = fileInFolder;
					break;
				}
			}
		}
		return f;
	}

	/**
	 * 
	 * <code> getCHeader </code> <br>
	 * 
	 * <pre>
	 * Parse the header for specified file.
	 * </pre>
	 * 
	 * 
	 * @param encFile
	 * @return ILCHeader, or null if the file has no valid header
	 */
	public static ILCHeader getCHeader(File encFile) {
		ILCHeader header = null;
		
		// Files shorter than 10 bytes are rejected without being opened.
		if (encFile.length() < 10) {//header must be at least 10 bytes
			header = null;
		} else {
			FileInputStream fis = null;
			try{
				fis = new FileInputStream(encFile);
				// Any open, read or parse error leaves header null, and the stream is closed in
				// finally either way.
				header = ILCHeader.parseHeader(fis);
			} catch (FileNotFoundException e){
			} catch (IOException e){
			} catch (ILCHeader.ILHeaderInitError e) {
			} finally{	
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {						
					}
				}
			}
		}
		
		return header;
	}
	
	private static boolean isEncrypted(File f) {
		boolean result = false;
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(f);
			byte[] signature = new byte[4];
			// A file counts as encrypted only if one read returns all 4 bytes and they equal
			// ILCHeader.EN_SIGNATURE; shorter files and short reads give false.
			int readed = fis.read(signature);
			if (readed != 4) {
				return result;
			} else {
				result = Arrays.equals(signature, ILCHeader.EN_SIGNATURE);
			}
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {					
				}
			}
		}
		return result;
	}
	
	/**
	 * Derives a repeatable AES-128 key: the UTF-8 password bytes go through SHA-1 (20 bytes) and
	 * are cut to the first 16, so the same password always rebuilds the same key for decryption.
	 */
	private static SecretKeySpec getAESKey(String password)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] key;
		key = password.getBytes("UTF-8");
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		key = sha.digest(key);
		key = Arrays.copyOf(key, 16);
		SecretKeySpec sks = new SecretKeySpec(key, "AES");
		return sks;
	}

	/**
	 * Encrypt one clear file to cipher file. This method use AES encryption and
	 * PKCS7 padding scheme.
	 * 
	 * @param clearFile
	 *            clear text file path.
	 * @param outFile
	 *            the output cipher file path.
	 * @param password
	 *            password used for encryption/decryption.
	 * @throws ILCipherException
	 */
	@Deprecated
	public static void encryptFile(File clearFile, File outFile, String password)
			throws ILCipherException {
		// Writes bare ciphertext with no header, so only decryptFile reads it back. PKCS7 always
		// pads to the next multiple of 16, so 100 plain bytes become 112 and 32 become 48.
		Cipher cipher;
		FileInputStream input = null;
		CipherOutputStream output = null;
		try {
			SecretKeySpec key = getAESKey(password);
			byte[] iv = new byte[16];
			// The IV is all zeros here and in every other cipher method, so the decrypt side can
			// rebuild it without storing it.
			Arrays.fill(iv, (byte) 0x00);
			AlgorithmParameterSpec algorithmSpec = new IvParameterSpec(iv);
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, algorithmSpec);
			input = new FileInputStream(clearFile);
			output = new CipherOutputStream(new FileOutputStream(outFile),
					cipher);

			byte buffer[] = new byte[1024 * 1024]; //1024*1024 bytes buffer
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}

			// flush() doesn't emit the last padded block; CipherOutputStream writes it in close(),
			// which is why the finally block must close output.
			output.flush();

		} catch (Exception e) {
			// Any failure is wrapped as ILCipherException, and a partly written output file is
			// left on disk.
			throw new ILCipherException(e);

		} finally {
			try {
				if (output != null) {
					output.close();
				}

				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "cause: file stream close fail");
			}
		}
	}
	
	/**
	 * Legacy header: one length byte followed by the password's ISO-8859-1 bytes XORed with a
	 * fixed cycling key. A 6-character password gives a 7-byte header, and the length byte keeps
	 * only the low 8 bits.
	 */
	@Deprecated
	private static byte[] makeHeader(String password) throws UnsupportedEncodingException {
		byte[] bXorKey;
		bXorKey = "imationlinkimationcenter".getBytes("iso8859-1");

		byte[] bPass;
		bPass = password.getBytes("iso8859-1");

		byte[] bOut;
		bOut = xor(bXorKey, bPass);

		int count;
		count = bOut.length;

		byte bAppendHeader[] = new byte[bOut.length + 1];
		bAppendHeader[0] = (byte) (count & 0xff);
		for (int i = 0; i < bOut.length; i++)
			bAppendHeader[i + 1] = bOut[i];
		return bAppendHeader;
	}
	
	/**
	 * Get the password embedded in the header of encrypted file.
	 * 
	 * @param inFile
	 *            The encrypted file.
	 * @return The password enroll by the encrypted file. Return null if error
	 *         occurs.
	 * @throws Exception
	 */
	public static String getPasswordFromFile(File inFile) throws Exception {
		// Null when the header can't be read; no decryption takes place.
		ILCHeader header = getCHeader(inFile);
		return header == null ? null : header.getPassword();
	}
	
	/** 
	 * Encrypt one clear file to cipher file. This method use AES encryption and
	 * PKCS7 padding scheme.
	 * 
	 * @param cleanFile
	 *            clear text file path.
	 * @param encFile
	 *            the output cipher file path.
	 * @param dstFolder
	 * @param password
	 *            password used for encryption/decryption
	 * @param questionSN the question enroll for this file.
	 * @param userAnswer user's answer for question
	 * @return the renamed cipher file when the output name had to be changed,
	 *         otherwise null
	 * @throws ILCipherException
	 */
	public static ILLocalFile encryptFileWithHeaderV2 (File cleanFile, File encFile, ILEntry dstFolder, String password, int questionSN, String userAnswer) throws ILCipherException {
		Cipher cipher;
		FileInputStream input = null;
		CipherOutputStream output = null;
		ILLocalFile localFile = null;
		// Only when the source and target names match is a free numbered name picked, e.g. an
		// existing "a.txt" becomes "a-01.txt". The returned ILLocalFile describes that renamed
		// target; otherwise the method returns null.
		if (cleanFile.getName().equals(encFile.getName())) {
			encFile = getReplaceFileName(encFile, 0);
			localFile = new ILLocalFile(dstFolder.getAccount(), encFile);
		}
		try {
			// A null header aborts before any output file is created.
			ILCHeader header = ILCHeader.makeHeader(password, questionSN, userAnswer);
			if (header == null) {
				throw new Exception("Make header fail.");
			}
			
			byte[] bAppendHeader = header.getHeader();

			SecretKeySpec key = getAESKey(password);			
			byte[] iv = new byte[16];
			Arrays.fill(iv, (byte) 0x00);
			AlgorithmParameterSpec algorithmSpec = new IvParameterSpec(iv);
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, algorithmSpec);
			input = new FileInputStream(cleanFile);
			FileOutputStream fos = new FileOutputStream(encFile);
			// The header goes to the raw stream before the cipher wrapper is attached, so the file
			// layout is [plain header][AES ciphertext]; decryptFileWithHeaderV2 skips exactly this
			// many bytes.
			fos.write(bAppendHeader);
			output = new CipherOutputStream(fos,
					cipher);

			byte buffer[] = new byte[1024 * 1024]; //1024*1024 bytes buffer
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}

			output.flush();

		} catch (Exception e) {
			throw new ILCipherException(e);

		} finally {
			try {
				if (output != null) {
					output.close();
				}

				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "cause: file stream close fail");
			}
		}
		return localFile;
	}
	
	/** 
	 * Encrypt one clear file to cipher file. This method use AES encryption and
	 * PKCS7 padding scheme.
	 * 
	 * @param clearFile
	 *            clear text file path.
	 * @param outFile
	 *            the output cipher file path.
	 * @param password
	 *            password used for encryption/decryption
	 * @param questionSN the question enroll for this file.
	 * @param userAnswer user's answer for question
	 * @throws ILCipherException
	 */
	public static void encryptFileWithHeaderV2(File clearFile, File outFile, String password, int questionSN, String userAnswer) throws ILCipherException {
		Cipher cipher;
		FileInputStream input = null;
		CipherOutputStream output = null;
		try {			
			// Same layout as the six-argument overload, but the target name is used as given and
			// nothing is returned.
			ILCHeader header = ILCHeader.makeHeader(password, questionSN, userAnswer);
			if (header == null) {
				throw new Exception("Make header fail.");
			}
			
			byte[] bAppendHeader = header.getHeader();

			SecretKeySpec key = getAESKey(password);			
			byte[] iv = new byte[16];
			Arrays.fill(iv, (byte) 0x00);
			AlgorithmParameterSpec algorithmSpec = new IvParameterSpec(iv);
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, algorithmSpec);
			input = new FileInputStream(clearFile);
			FileOutputStream fos = new FileOutputStream(outFile);
			fos.write(bAppendHeader);
			output = new CipherOutputStream(fos,
					cipher);

			byte buffer[] = new byte[1024 * 1024]; //1024*1024 bytes buffer
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}

			output.flush();

		} catch (Exception e) {
			throw new ILCipherException(e);

		} finally {
			try {
				if (output != null) {
					output.close();
				}

				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "cause: file stream close fail");
			}
		}
	}
	
	/**
	 * Encrypt one clear file to cipher file with header. This method use AES
	 * encryption and PKCS7 padding scheme.
	 * 
	 * @param clearFile
	 *            clear text file path.
	 * @param outFile
	 *            the output cipher file path.
	 * 
	 * @param password
	 *            password used for encryption/decryption.
	 * @throws ILCipherException
	 */
	@Deprecated
	public static void encryptFileWithHeader(File clearFile, File outFile, String password)
			throws ILCipherException {
		Cipher cipher;
		FileInputStream input = null;
		CipherOutputStream output = null;
		try {			
			// Uses the legacy XOR header, so only decryptFileWithHeader reads these files.
			byte[] bAppendHeader = makeHeader(password);

			SecretKeySpec key = getAESKey(password);			
			byte[] iv = new byte[16];
			Arrays.fill(iv, (byte) 0x00);
			AlgorithmParameterSpec algorithmSpec = new IvParameterSpec(iv);
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, algorithmSpec);
			input = new FileInputStream(clearFile);
			FileOutputStream fos = new FileOutputStream(outFile);
			fos.write(bAppendHeader);
			output = new CipherOutputStream(fos,
					cipher);

			byte buffer[] = new byte[1024 * 1024]; //1024*1024 bytes buffer
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}

			output.flush();

		} catch (Exception e) {
			throw new ILCipherException(e);

		} finally {
			try {
				if (output != null) {
					output.close();
				}

				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "cause: file stream close fail");
			}
		}
	}
	
	/**
	 * Decrypt one cipher file to the plain file. This method use AES encryption and
	 * PKCS7 padding scheme.
	 * 
	 * @param cipherFile
	 *            cipher file path.
	 * @param outClearFile
	 *            output plain file.
	 * @param password
	 *            password used for decryption
	 * @throws ILCipherException
	 *             thrown when decryption fails, e.g. on a wrong password or
	 *             when a file stream can't be created.
	 */
	public static void decryptFile(File cipherFile, File outClearFile, String password)
			throws ILCipherException {
		Cipher cipher;
		CipherInputStream input = null;
		FileOutputStream output = null;
		try {
			SecretKeySpec key = getAESKey(password);
			byte[] iv = new byte[16];
			Arrays.fill(iv, (byte) 0x00);
			AlgorithmParameterSpec algorithmSpec = new IvParameterSpec(iv);
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, algorithmSpec);
			// The output file is created before the cipher file is opened, so a missing input
			// still leaves an empty output behind.
			output = new FileOutputStream(outClearFile);
			input = new CipherInputStream(new FileInputStream(cipherFile),
					cipher);
			
			byte buffer[] = new byte[1024 * 1024]; // 1024*1024 bytes buffer
			int count;

			// Treats the whole file as ciphertext; a file that carries a header won't decrypt
			// correctly here.
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}

			output.flush();

		} catch (Exception e) {
			throw new ILCipherException(e);

		} finally {
			try {
				if (output != null) {
					output.close();
				}

				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "cause: file stream close fail");
			}
		}
	}
	
	/**
	 * Decrypt one cipher file to the plain file. This method use AES encryption and
	 * PKCS7 padding scheme.
	 * 
	 * @param cipherFile
	 *            cipher file path.
	 * @param outCleanFile
	 *            output plain file.
	 * @param dstFolder
	 * @param password
	 *            password used for decryption
	 * @return the renamed plain file when the output name had to be changed,
	 *         otherwise null
	 * @throws ILCipherException
	 *             thrown when the header is invalid, the password is wrong or
	 *             decryption fails.
	 */
	public static ILLocalFile decryptFileWithHeaderV2(File cipherFile, File outCleanFile, ILEntry dstFolder, String password)
			throws ILCipherException {
		Cipher cipher;
		CipherInputStream input = null;
		FileOutputStream output = null;
		ILLocalFile localFile = null;
		
		// Renames the target the same way encryptFileWithHeaderV2 does, returning the renamed file
		// or null.
		if(cipherFile.getName().equals(outCleanFile.getName())) {
			outCleanFile = getReplaceFileName(outCleanFile, 0);
			localFile = new ILLocalFile(dstFolder.getAccount(), outCleanFile);
		}
		try {
			ILCHeader header = getCHeader(cipherFile);
			if (header == null) {
				throw new Exception("Wrong header");
			}
			// The password is checked against the header before any output file is opened, so a
			// wrong password writes nothing.
			if (!header.getPassword().equals(password)) {
				throw new Exception("Wrong password");
			}
			// The header's own byte length decides how much leading plain data is skipped before
			// decryption starts.
			int lenHeader = header.getHeader().length;

			SecretKeySpec key = getAESKey(password);
			byte[] iv = new byte[16];
			Arrays.fill(iv, (byte) 0x00);
			AlgorithmParameterSpec algorithmSpec = new IvParameterSpec(iv);
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, algorithmSpec);
			output = new FileOutputStream(outCleanFile);
			FileInputStream fis = new FileInputStream(cipherFile);
			fis.skip(lenHeader);
			input = new CipherInputStream(fis, cipher);
						
			byte buffer[] = new byte[1024 * 1024]; // 1024*1024 bytes buffer
			int count;

			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}

			output.flush();

		} catch (Exception e) {
			throw new ILCipherException(e);

		} finally {
			try {
				if (output != null) {
					output.close();
				}

				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "cause: file stream close fail");
			}
		}
		return localFile;
	}
	
	/**
	 * Decrypt one cipher file to the plain file. This method use AES encryption and
	 * PKCS7 padding scheme.
	 * 
	 * @param cipherFile
	 *            cipher file path.
	 * @param outCleanFile
	 *            output plain file.
	 * @param password
	 *            password used for decryption
	 * @throws ILCipherException
	 *             thrown when the header is invalid, the password is wrong or
	 *             decryption fails.
	 */
	public static void decryptFileWithHeaderV2(File cipherFile, File outCleanFile, String password)
			throws ILCipherException {
		Cipher cipher;
		CipherInputStream input = null;
		FileOutputStream output = null;
		try {
			// Same checks and skip as the four-argument overload, without renaming.
			ILCHeader header = getCHeader(cipherFile);
			if (header == null) {
				throw new Exception("Wrong header");
			}
			if (!header.getPassword().equals(password)) {
				throw new Exception("Wrong password");
			}
			int lenHeader = header.getHeader().length;

			SecretKeySpec key = getAESKey(password);
			byte[] iv = new byte[16];
			Arrays.fill(iv, (byte) 0x00);
			AlgorithmParameterSpec algorithmSpec = new IvParameterSpec(iv);
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, algorithmSpec);
			output = new FileOutputStream(outCleanFile);
			FileInputStream fis = new FileInputStream(cipherFile);
			fis.skip(lenHeader);
			input = new CipherInputStream(fis, cipher);
						
			byte buffer[] = new byte[1024 * 1024]; // 1024*1024 bytes buffer
			int count;

			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}

			output.flush();

		} catch (Exception e) {
			throw new ILCipherException(e);

		} finally {
			try {
				if (output != null) {
					output.close();
				}

				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "cause: file stream close fail");
			}
		}
	}
	
	/**
	 * Decrypt one cipher file to the plain file. This method use AES encryption and
	 * PKCS7 padding scheme.
	 * 
	 * @param cipherFile
	 *            cipher file path.
	 * @param outClearFile
	 *            output plain file.
	 * @param password
	 *            password used for decryption
	 * @throws ILCipherException
	 *             thrown when decryption fails, e.g. on a wrong password or
	 *             when a file stream can't be created.
	 */
	@Deprecated
	public static void decryptFileWithHeader(File cipherFile, File outClearFile, String password)
			throws ILCipherException {
		Cipher cipher;
		CipherInputStream input = null;
		FileOutputStream output = null;
		try {
			// The header length is recomputed from the password as 1 + its ISO-8859-1 byte count,
			// so the file must have been written with this same password. No password check
			// happens; a wrong one shows up only as a decryption failure.
			int lenHeader = makeHeader(password).length;

			SecretKeySpec key = getAESKey(password);
			byte[] iv = new byte[16];
			Arrays.fill(iv, (byte) 0x00);
			AlgorithmParameterSpec algorithmSpec = new IvParameterSpec(iv);
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, algorithmSpec);
			output = new FileOutputStream(outClearFile);
			FileInputStream fis = new FileInputStream(cipherFile);
			fis.skip(lenHeader);
			input = new CipherInputStream(fis, cipher);
			
			byte buffer[] = new byte[1024 * 1024]; // 1024*1024 bytes buffer
			int count;

			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}

			output.flush();

		} catch (Exception e) {
			throw new ILCipherException(e);

		} finally {
			try {
				if (output != null) {
					output.close();
				}

				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "cause: file stream close fail");
			}
		}
	}
	
	/**
	 * Output has data's length, and the key repeats through i % key.length; an empty key throws
	 * ArithmeticException from the modulo.
	 */
	@Deprecated
	private static byte[] xor(byte key[], byte data[]) {

		byte bOut[];

		bOut = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			bOut[i] = (byte) (data[i] ^ key[i % (key.length)]);
		}
		return bOut;
	}
	
	public static boolean isP2PMode() {
		// False when no network file service is active.
		ILNetFileService netFileService = ILFileServiceMgr
				.getActiveNetFileService();
		if (netFileService == null) {
			return false;
		}
		return netFileService.isP2P();
	}
	
	public static String getVersionName(Context context) {
		// Returns null when the package lookup fails.
		String versionName = null;

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;

	}

	public static void launchSingleFile(final ILEntry entry, final Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(entry.getAbsolutePath_DA());
		// The MIME type comes from the lowercased extension and is null for unknown types.
		String extensiontype = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(
						ILEntry.getExtension(entry.getName().toLowerCase(Locale.ROOT)));
		intent.setDataAndType(Uri.fromFile(file), extensiontype);
		Intent chooser = Intent.createChooser(intent, context.getResources()
				.getString(R.string.ILMessageTipChooseIntent));

		// Resolution is checked on the underlying view intent, so the warning dialog appears when
		// no app can open this type; otherwise the chooser is shown.
		ComponentName name = intent.resolveActivity(context.getPackageManager());
		if (name != null) {
			LogUtils.printLog("extensiontype", "name=" + name.getPackageName() + ",class=" + name.getClassName());
			LogUtils.printLog("extensiontype", "extensiontype " + extensiontype);			
			context.startActivity(chooser);
		}else{
			DialogFactory.showWarningDialog(context, context.getString(R.string.ILMessageTipNoApp));
			
		}
	}
	
	public static boolean checkIfDestinationInSecurityFolder(ILFolder folder) {
		boolean result = false;
		// All three must hold: path under the secure prefix, a USB service present, and the parent
		// path starting with the USB mount path.
		if (folder.getPath().startsWith(ILUtil.SECURE_FOLDER_NAME) && ILFileServiceMgr.getUsbFileService() != null && folder.getParentPathname().startsWith(ILFileServiceMgr.getUsbFileService().getMountPath())) {
			LogUtils.printLog("securePath", "checkIfSecurityFolder " + folder.getPath() + " true");
			result = true;
		} else {
			LogUtils.printLog("securePath", "checkIfSecurityFolder " + folder.getPath() + " false");
		}
		return result;
	} 
	
	public static boolean checkIfSecureFolderToShowPassWord(ILFolder folder) {
		boolean result = false;
		// Stricter than checkIfDestinationInSecurityFolder: the parent path must equal the mount
		// path exactly, not just start with it.
		if (folder.getPath().startsWith(ILUtil.SECURE_FOLDER_NAME) && ILFileServiceMgr.getUsbFileService() != null && folder.getParentPathname().equals(ILFileServiceMgr.getUsbFileService().getMountPath())) {
			LogUtils.printLog("securePath", "checkIfSecurityFolder " + folder.getPath() + " true");
			result = true;
		} else {
			LogUtils.printLog("securePath", "checkIfSecurityFolder " + folder.getPath() + " false");
		}
		return result;
	} 
	
	public static boolean checkIfSecureFiles(List<ILEntry> entry) {
		boolean result = false;
		
		for (int i = 0; i < entry.size(); i++) {
			// The cast runs only after a path matches, because && short-circuits; if the file root
			// isn't an ILLocalFileService at that point it throws ClassCastException.
			if (entry.get(i).getPath().startsWith(SECURE_FOLDER_NAME) && ((ILLocalFileService)FileRoot.getFileRoot()).isUsb()) {
				result = true;
				LogUtils.printLog("securePath", "checkIfSecurityFolderFiles true");
				break;
			}
		}
		
		if (!result) {
			LogUtils.printLog("securePath", "checkIfSecurityFolderFiles false");
		}
		return result;
	}
	
	/**
	 * Path-prefix test only; unlike checkIfSecureFiles it doesn't check for USB.
	 */
	public static boolean checkIfSelectSecureFile(List<ILEntry> entry) {
		boolean result = false;
		
		for (int i = 0; i < entry.size(); i++) {
			LogUtils.printLog("securePath", "checkIfSelectSecureFile true " + entry.get(i).getPath());
			if (entry.get(i).getPath().startsWith(SECURE_FOLDER_NAME)) {
				result = true;
				break;
			}
		}
		if (!result) {
			LogUtils.printLog("securePath", "checkIfSecurityFolderFiles false");
		}
		return result;
	}
	
	public static Animation getCheckThumbAnimation() {
		// One full turn about the view's center.
		Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		animation.setRepeatCount(0);
		// fillAfter keeps the final state after the 500 ms run ends; startNow sets the start time
		// to the current moment.
		animation.setFillAfter(true);
		animation.startNow();
		
		return animation;
	}
	
	/**
	 * Keeps the playlist order. Local roots get a credential from the mount path; other roots get
	 * a new credential copied from the service's ip, port, user name and password.
	 */
	public static List<ILEntry> changeToILEntryList(List<ILPlayListSongs> mPlayListSongsAryList, ILFileService fileRoot) {
		List<ILEntry> fileList = new ArrayList<ILEntry>();
		if (fileRoot instanceof ILLocalFileService) {
			ILCredential credential = new ILCredential(
					fileRoot.getMountPath());
			for (int i = 0; i < mPlayListSongsAryList.size(); i++) {
				ILLocalFile localFile = new ILLocalFile(credential, mPlayListSongsAryList.get(i).song_path);
				fileList.add(localFile);
				LogUtils.printLog(LogUtils.MusicPlayListDetailAdapter, "song_path " + mPlayListSongsAryList.get(i).song_path);
			}
		} else {
			ILCredential credential = new ILCredential(fileRoot.getCredentail().getIp(), fileRoot.getCredentail().getPort(), fileRoot.getCredentail().getUserName(), fileRoot.getCredentail().getUserPass());
			for (int i = 0; i < mPlayListSongsAryList.size(); i++) {
				ILNetFile netFile = new ILNetFile(credential, mPlayListSongsAryList.get(i).song_path);
				fileList.add(netFile);
				LogUtils.printLog(LogUtils.MusicPlayListDetailAdapter, "song_path " + mPlayListSongsAryList.get(i).song_path + " netFile " + netFile.getPath());
			}
		}

		return fileList;
	}
	
	public static List<ILEntry> musicPlayListchangeToILEntryList(Context context, List<ILPlayListInfo> playListInfos, ILFileService fileRoot) {
		List<ILEntry> fileList = new ArrayList<ILEntry>();
		List<ILPlayListSongs> playListSongs = new ArrayList<ILPlayListSongs>();
		
		for (int i = 0; i < playListInfos.size(); i++) {
			// Concatenates the songs of every playlist in the order given; a playlist whose query
			// returns null is skipped.
			if (ILPlayListInfoDAO.querySongsByPlyId(context, playListInfos.get(i).playlist_id) != null) {
				for (int j = 0; j < ILPlayListInfoDAO.querySongsByPlyId(context, playListInfos.get(i).playlist_id).size(); j++) {
					playListSongs.add((ILPlayListSongs) ILPlayListInfoDAO.querySongsByPlyId(context, playListInfos.get(i).playlist_id).get(j));
				}				
			}
		}
		
		if (fileRoot instanceof ILLocalFileService) {
			ILCredential credential = new ILCredential(
					fileRoot.getMountPath());
			for (int i = 0; i < playListSongs.size(); i++) {
				ILLocalFile localFile = new ILLocalFile(credential, playListSongs.get(i).song_path);
				fileList.add(localFile);
			}
		} else {
			ILCredential credential = new ILCredential(fileRoot.getCredentail().getIp(), fileRoot.getCredentail().getPort(), fileRoot.getCredentail().getUserName(), fileRoot.getCredentail().getUserPass());
			for (int i = 0; i < playListSongs.size(); i++) {
				ILNetFile netFile = new ILNetFile(credential, playListSongs.get(i).song_path);
				fileList.add(netFile);
			}
		}

		return fileList;
	}

	/**
	 * 
	 * <code> ifSrcNameTheSame </code> <br>
	 * 
	 * <pre>
	 * check whether any two entries in the list share the same name
	 * </pre>
	 * 
	 * 
	 * @param srcOperateAryList
	 * @return boolean
	 */
	public static boolean ifSrcNameTheSame(List<ILEntry> srcOperateAryList) {
		// Case-sensitive pairwise check that stops at the first duplicate; lists of 0 or 1 entries
		// give false.
		for (int i = 0; i < srcOperateAryList.size(); i++) {
			for (int j = i + 1; j < srcOperateAryList.size(); j++) {
				if (srcOperateAryList.get(i).getName().equals(srcOperateAryList.get(j).getName()))
					return true;
			}
		}

		return false;
	}

	/**
	 * 
	 * <code> getWifiInfo </code> <br>
	 * 
	 * <pre>
	 *  get WifiManager instance
	 * </pre>
	 * 
	 * 
	 * @param context
	 * @return WifiManager
	 */
	public static WifiManager getWifiInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		return wifiManager;
	}

	/**
	 * 
	 * <code> setScreenStatus </code> <br>
	 * 
	 * <pre>
	 *  keep the screen on or release it
	 * </pre>
	 * 
	 * 
	 * @param mActivity
	 * @param isRunning
	 *            void
	 */
	public static void setScreenStatus(Activity mActivity, boolean isRunning) {
		if (isRunning) {
			// While the flag is set, the window keeps the display on; clearing it returns screen
			// timeout to normal.
			mActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * 
	 * <code> getNotificationManager </code> <br>
	 * 
	 * <pre>
	 *   get NotificationManager instance
	 * </pre>
	 * 
	 * 
	 * @param context
	 * @return NotificationManager
	 */
	public static NotificationManager getNotificationManager(Context context) {
		NotificationManager notifiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		return notifiManager;
	}

	public static int sortUtil(final int position) {
		// Maps menu positions 0 to 3 to 0, 2, 8 and 4; every other position gives 0.
		int sortType = 0;
		switch (position) {

		case 0:
			sortType = 0;
			break;
		case 1:
			sortType = 2;
			break;
		case 2:
			sortType = 8;
			break;
		case 3:
			sortType = 4;
			break;
		default:
			sortType = 0;
			break;
		}

		return sortType;
	}
	
	public static boolean packageNameContains(String packageName) {
		// Substring test for two fixed names; a null packageName throws NullPointerException.
		return packageName.contains("facebook") || packageName.contains("twitter");
	}
	
	/**
	 * Same as getVersionName(Context), but uses the application context.
	 */
	public static String getVersionName() {
		String versionName = null;

		try {
			PackageInfo pInfo = ILApplication
					.getContext()
					.getPackageManager()
					.getPackageInfo(
							ILApplication.getContext().getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static boolean isInnerIP(String ipAddress) {
		boolean isInnerIp = false;
		long ipNum = getIpNum(ipAddress);
		/**
		 * 前面三个时保留IP地址(私网IP) 10.0.0.0 - 10.255.255.255 172.16.0.0 - 172.31.255.255
		 * 192.168.0.0 - 192.168.255.255 127.x.x.x是本机地址
		 **/
		long aBegin, aEnd, bBegin, bEnd, cBegin, cEnd;
		aBegin = getIpNum("10.0.0.0");
		aEnd = getIpNum("10.255.255.255");
		bBegin = getIpNum("172.16.0.0");
		bEnd = getIpNum("172.31.255.255");
		cBegin = getIpNum("192.168.0.0");
		cEnd = getIpNum("192.168.255.255");
		isInnerIp = isInner(ipNum, aBegin, aEnd) || isInner(ipNum, bBegin, bEnd)
				|| isInner(ipNum, cBegin, cEnd) || ipAddress.equals("127.0.0.1");
		return isInnerIp;
	}

	/**
	 * 
	 * <code>isSiteLocalAddress</code> 如果不是外网网址,则返回true
	 *         <p>
	 * 
	 * 
	 * @param ip
	 * @return
	 */
	public static boolean isSiteLocalAddress(String ip) {
		try {
			// getByName may do a DNS lookup when given a host name; an unresolvable name gives
			// false.
			return InetAddress.getByName(ip).isSiteLocalAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static long getIpNum(String ipAddress) {
		String[] ip = ipAddress.split("\\.");
		long a = Integer.parseInt(ip[0]);
		long b = Integer.parseInt(ip[1]);
		long c = Integer.parseInt(ip[2]);
		long d = Integer.parseInt(ip[3]);
		long ipNum = a * 256 * 256 * 256 + b * 256 * 256 + c * 256 + d;
		return ipNum;
	}

	private static boolean isInner(long userIp, long begin, long end) {
		// Both bounds are inclusive.
		return (userIp >= begin) && (userIp <= end);
	}

	/**
	 * 
	 * <code> ifDesNameTheSameWithSource </code> <br>
	 * 
	 * <pre>
	 * collect destination entries whose names match a source entry,
	 * ignoring uppercase & lowercase
	 * </pre>
	 * 
	 * 
	 * @param mSrcOperateAryList  Source is selected
	 * @param destinationList  Destination list
	 * @return List<ILEntry>
	 */
	public static List<ILEntry> ifDesNameTheSameWithSource(List<ILEntry> mSrcOperateAryList, List<ILEntry> destinationList) {
		// Matches case-insensitively and returns destination entries. A destination that matches k
		// sources appears k times, and order follows the source list first.
		List<ILEntry> copyLocalList = new ArrayList<>(mSrcOperateAryList);
		List<ILEntry> sameNameList = new ArrayList<>();

		for (int i = 0; i < copyLocalList.size(); i++) {
			for (int j = 0; j < destinationList.size(); j++) {
				if ((copyLocalList.get(i).getName().equalsIgnoreCase(destinationList.get(j).getName()))) {
					sameNameList.add(destinationList.get(j));
				}
			}
		}
		return sameNameList;
	}
}
