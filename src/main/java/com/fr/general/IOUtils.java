/*
 * Static helpers for files, streams, zip archives, images and classpath resources; many methods
 * hand off directly to CommonIOUtils or ResourceLoader. Resource lookup runs through readResource:
 * plugin path transformers may rewrite the path, then LazyResourceReader is tried, then the
 * classpath relative to GeneralUtils, then the file system, then the environment provider for .cpt
 * and .xml names. Image reading builds on readResource or URL streams and shares CommonIOUtils'
 * path-keyed image cache, which a listener registered in the static initializer clears when the
 * servlet stops. The zip helpers write directory trees to JDK or Apache zip streams and extract
 * archives; unZipFilesGBK rejects entries that resolve outside the output directory.
 */
package com.fr.general;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ImageUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.ResourcePathTransformer;
import com.fr.stable.pinyin.ChineseHelper;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.resource.ResourceLoader;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import net.lingala.zip4j.core.ZipFile;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.Channel;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IOUtils {
	public static final int ONE_MB = 1024;
	public static final int TW_MB = 32768;

	static {
		// Registered once at class load, so images held in the shared cache are released when the
		// servlet stops.
		ServletContext.addServletContextListener(new ServletContextAdapter() {
			public void onServletStop() {
				CommonIOUtils.removeAllImageCache();
			}
		});
	}

	public static boolean renameTo(File from, File to) {
		return CommonIOUtils.renameTo(from, to);
	}

	public static void renameToUncatchErr(File from, File to) throws Exception{
		CommonIOUtils.renameToUncatchErr(from, to);
	}

	public static void close(Channel c) {
		CommonIOUtils.close(c);
	}
	
	public static void close(OutputStream out_s) {
		CommonIOUtils.close(out_s);
	}

	public static void close(InputStream in_s) {
		CommonIOUtils.close(in_s);
	}

	/**
	 * Reads each path with readResourceAsString (UTF-8) and puts splitChar between neighbours but
	 * not after the last, e.g. ["a.js","b.js"] with ';' gives "<a>;<b>". An unreadable path
	 * contributes "" but its separators stay, and an empty array gives "".
	 */
	public static String concatFiles(String[] srcPaths, char splitChar) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < srcPaths.length; i++) {
			s.append(readResourceAsString(srcPaths[i]));
			if (i < srcPaths.length - 1) s.append(splitChar);
		}
		return s.toString();
	}

	public static void copyFilesInDirByPath(String srcPath, String trgPath)
 throws IOException {
		CommonIOUtils.copyFilesInDirByPath(srcPath, trgPath);
	}

	public static void copy(File src, File trg) throws IOException {
		CommonIOUtils.copy(src, trg);
	}

	public static void copy(InputStream src, String fileName, File dest) throws IOException{
		CommonIOUtils.copy(src, fileName, dest);
	}

	public static void cover(File src, File trg){
		CommonIOUtils.cover(src, trg);
	}

	public static void copyBinaryTo(InputStream in_s, OutputStream out_s) throws IOException {
		CommonIOUtils.copyBinaryTo(in_s, out_s);
	}

	/**
	 * Name of the single entry that toZipOut writes and toZipIn requires, so both sides must use
	 * this constant.
	 */
	private static final String ZIP_ENTRY_NAME = "finereport_cpt";

	/**
	 * The returned stream is already inside the entry, so callers write content directly and must
	 * finish or close the stream themselves.
	 */
	public static ZipOutputStream toZipOut(OutputStream out) throws Exception {
		ZipOutputStream zos = new ZipOutputStream(out);
		zos.putNextEntry(new ZipEntry(ZIP_ENTRY_NAME));
		return zos;
	}

	/**
	 * Returns the stream positioned at the first entry's data only when that entry is named
	 * ZIP_ENTRY_NAME. When there is no entry or the name differs it returns null, and the passed
	 * stream is not closed.
	 */
	public static ZipInputStream toZipIn(InputStream in) throws Exception {
		ZipInputStream zipin = new ZipInputStream(in);
		ZipEntry ze = zipin.getNextEntry();
		if (ze == null){
			return null;
		}
		if (ComparatorUtils.equals(ZIP_ENTRY_NAME, ze.getName())) return zipin;
		return null;
	}

	/**
	 * A directory passes a null base, so the directory itself gets no entry and its children sit
	 * at the archive root. A single file is stored under its own name. For example, zipping dir
	 * "out" that holds a.txt and sub/b.txt yields "a.txt", "sub/" and "sub/b.txt".
	 */
	public static void zip(ZipOutputStream o, File file) throws Exception {
		zip(o, file, file.isDirectory() ? null : file.getName());
	}

	/**
	 * Recursive. base is the entry path for f, and a directory adds a "base/" entry when base is
	 * non-null. A directory passes "base/" as the prefix of each child's path, while a null or
	 * empty base adds no prefix.
	 */
	private static void zip(ZipOutputStream out, File f, String base) throws Exception {
		if (f.isDirectory()) {
			File[] fl = f.listFiles();
			if (base != null) {
				out.putNextEntry(new ZipEntry(base + "/"));
			}
			String prefix = (base == null || base.length() == 0 ? "" : base + "/");
			for (int i = 0; i < fl.length; i++) {
				zip(out, fl[i], prefix + fl[i].getName());
			}

		} else {
			// File branch: the content is copied in 1024-byte chunks into a new entry named base.
			FRLoggerFactory.getLogger().info("compress files" + base);
			out.putNextEntry(new ZipEntry(base));
			FileInputStream in = new FileInputStream(f);
			int b;
			byte [] buffer = new byte[1024];
			while ((b = in.read(buffer)) > 0) {
				out.write(buffer, 0, b);
			}
			in.close();
			try{
				// flush is invoked reflectively, and any Throwable is only logged at info level,
				// so zipping continues.
				StableUtils.invokeMethod(out, "flush");
			}catch(Throwable e){
				FRLoggerFactory.getLogger().info(e.getMessage());
			}
		}
	}

	/**
	 * Same tree walk as the private zip, but for Apache zip streams and with a caller-chosen base.
	 * flush is called directly, so its failures propagate.
	 */
	public static void zip(org.apache.tools.zip.ZipOutputStream out, File f, String base) throws Exception {
		if (f.isDirectory()) {
			File[] fl = f.listFiles();
			if (base != null) {
				out.putNextEntry(new org.apache.tools.zip.ZipEntry(base + "/"));
			}
			String prefix = (base == null || base.length() == 0 ? "" : base + "/");
			for (int i = 0; i < fl.length; i++) {
				zip(out, fl[i], prefix + fl[i].getName());
			}

		} else {
			FRLoggerFactory.getLogger().info("compress files" + base);
			out.putNextEntry(new org.apache.tools.zip.ZipEntry(base));
			FileInputStream in = new FileInputStream(f);
			int b;
			byte [] buffer = new byte[1024];
			while ((b = in.read(buffer)) > 0) {
				out.write(buffer, 0, b);
			}
			in.close();
			out.flush();
		}
	}
	
	public static void unzip(File sourceZipFile, String outputDirectory){
		unzip(sourceZipFile, outputDirectory, null);
	}
	
	/**
	 * Extracts with zip4j. A non-empty charsetName sets how entry names are decoded, otherwise the
	 * library default applies. Every exception is logged and swallowed, so the caller gets no
	 * signal of failure.
	 */
	public static void unzip(File sourceZipFile, String outputDirectory, String charsetName) {
		try {
            FRLoggerFactory.getLogger().info("start unzip file:" + sourceZipFile.getAbsolutePath());
			ZipFile zipFile = new ZipFile(sourceZipFile);
			if (StringUtils.isNotEmpty(charsetName)) {
				zipFile.setFileNameCharset(charsetName);
			}
			zipFile.extractAll(outputDirectory);
            FRLoggerFactory.getLogger().info("unzip file:" + sourceZipFile.getAbsolutePath() + " finished");
		} catch (Exception e) {
			FRLoggerFactory.getLogger().error("error when unzip:" + e.getMessage(), e);
		}
    }

	public static void openWindowsFolder(String dir) {
		CommonIOUtils.openWindowsFolder(dir);
	}


	public static String inputStream2String(InputStream input) throws UnsupportedEncodingException{
		return CommonIOUtils.inputStream2String(input);
	}
	
	public static String inputStream2String(InputStream input, String charsetName) throws UnsupportedEncodingException {
		return CommonIOUtils.inputStream2String(input, charsetName);
	}

	public static byte[] inputStream2Bytes(InputStream is){
		return CommonIOUtils.inputStream2Bytes(is);
	}

	public static void copyCharTo(Reader src, Writer trg) throws IOException {
		CommonIOUtils.copyCharTo(src, trg);
	}

	public static BufferedImage readImageWithCache(String str) {
		return readImage(str, true);
	}

	public static BufferedImage readCacheImage(String name){
		return CommonIOUtils.readCacheImage(name);
	}

	/**
	 * A cache hit returns early, and the instanceof test also rejects null. Online URLs open
	 * through URL, and on FileNotFoundException it retries with Chinese characters
	 * percent-encoded; any other path goes through readResource. Only images that decode
	 * successfully are cached, under the raw path.
	 */
	private static BufferedImage readImage(String path, boolean useCache) {
		BufferedImage cacheImg = null;
		if (useCache) {
			cacheImg = readCacheImage(path);
		}
		if (cacheImg instanceof BufferedImage) {
			return cacheImg;
		}

		InputStream stream = null;
		if (isOnlineUrl(path)) {
			try {
				stream = new URL(path).openStream();
			} catch (FileNotFoundException ex) {
				stream = readFromChinesePath(path);
			} catch (IOException ex) {
				FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
			}
		} else {
			stream = readResource(path);
		}
		// No stream at all is the only case in which this method returns null.
		if (stream == null) {
			return null;
		}

		BufferedImage image = null;
		try {
			image = readImage(stream);
			stream.close();
		} catch (IOException ex) {
			FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
		}

		if (useCache && path != null && image != null) {
			CommonIOUtils.putCacheImage(path, image);
		}
		
		// A failed or empty decode yields a 0x0 image rather than null, and that image is not
		// cached.
		return image != null ? image : CoreGraphHelper.createBufferedImage(0, 0);
	}

	private static boolean isOnlineUrl(String path){
		if(StringUtils.isEmpty(path)){
			return false;
		}
		path = path.toLowerCase(Locale.ROOT);
		return path.startsWith("http:") || path.startsWith("https:") 
				|| path.startsWith("ftp:") || path.startsWith("sftp:");
	}

	/**
	 * Each Chinese character is replaced by its UTF-8 percent-encoding (e.g. a three-byte
	 * character becomes "%XX%XX%XX") and every other character is kept as is. Any failure is
	 * logged and null is returned.
	 */
	private static InputStream readFromChinesePath(String path) {
		InputStream stream = null;
		try {
			StringBuffer sb = new StringBuffer();
			int len = path.length();
			for (int i = 0; i < len; i++) {
				char c = path.charAt(i);
				if (ChineseHelper.isChineseCharacter(c)) {
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
				} else {
					sb.append(c);
				}
			}
			path = sb.toString();

			stream = new URL(path).openStream();
		} catch (Exception ex2) {
			FRLoggerFactory.getLogger().error(ex2.getMessage(), ex2);
		}
		return stream;
	}

	public static BufferedImage readImage(String path) {
		return readImage(path,false);
	}

	/**
	 * The cached read is used. A null image is logged by path and replaced with an empty
	 * ImageIcon, so callers always get a non-null Icon.
	 */
	public static Icon readIcon(String str) {
		BufferedImage img = readImageWithCache(str);
		if(img == null){
			FRLoggerFactory.getLogger().error(str);
			return new ImageIcon();
		}
		return new ImageIcon(img);
	}

	public static int removeAllImageCache() {
		return CommonIOUtils.removeAllImageCache();
	}

	public static BufferedImage readImage(InputStream in) throws IOException{
        return CommonIOUtils.readImage(in);
	}
        
	/**
	 * A classpath hit is returned only when the path has no ".." and does not end in .xml or .cpt.
	 * Other paths fall through to the file system and the environment provider.
	 */
	private static boolean checkPrivilege(String path) {
		return path.indexOf("..") == -1 && !path.endsWith(".xml") && !path.endsWith(".cpt");
	}

	/**
	 * Null or empty gives null. A SecurityException gives null, and any other exception is
	 * rethrown wrapped in a RuntimeException. When a classpath stream is found but checkPrivilege
	 * rejects the path, that stream is not returned and the file lookup runs instead.
	 */
	public static InputStream readResource(String path) {
		if (path == null || path.length() <= 0) {
			return null;
		}
		String transformedPath = transformPath(path);
		// An empty transform result keeps the original path.
		if (StringUtils.isNotEmpty(transformedPath)) {
			path = transformedPath;
		}
		LazyResourceReader lazyReader =  LazyResourceReader.getInstance();
		InputStream inStream = null;

		inStream = lazyReader.readResource(path);
		if (inStream == null) {
			if (path.startsWith("/")) {
				// Classpath names are made absolute, so "img/a.png" is looked up as "/img/a.png".
				inStream = IOUtils.getResourceAsStream(path, GeneralUtils.class);
			} else {
				inStream = IOUtils.getResourceAsStream("/" + path, GeneralUtils.class);
			}
		}
		if (inStream != null && checkPrivilege(path)) {
			return inStream;
		}
		
		try {
			if (new File(path).exists()) {
				return new FileInputStream(path);
			} else {
				return checkEmbered(path);
			}
		} catch (SecurityException e) {
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * The first transformer that accepts the path decides the result. HashSet iteration order is
     * unspecified, so when several accept, which one applies is not fixed. With no match the path
     * is returned unchanged.
     */
    private static String transformPath(String path) {
        for (ResourcePathTransformer transformer : getResourcePathTransformers()) {
            if (transformer.accept(path)) {
                return transformer.transform(path);
            }
        }
        return path;
    }

    /**
     * Merges transformers from the extra class manager, when one exists, with the marked objects.
     * The set drops entries that are equal.
     */
    private static Set<ResourcePathTransformer> getResourcePathTransformers() {
        Set<ResourcePathTransformer> transformers = new HashSet<ResourcePathTransformer>();
        ExtraClassManagerProvider extraClassManager = StableFactory.getExtraClassManager();
        if (extraClassManager != null) {
            transformers.addAll(extraClassManager.getArray("ResourcePathTransformer"));
        }

        transformers.addAll(Arrays.asList((ResourcePathTransformer[])
                StableFactory.getMarkedObjectsFromCollection("ResourcePathTransformer", ResourcePathTransformer.class)));

        return transformers;
    }

	/**
	 * A .cpt name is read from "reportlets" and an .xml name from "resources" through the
	 * environment provider. The content is decoded as UTF-8, passed through
	 * CodeUtils.passwordEncode and returned as UTF-8 bytes. Any other suffix, or a null from the
	 * provider, gives null. On an exception the method returns whatever in holds at that point.
	 */
	private static InputStream checkEmbered(String path) {
		InputStream in = null;
		try {
			if (path.endsWith(".cpt")) {
				in = GeneralContext.getEnvProvider().readBean(path, "reportlets");
			}
			if (path.endsWith(".xml")) {
				in = GeneralContext.getEnvProvider().readBean(path, "resources");
			}
			if (in == null) {
                return in;
			}
			String content = CodeUtils.passwordEncode(inputStream2String(in, "UTF-8"));
			byte[] bcontent = content.getBytes("UTF-8");
			return new ByteArrayInputStream(bcontent);
		} catch (Exception e) {
		}
		return in;
	}

	public static void writeImage(Image image, String imageType, OutputStream outputStream) {
		ImageUtils.writeImage(image, imageType, outputStream);
	}

	public static String readResourceAsString(String url) {
		return readResourceAsString(url, "UTF-8");
	}

    /**
     * Lines are joined with '\n' and no trailing newline, so "\r\n" endings become '\n'. Because a
     * newline is added only once buf is non-empty, leading empty lines vanish: "\nA" gives "A". A
     * missing resource gives "". I/O errors are logged, and the text read so far is returned.
     */
    public static String readResourceAsString(String url, String encoding) {
        StringBuffer buf = new StringBuffer();
        InputStream in = readResource(url);
        if (in != null) {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(in, encoding));
                String s;
                while ((s = br.readLine()) != null) {
                    if (buf.length() > 0) buf.append('\n');
                    buf.append(s);
                }
            } catch (UnsupportedEncodingException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            } catch (IOException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    FRLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return buf.toString();
    }

	/**
	 * Reads with the cache. Any exception, including from the cast, is logged and null is
	 * returned.
	 */
	public static BufferedImage downloadImageFromUrl(String path){
		try {
			return (BufferedImage) readImageFromPath(path, true);
		} catch (Exception ex) {
			FRLoggerFactory.getLogger().error(ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * One trailing '/' or '\' is stripped, e.g. "img/a.png/" becomes "img/a.png", then the trimmed
	 * path is tried. Only when that yields null, an environment provider exists and the path is
	 * not blank, the path is retried under the parent directory of the environment path.
	 */
	private static Image readImageFromPath(Object o, boolean useCache){
        String path = (String) o;
		if (path.endsWith("/") ||path.endsWith("\\") ) {
			path = path.substring(0, ((String) o).length() - 1);
		}
		BufferedImage  pic = getBufferedImage(useCache, path.trim());
		if (pic == null && GeneralContext.getEnvProvider() != null&& StringUtils.isNotBlank(path)) {
			pic = getBufferedImage(useCache, StableUtils.pathJoin(new File(GeneralContext.getEnvProvider().getPath()).getParent(), GeneralUtils.objectToString(path)));
		}
		return pic;
	}

	/**
	 * With the cache on, it looks up the cache, then calls readImageWithCache, which checks the
	 * cache again and stores the result. With the cache off, nothing is read from or written to
	 * the cache.
	 */
	private static BufferedImage getBufferedImage(boolean useCache, String imagePath) {
		if(useCache){
            BufferedImage cacheImage = readCacheImage(imagePath);
			if(cacheImage != null){
				return cacheImage;
            }
            return readImageWithCache(imagePath);
		} else {
            return readImage(imagePath);
        }
	}

	/**
	 * Sets the JVM-wide sun.zip.encoding property to sun.jnu.encoding. It deletes and recreates
	 * the output directory, so existing contents are lost. Entry names are read as GBK and each
	 * entry is extracted. It returns true on success and false on any exception, and the zip is
	 * always closed quietly.
	 */
	public static boolean unZipFilesGBK(String sourceZipFile, String outputDirectory) throws Exception {
		System.setProperty("sun.zip.encoding", System.getProperty("sun.jnu.encoding"));
		org.apache.tools.zip.ZipFile zipFile = null;
		try {
			StableUtils.deleteFile(new File(outputDirectory));
			new File(outputDirectory).mkdirs();
			File file = new File(sourceZipFile);
			zipFile = new org.apache.tools.zip.ZipFile(sourceZipFile,"GBK");
			if (!file.exists() && file.length() <= 0) {
				throw new Exception("no zip file!");
			}
			String strDirectory = new File(outputDirectory).getAbsolutePath();
			Enumeration e = zipFile.getEntries();
			while (e.hasMoreElements()) {
				org.apache.tools.zip.ZipEntry zipEnt = (org.apache.tools.zip.ZipEntry) e.nextElement();
                String entryName = zipEnt.getName();
				if (zipEnt.isDirectory()) {
					String name = entryName;
					File folder = resolveEntryFile(strDirectory, name);
					folder.mkdirs();
				} else {
					unzipFile(zipFile, strDirectory, zipEnt);
				}

			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			org.apache.tools.zip.ZipFile.closeQuietly(zipFile);
		}
	}

	/**
	 * The canonical target must equal the base or lie under base plus separator. With base /out,
	 * entry "../x" resolves to /x and throws. The added separator stops "/out2/a" from passing as
	 * a path under "/out".
	 */
	private static File resolveEntryFile(String directory, String entryName) throws IOException {
		File target = new File(directory + File.separator + entryName);
		String basePath = new File(directory).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("zip entry is outside of the target directory: " + entryName);
		}
		return target;
	}

	/**
	 * For each '/' in the entry name it creates that directory level with mkdir, each checked by
	 * resolveEntryFile. For example, "a/b/c.txt" creates a, then a/b, then writes c.txt. The data
	 * is copied one byte at a time through buffered streams.
	 */
	private static void unzipFile(org.apache.tools.zip.ZipFile azipFile, String astrDirectory,org.apache.tools.zip.ZipEntry zipEnt) throws IOException {
        String entryName = zipEnt.getName();

        String unzippedFileString = resolveEntryFile(astrDirectory, entryName).getPath();
		InputStream inStream = azipFile.getInputStream(zipEnt);
		BufferedInputStream inBuff = new BufferedInputStream(inStream);
        String neutralizedString = entryName;
		for (int i = 0; i < neutralizedString.length(); i++) {
			String s = neutralizedString.substring(i, i + 1);
			if (s.equalsIgnoreCase("/")) {
				File folder = resolveEntryFile(astrDirectory, neutralizedString.substring(0, i));
				if (!folder.exists()) {
					folder.mkdir();
				}
			}
		}
        FileOutputStream fileOut = new FileOutputStream(unzippedFileString);
		BufferedOutputStream outBuff = new BufferedOutputStream(fileOut);
		int data;
        while ((data = inBuff.read()) != -1) {
			outBuff.write((byte) data);
		}
		outBuff.close();
		fileOut.close();
	}
	
    public static URL getResource(String name, Class<?> clazz) {
        return ResourceLoader.getResource(name, clazz);
    }
    
    /**
     * Turns a null from ResourceLoader into MissingResourceException, the same failure
     * ResourceBundle.getBundle reports.
     */
    public static ResourceBundle getBundle(String name, Locale locale, Class<?> clazz){
        ResourceBundle bundle = ResourceLoader.getBundle(name, locale, clazz);
        if (bundle == null) {
            throw new java.util.MissingResourceException("Can't find bundle " + name + ", locale " + locale, name, "");
        }
        return bundle;
    }
    
    public static InputStream getResourceAsStream(String name, Class<?> clazz) {
        return ResourceLoader.getResourceAsStream(name, clazz);
    }

    public static java.util.Enumeration<java.net.URL> getResources(String name, Class<?> clazz) throws IOException{
        return ResourceLoader.getResources(name, clazz);
    }
}
