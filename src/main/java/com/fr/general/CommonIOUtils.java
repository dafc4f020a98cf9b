/*
 * Moves, copies, zips and reads files and streams, and holds a small shared image cache. renameTo
 * and renameToUncatchErr both go through doRenameTo, which tries a plain rename first and
 * otherwise copies, using a channel transfer with a stream copy as fallback, then deletes the
 * source. If that attempt returns false, the same move is registered with ExecutorUtils as a
 * repeatable task. The directory copy methods recurse down to copy(InputStream, String, File),
 * which delegates to copyBinaryTo. The image cache is a static map guarded by one read-write lock
 * that every cache method takes.
 */
package com.fr.general;

import com.fr.log.FRLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.ExecutorUtils;
import com.fr.stable.OperatingSystem;
import com.fr.stable.StringUtils;
import com.fr.stable.Task;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * IO 文件流相关工具类
 */
public class CommonIOUtils {
    /**
     * Used as the byte buffer size in the private zip method, so each read from a zipped file
     * moves at most 1024 bytes.
     */
    public static final int ONE_MB = 1024;// 1024字节
    /**
     * Buffer size for the stream copies in doRenameTo and copyBinaryTo.
     */
    private static final int TEN_KB = 10 * 1024;// 10240字节
    /**
     * Buffer size for inputStream2Bytes (bytes) and copyCharTo (chars).
     */
    public static final int TW_MB = 32 * 1024;// 32768字节

    /**
     * Insertion-ordered map, because the map is created without access order, so removeEldestEntry
     * drops the earliest inserted image once a put takes the size above 500. Because get does not
     * reorder an insertion-ordered LinkedHashMap, lookups can share the read lock.
     */
    private static LinkedHashMap<String, BufferedImage> imageMap = new LinkedHashMap<String, BufferedImage>(){
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAXIMUMIMAGECACHE;
        }
    };
    /**
     * Non-fair lock shared by readCacheImage, putCacheImage and removeAllImageCache.
     */
    private static ReadWriteLock lock = new ReentrantReadWriteLock(false);

    private static final int MAXIMUMIMAGECACHE = 500;
    
    /**
     * 从一个文件转移到另一个文件.
     */
    public static boolean renameTo(final File oldFile, final File newFile) {
        try {
            // A false result means neither the rename nor the copy-and-delete finished. The caller
            // still gets false at once, while the retry task runs later.
            final boolean doRenameTo = doRenameTo(oldFile, newFile);
            if (!doRenameTo) {
                /**
                 * 延迟移动文件
                 */
                ExecutorUtils.addRepeatableTask(new Task(50L) {
                    @Override
                    public boolean doExecute() throws Exception {
                        return doRenameTo(oldFile, newFile);
                    }
                });
            }
            return doRenameTo;
        } catch (Exception e) {
            // Failures during this first attempt are only logged, never rethrown, so callers see
            // nothing but false.
            FRLoggerFactory.getLogger().error("error:" + e.getMessage());
            return false;
        }
    }

    /**
     * 从一个文件转移到另一个文件
     *
     * @param oldFile 源文件
     * @param newFile 目标文件
     */
    public static void renameToUncatchErr(final File oldFile, final File newFile) throws Exception {
        // Unlike renameTo, exceptions from this first attempt reach the caller. Only a false
        // result leads to the deferred retry.
        if (doRenameTo(oldFile, newFile)) {
            return;
        }
        /**
         * 延迟移动文件
         */
        ExecutorUtils.addRepeatableTask(new Task(50L) {
            @Override
            public boolean doExecute() throws Exception {
                return doRenameTo(oldFile, newFile);
            }
        });
    }

    
    private static boolean doRenameTo(File oldFile, File newFile) throws Exception{
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            boolean isRename = false;
            // The rename is only tried when the target does not exist yet. An existing target goes
            // straight to the copy branch, where FileOutputStream truncates and overwrites it.
            if (null != newFile && !newFile.exists()) {
                isRename = oldFile.renameTo(newFile);
            }
            // 重命名失败时改为复制后删除源文件
            if (!isRename) {
                CommonUtils.makeSureFileExist(oldFile);
                CommonUtils.makeSureFileExist(newFile);
                // Copy-then-delete path. The result is whatever delete returns, so a full copy
                // whose source cannot be deleted still reports false and leaves both files in
                // place.
                if(copyUsingFileChannels(oldFile, newFile)) {
                    return oldFile.delete();
                } else {
                    byte[] buff = new byte[TEN_KB];
                    fis = new FileInputStream(oldFile);
                    fos = new FileOutputStream(newFile);
                    int readnum;
                    // Reads until read returns -1 at end of stream, writing only the readnum bytes
                    // actually filled in each pass.
                    while ((readnum = fis.read(buff)) > 0) {
                        fos.write(buff, 0, readnum);
                    }
                    fos.flush();
                    return oldFile.delete();
                }
            } else {
                return true;
            }
        } finally {
            close(fis);
            close(fos);
        }
    }

    /**
     * 使用nio提升性能
     *
     * @param source 源文件
     * @param target 目标文件
     */
    private static boolean copyUsingFileChannels(File source, File target) throws IOException {
        try {
            FileInputStream fin = null;
            FileOutputStream fot = null;
            FileChannel fcin = null;
            FileChannel fcot = null;
            try {
                fin = new FileInputStream(source);
                fot = new FileOutputStream(target);
                fcin = fin.getChannel();
                fcot = fot.getChannel();
                // Chunk of 16 MB (16777216 bytes) per transferFrom call. For example, a 40 MB
                // source moves as 16, 16 and 8 MB if each call transfers its full count.
                int bufferSize = 1024 * 1024 * 16;
                // The size is read once, so the loop copies only the bytes that were present when
                // it started.
                long size = fcin.size();
                long pos = 0;
                long count;
                while (pos < size) {
                    count = size - pos > bufferSize ? bufferSize : size - pos;
                    // pos advances by the count actually transferred, so a short transfer is
                    // resumed from where it stopped on the next pass.
                    pos += fcot.transferFrom(fcin, pos, count);
                }
            } finally {
                // Channels are closed before their streams, and each close swallows its own
                // IOException, so one failure does not stop the later closes.
                close(fcin);
                close(fcot);
                close(fot);
                close(fin);
            }
        } catch (Exception e) {
            // Any failure, IOException included, becomes false, which makes doRenameTo fall back
            // to its stream copy.
            return false;
        }
        return true;
    }

    /**
     * 关闭通道
     * @param channel 通道
     */
    public static void close(Channel channel) {
        // Null-safe close that silently ignores IOException, as do the two stream overloads below.
        if (null != channel) {
            try {
                channel.close();
            } catch (IOException ignored) {

            }
        }
    }

    public static void close(OutputStream stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException ignored) {

            }
        }
    }

    public static void close(InputStream stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException ignored) {

            }
        }
    }

    /**
     * 将一个文件夹下的文件copy至另一文件夹下.
     */
    public static void copyFilesInDirByPath(String sourcePath, String targetPath) throws IOException {
        // Empty paths, a target that cannot be created, and a missing source all return quietly
        // without any error.
        if (StringUtils.isEmpty(sourcePath) || StringUtils.isEmpty(targetPath)) {
            return;
        }

        File src = new File(sourcePath);
        File dest = new File(targetPath);
        if (!CommonUtils.mkdirs(dest)) {
            return;
        }

        if (!src.exists()) {
            return;
        }
        File[] files = src.listFiles();

        // Copies the children of the source folder into the target, not the folder itself. For
        // example, /a holding x.txt gives /b/x.txt, not /b/a/x.txt.
        for (int i = 0; i < files.length; i++) {
            copy(files[i], dest);
        }
    }

    /**
     * 将file复制到另一个目录下去,如果file是个目录,则递归的复制其下的文件、目录.
     */
    public static void copy(File source, File dest) throws IOException {
        // For example, copy(/s/docs, /t), where docs holds r.txt, creates /t/docs and then
        // /t/docs/r.txt. A path that is neither a file nor a directory copies nothing.
        if (source.isFile()) {// 需要copy的是文件,直接copy
            copy(new FileInputStream(source), source.getName(), dest);
        } else if (source.isDirectory()) {// 如果是目录,则递归的调用copy
            File newDest = new File(dest, source.getName());
            if (CommonUtils.mkdirs(newDest)) {
                File[] files = source.listFiles();
                for (int i = 0; i < files.length; i++) {
                    copy(files[i], newDest);
                }
            }
        }
    }

    /**
     * 将Steam流指向的内容复制到dest目录下的新建文件fileName中.
     */
    public static void copy(InputStream source, String fileName, File dest) throws IOException {
        // The target is always dest/fileName, and any existing file of that name is truncated by
        // the FileOutputStream.
        File newFile = new File(dest, fileName);
        CommonUtils.makeSureFileExist(newFile);

        OutputStream output = new FileOutputStream(newFile);
        try {
            copyBinaryTo(source, output);// 复制文件
        } finally {
            // Both the caller's stream and the new file are closed here, also after a failed
            // copy, so the source stream cannot be reused afterwards.
            source.close();
            output.close();
        }
    }

    /** 将source文件复制到target中去，并覆盖原target */
    public static void cover(final File source, final File target) {
        // A missing source or a null target does nothing. Read or write errors are logged, not
        // thrown, so callers cannot tell a failed copy from a successful one.
        if (source == null || !source.exists() || target == null) {
            return;
        }
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            CommonUtils.makeSureFileExist(target);
            // Opening the target truncates it first, so a failure midway can leave it partly
            // written.
            fos = new FileOutputStream(target);
            fis = new FileInputStream(source);
            copyBinaryTo(fis, fos);
        } catch (IOException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(),e);
        }finally {
            try{
                if(null!=fos){
                    fos.close();
                }
                if(null!=fis){
                    fis.close();
                }
            } catch(IOException e){
                FRLoggerFactory.getLogger().error(e.getMessage(),e);
            }
        }
    }

    /** 将inputStream对应的输入流输入到outputStream对应的文件中*/
    public static void copyBinaryTo(InputStream inputStream, OutputStream outputStream)
            throws IOException{
        // Neither stream is closed here, and the caller owns both. The catch rethrows the same
        // exception unchanged.
        try {
            int readnum;
            byte[] buff = new byte[TEN_KB];
            while ((readnum = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, readnum);
            }
            outputStream.flush();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * 压缩文件
     * @param zos 压缩流
     * @param file 待压缩文件
     * @throws Exception 文件读写错误
     */
    public static void zip(ZipOutputStream zos, File file) throws Exception{
    // A directory is zipped with a null name, so it gets no entry of its own and its children sit
    // at the root of the archive. For example, d holding a.txt and sub/b.txt yields the entries
    // a.txt, sub/ and sub/b.txt.
    zip(zos,file,file.isDirectory() ? null : file.getName());
    }

    /**
     * 压缩文件
     * @param zos 压缩流
     * @param file 待压缩文件
     * @param nameAfterZip 压缩流中文件的名称
     * @throws Exception 文件读写错误
     */
    private static void zip(ZipOutputStream zos, File file,String nameAfterZip) throws Exception{
        int BUFFER = ONE_MB;
        if(file.isDirectory()){
            File[] subFiles = file.listFiles();
            if(nameAfterZip!=null){
                // A directory entry is marked by its trailing slash. An empty directory still
                // appears this way.
                zos.putNextEntry(new ZipEntry(nameAfterZip+"/"));
            }
            // A null or empty prefix gives children bare names, and otherwise each child name is
            // prefixed with parent + "/".
            String tempNameAfterZip = nameAfterZip==null||nameAfterZip.length()==0?"":nameAfterZip+"/";
            for(int i =0 ; i < subFiles.length;i++){
                zip(zos,subFiles[i],tempNameAfterZip+subFiles[i].getName());
            }
        }else{
            FRLoggerFactory.getLogger().info("compress files" + nameAfterZip);

            // No closeEntry call follows because ZipOutputStream closes the previous entry when
            // putNextEntry is called again.
            zos.putNextEntry(new ZipEntry(nameAfterZip));
            FileInputStream is = new FileInputStream(file);

            int count = 0;
            byte data[] = new byte[BUFFER];
            while ((count = is.read(data)) > 0) {
                zos.write(data, 0, count);
            }
            is.close();

            try {
                // A flush requested reflectively by name. Any failure is logged at info level and
                // the zipping goes on.
                CommonUtils.invokeMethod(zos, "flush");
            } catch (Throwable e) {
                FRLoggerFactory.getLogger().info(e.getMessage());
            }
        }
    }
    /**
     * 打开文件位置
     *
     * @param path     文件路径
     */
    public static void openWindowsFolder(String path) {
        File file = new File(path);
        // A path that does not exist is ignored. Operating systems other than Windows and macOS
        // also get no action.
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            try {
                if (OperatingSystem.isWindows()) {
                    // On Windows the path is quoted inside a single command string, so paths with
                    // spaces still reach explorer intact.
                    Runtime.getRuntime()
                            .exec("explorer " + "/select, " + '"' + file.getAbsolutePath() + '"');
                } else if (OperatingSystem.isMacOS()) {
                    // The array form passes the path as one argument. The -R flag reveals the file
                    // in Finder instead of opening it.
                    Runtime.getRuntime().exec(new String[]{"/usr/bin/open", "-R", file.getAbsolutePath()});
                }

            } catch (IOException e) {
                return;
            }

        } else {
            if (file.isDirectory()) {
                try {
                    if (OperatingSystem.isWindows()) {
                        String absolutePath = file.getAbsolutePath();
                        Runtime.getRuntime()
                                .exec("explorer " + "/select, " + '"' + absolutePath + '"');
                    } else if (OperatingSystem.isMacOS()) {
                        // Without -R, open shows the directory's own contents, whereas the Windows
                        // branch selects it in its parent.
                        Runtime.getRuntime().exec(new String[]{"/usr/bin/open", file.getAbsolutePath()});
                    }

                } catch (IOException e) {
                    return;
                }
            }
        }
    }


    /**
     * 将输入流内容转成相应编码的 String, 默认为UTF-8
     *
     * @param input 将要解析的输入流
     * @return 解析内容
     * @throws UnsupportedEncodingException 异常
     */
    public static String inputStream2String(InputStream input) throws UnsupportedEncodingException {
        // Decoding the whole byte array at once keeps multi-byte UTF-8 characters intact even when
        // a read split them.
        return new String(inputStream2Bytes(input), "UTF-8");
    }

    /**
     * 将输入流内容转成相应编码的 String
     *
     * @param input 将要解析的输入流
     * @param charsetName 将要解析的内容的编码方式
     *
     * @return 解析内容
     *
     * @throws UnsupportedEncodingException 异常
     */
    public static String inputStream2String(InputStream input, String charsetName)
                                                                                  throws UnsupportedEncodingException {
        return new String(inputStream2Bytes(input), charsetName);
    }

    /**
     * 将输入流内容转成byte数组
     *
     * @param input 将要解析的输入流
     * @return 解析后byte数组
     */
    public static byte[] inputStream2Bytes(InputStream input) {
        // A null stream gives an empty array and no exception.
        if (input == null) {
            return new byte[0];
        }

        byte[] buff = new byte[TW_MB];
        int readnum;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            while ((readnum = input.read(buff)) > 0) {
                byte[] tmp = buff;
                if (buff.length != readnum) {
                    // A partial read is trimmed to readnum bytes so the stale tail of the buffer
                    // is not written. For example, a final read of 4464 bytes writes only those
                    // 4464 bytes.
                    tmp = ArrayUtils.subarray(buff, 0, readnum);
                }
                buffer.write(tmp);
            }
        } catch (IOException e) {
            // A read error is logged and the bytes gathered so far are still returned, so a
            // truncated result is not reported as an error.
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                // The input is always closed here, even after an error, so callers must not reuse
                // it.
                input.close();
            } catch (IOException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return buffer.toByteArray();
    }

    /**
     * 'Read' some chars from the Reader.Then Write this into the Writer.
     */
    public static void copyCharTo(Reader reader, Writer writer)
            throws IOException {
        // Neither the reader nor the writer is closed. The flush only pushes buffered chars out.
        char[] buff = new char[TW_MB];
        int readnum;
        while ((readnum = reader.read(buff)) > 0) {
            writer.write(buff, 0, readnum);
        }
        writer.flush();
    }

    /**
     * Returns null when no image is stored under this key.
     */
    public static BufferedImage readCacheImage(String urlString){
        try {
            lock.readLock().lock();
            return imageMap.get(urlString);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the image previously stored under the key, or null. Adding a new key when 500
     * entries exist evicts the oldest insertion.
     */
    public static BufferedImage putCacheImage(String urlString, BufferedImage bi){
        try {
            lock.writeLock().lock();
            return imageMap.put(urlString,bi);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns the number of entries counted just before the clear.
     */
    public static int removeAllImageCache(){
        int count = imageMap.size();
        try {
            lock.writeLock().lock();
            imageMap.clear();
        } finally {
            lock.writeLock().unlock();
        }
        return count;
    }

    /**
     * 从输入流读取图片
     * @param inputStream 图片输入流
     * @return BufferedImage 图片文件
     * @throws IOException 文件读写异常
     */
    public static BufferedImage readImage(InputStream inputStream) throws IOException {
        // ImageIO.read returns null when no installed reader recognises the data, and it does not
        // close the stream.
        return ImageIO.read(inputStream);
    }
}
