/*
 * Packs files and directory trees into zip archives, and unpacks or inspects existing archives,
 * using java.util.zip. Both packing methods share addToZip, which walks directories recursively
 * and streams each regular file into its own entry. The unpacking methods open a ZipFile, check
 * every output path with ensureInsideDir, and copy entry bytes to disk through a BUFFER_SIZE
 * buffer. Entry names are converted between ISO-8859-1 and GB2312 byte readings: addToZip applies
 * one direction when writing, and getEntryName applies the opposite direction when reading.
 */
package com.cyrotec.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * 1 MiB (1,048,576 bytes). It sets the capacity of the buffered streams and the size of each
     * copy buffer, and every copy allocates a fresh buffer of this size.
     */
    private static final int BUFFER_SIZE = 1024 * 1024; // 1M Byte

    /**
     * 批量压缩文件（夹）
     * @param files
     * 压缩文件
     * @param zipFile
     * 生成的压缩文件
     * @throws IOException
     * 当压缩过程出错时抛出
     */
    @SuppressWarnings("javadoc")
	public static void zipFiles(Collection<File> files, File zipFile)
            throws IOException {
        // Creates or truncates zipFile before any source is read. With an empty collection, the
        // result is an archive with no entries.
        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile), BUFFER_SIZE));
        for (File file : files) {
            // An empty baseDir makes each top-level file or folder name the root of its entries.
            // For example, folder "docs" holding "a.txt" yields the entry "docs" + separator +
            // "a.txt".
            ZipUtils.addToZip(file, zipOut, "");
        }
        // close() finishes the last entry and writes the central directory; without it, the output
        // is not a readable zip.
        zipOut.close();
    }

    /**
     * 批量压缩文件（夹）
     * @param resFileList
     * 要压缩的文件（夹）列表
     * @param zipFile
     * 生成的压缩文件
     * @param comment
     * 压缩文件的注释
     * @throws IOException
     * 当压缩过程出错时抛出
     */
    @SuppressWarnings("javadoc")
	public static void zipFilesWithComment(Collection<File> resFileList,
            File zipFile, String comment) throws IOException {
        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile), BUFFER_SIZE));
        for (File resFile : resFileList) {
            ZipUtils.addToZip(resFile, zipOut, "");
        }
        // The archive comment is written with the central directory during close(), so it must be
        // set before the stream is closed.
        zipOut.setComment(comment);
        zipOut.close();
    }

    /**
     * 解压压缩文件中的第一个条目，并返回其文本内容
     */
    @SuppressWarnings({ "deprecation", "resource" })
	public static String unzipFirstEntry(File zipFile, String destDir)
            throws ZipException, IOException {
        File pathFile = new File(destDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        ZipFile zip = new ZipFile(zipFile);

        // Returns inside the first iteration that meets a file, so only the first file entry in
        // archive order is written and read back. An archive with no file entries yields "".
        for (Enumeration<?> entries = zip.entries(); entries
                .hasMoreElements();) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();

            InputStream in = zip.getInputStream(entry);
            // 判断路径是否存在,不存在则创建文件路径
            String outPath = (destDir + File.separator + zipEntryName);
            // Encodes the path's characters as ISO-8859-1 bytes and decodes them as GB2312. Pure
            // ASCII paths come out unchanged.
            outPath = new String(outPath.getBytes("8859_1"), "GB2312");
            File file = new File(outPath);
            // This check runs before any directory or file is created. An entry named "../x"
            // therefore aborts the call with a ZipException, and nothing is written for that
            // entry.
            ensureInsideDir(file, destDir);
            if (entry.isDirectory()) {
                in.close();
                file.mkdirs();
                continue;
            }
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            }
            // 保存文件
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            // The archive is closed here because the return on the next line leaves the loop
            // before the close that follows it.
            zip.close();
            // The text is read back from disk through readFileText, so it gets that method's line
            // handling and default charset rather than the raw entry bytes.
            return readFileText(outPath);
        }
        zip.close();
        return "";
    }

    /**
     * 确认解压出的文件位于目标目录之内
     */
    private static void ensureInsideDir(File file, String destDir)
            throws IOException {
        // Applies the same charset conversion that the callers apply to their output paths, so
        // both sides of the prefix check are built the same way.
        String basePath = new String((destDir + File.separator).getBytes("8859_1"), "GB2312");
        // Canonical paths resolve "..", "." and symbolic links, so the comparison sees where the
        // file would actually land.
        String dirPath = new File(basePath).getCanonicalPath();
        // The trailing separator stops a sibling path from matching. For example, with dirPath
        // "/data/out/", the path "/data/outdir/x" fails the check.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        String filePath = file.getCanonicalPath();
        if (!filePath.startsWith(dirPath)) {
            throw new ZipException("Entry is outside of the target dir: " + file.getPath());
        }
    }

    /**
     * 以行为单位读取文件，常用于读面向行的格式化文件
     */
	@SuppressWarnings("deprecation")
	public static String readFileText(String fileName) {
		// Stays "" when fileName is a directory, is missing or cannot be read, so the result alone
		// cannot tell an empty file from a failure.
		String res = "";
		File file = new File(fileName);// java.io.File
		if (file.isDirectory()) {
			Log.e("TestFile", "The File doesn't not exist.");
		} else {
			try {
				InputStream input = new java.io.FileInputStream(file);// java.io.InputStream
				if (input != null) {
					// Uses the platform default charset, not the GB2312 or ISO-8859-1 conversions
					// applied to names.
					InputStreamReader inputReader = new InputStreamReader(input);
					BufferedReader bufReader = new BufferedReader(inputReader);
					String line = "";
					// readLine drops each line terminator and a "\n" is appended in its place. So
					// "a\r\nb" comes back as "a\nb\n", with a trailing newline even when the file
					// had none.
					while ((line = bufReader.readLine()) != null)
						res += line + "\n";
					input.close();
				}
			} catch (FileNotFoundException e) {
				Log.e("TestFile", "The File doesn't not exist.");
			} catch (IOException e) {
				Log.e("TestFile", e.getMessage());
			}
		}
		return res;
	}

    /**
     * 解压一个压缩文档，只解压名称包含指定字符串的文件
     * @param zipFile
     * 压缩文件
     * @param destDir
     * 压缩的目标路径
     * @param suffix
     * 名称中需包含的字符串
     * @return 返回解压缩后的所有文件
     * @throws ZipException
     * 压缩格式有误时抛出
     * @throws IOException
     * IO错误时抛出
     */
    @SuppressWarnings({ "deprecation", "resource" })
	public static ArrayList<File> extractEntriesContaining(File zipFile,
            String destDir, String suffix) throws ZipException, IOException {
        ArrayList<File> fileList = new ArrayList<File>();
        File pathFile = new File(destDir);
        if (!pathFile.exists()) {
            pathFile.mkdir();
        }
        ZipFile zip = new ZipFile(zipFile);

        for (Enumeration<?> entries = zip.entries(); entries
                .hasMoreElements();) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();
            // This is a plain substring test, not a suffix test: "txt" matches "a.txt" and also
            // "txtdir/b.bin", and an empty string matches every entry.
            if (!zipEntryName.contains(suffix))
                continue;
            InputStream in = zip.getInputStream(entry);

            // 判断路径是否存在,不存在则创建文件路径
            String outPath = (destDir + File.separator + zipEntryName);
            outPath = new String(outPath.getBytes("8859_1"), "GB2312");
            File file = new File(outPath);
            ensureInsideDir(file, destDir);
            // Matching directory entries are created on disk but left out of the returned list,
            // which holds only extracted files.
            if (entry.isDirectory()) {
                in.close();
                file.mkdirs();
                continue;
            }
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            }
            // 保存文件
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            fileList.add(file);
        }
        zip.close();

        return fileList;
    }

    /**
     * 列出zip中的文件列表名称
     * @param zipFile
     * 压缩文件
     * @return 返回文件名列表
     * @throws ZipException
     * 压缩文件格式有误时抛出
     * @throws IOException
     * 当解压缩过程出错时抛出
     */
    @SuppressWarnings("unchecked")
	public static ArrayList<String> listEntryNames(File zipFile)
            throws ZipException, IOException {
        ArrayList<String> fileNameList = new ArrayList<String>();
        Enumeration<?> entries = ZipUtils.getEntries(zipFile);
        while (entries.hasMoreElements()) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            // Each name passes through getEntryName's conversion, so a non-ASCII name may differ
            // from what ZipEntry.getName() returns.
            String name = ZipUtils.getEntryName(entry);
			fileNameList.add(name);
        }
        return fileNameList;
    }

    /**
     * 返回zip文件中的所有条目
     * @param zipFile
     * 压缩文件
     * @return 返回压缩文件条目
     * @throws ZipException
     * 压缩格式有误时抛出
     * @throws IOException
     * IO操作有误时抛出
     */
    @SuppressWarnings("deprecation")
	public static Enumeration<?> getEntries(File zipFile) throws ZipException,
            IOException {
        ZipFile zip = new ZipFile(zipFile);
        // Copied out so the archive can be closed before the entries are handed back.
        Enumeration<?> entries = Collections.enumeration(Collections.list(zip.entries()));
        zip.close();
        return entries;
    }

    /**
     * 取得压缩文件对象的注释
     * @param entry
     * 压缩文件对象
     * @return 压缩文件对象的注释
     * @throws UnsupportedEncodingException
     * 不支持的编码方式异常
     */
    @SuppressWarnings("javadoc")
	public static String getEntryComment(ZipEntry entry)
            throws UnsupportedEncodingException {
        // getComment() returns null for an entry without a comment, which is handed back as is.
        return entry.getComment() == null ? null : new String(entry.getComment().getBytes("GB2312"), "8859_1");
    }


    /**
     * 取得压缩文件对象的名字
     * @param entry
     * 压缩文件对象
     * @return 压缩文件对象的名字
     * @throws UnsupportedEncodingException
     * 不支持的编码方式异常
     */
    @SuppressWarnings("javadoc")
	public static String getEntryName(ZipEntry entry)
            throws UnsupportedEncodingException {

        // Encodes the name as GB2312 and decodes the bytes as ISO-8859-1, the reverse of the
        // direction addToZip uses when writing. Any character GB2312 cannot encode becomes '?'
        // before decoding.
        return new String(entry.getName().getBytes("GB2312"), "8859_1");
    }


    /**
     * 添加文件到压缩文件
     * @param file
     * 文件（夹）
     * @param zipOut
     * 压缩文件
     * @param baseDir
     * 基目录
     * @throws FileNotFoundException
     * 当没有找到文件是抛出
     * @throws IOException
     * 当压缩过程出错时抛出
     */
    private static void addToZip(File file, ZipOutputStream zipOut,
            String baseDir) throws FileNotFoundException, IOException {
        // The separator is added only when baseDir is not blank, so top-level items get their bare
        // name and nested items get parent + separator + name.
        String entryName = baseDir + (baseDir.trim().length() == 0 ? "" : File.separator) + file.getName();
        entryName = new String(entryName.getBytes("8859_1"), "GB2312");
        // Each regular file becomes one entry. Directories get no entry of their own, so an empty
        // directory adds nothing to the archive.
        if (!file.isDirectory()) {
            byte[] buffer = new byte[BUFFER_SIZE];
            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(file), BUFFER_SIZE);
            zipOut.putNextEntry(new ZipEntry(entryName));
            int count = 0;
            while ((count = bis.read(buffer)) != -1) {
                zipOut.write(buffer, 0, count);
            }
            bis.close();
            zipOut.flush();
            zipOut.closeEntry();
        } else {
            File[] entryFiles = file.listFiles();
			for (File entryFile : entryFiles) {
                // The converted entryName becomes the child's baseDir, so each level of nesting
                // adds one path segment.
                ZipUtils.addToZip(entryFile, zipOut, entryName);
            }
        }
    }
}
