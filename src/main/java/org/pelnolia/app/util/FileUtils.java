/*
 * Provides file helpers for creating directories, copying through a file channel or a stream loop,
 * extracting a zip stream into a directory and checking a file's MD5 digest. unpackZip builds each
 * entry's path and passes it through ensureInsideDirectory before writing. It reports any
 * IOException, including that check's rejection, as a false return. checkMD5 delegates hashing to
 * calculateMD5 and compares the hex strings. The methods share no state apart from the log tag.
 */
package org.pelnolia.app.util;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

@SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted"})
public class FileUtils {

    private static final String TAG = FileUtils.class.getName();

    public static void checkFileExist(String filePath) {
        checkFileExist(new File(filePath));
    }

    // When nothing exists at the path, creates it as a directory along with any missing parents.
    // An existing plain file at the path is left alone, and the mkdirs result is not checked.
    public static void checkFileExist(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    // FileOutputStream creates or truncates the destination, and the whole source size is
    // requested in one transferFrom call. The nested finally blocks close the destination channel
    // first and then the source, even if the transfer throws.
    public static void copyFileUsingChannel(File source, File dest) throws IOException {
        FileChannel sourceChannel = new FileInputStream(source).getChannel();
        try {
            FileChannel destChannel = new FileOutputStream(dest).getChannel();
            try {
                destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
            } finally {
                destChannel.close();
            }
        } finally {
            sourceChannel.close();
        }
    }

    // Copies in 1024-byte chunks until end of stream. Neither stream is flushed or closed here, so
    // the caller keeps ownership of both.
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    // Opens the zip path and hands the stream to the overload, which closes it. A missing file
    // throws FileNotFoundException before any extraction starts.
    public static boolean unpackZip(String zipFile, String targetDirectory) throws FileNotFoundException {
        return unpackZip(new FileInputStream(zipFile), targetDirectory);
    }

    // Returns true only when every entry was written. On failure, entries extracted before the
    // error stay on disk. The finally block closes the ZipInputStream, which also closes the
    // streams it wraps, or closes the raw stream directly when the wrapper was never created.
    public static boolean unpackZip(InputStream fileStream, String targetDirectory) {
        InputStream is;
        ZipInputStream zis = null;
        try {
            String filename;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                is = new BufferedInputStream(fileStream);
                zis = new ZipInputStream(is);
            } else {
                is = new BufferedInputStream(fileStream);
                zis = new ZipInputStream(is);
            }

            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();
                // Entry names are appended as they are, so "a/b.txt" becomes
                // targetDirectory/a/b.txt. A name with ".." segments is caught by the check that
                // follows.
                filename = targetDirectory + File.separator + filename;
                ensureInsideDirectory(targetDirectory, filename);

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File fmd = new File(filename);
                    fmd.mkdirs();
                    continue;
                } else {
                    File fmd = new File(filename);
                    File parentFile = fmd.getParentFile();

                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                }

                FileOutputStream fout = new FileOutputStream(filename);
                try {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
                zis.closeEntry();
            }
            zis.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (zis != null) {
                    zis.close();
                } else {
                    fileStream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    // Compares canonical paths, which resolve ".." and symbolic links. An entry "../x" under
    // target "/data/out" resolves to "/data/x", fails the prefix "/data/out/" and throws. Ending
    // the prefix with a separator also rejects a sibling path such as "/data/outside".
    private static void ensureInsideDirectory(String targetDirectory, String filename) throws IOException {
        String canonicalBase = new File(targetDirectory + File.separator).getCanonicalPath();
        String canonicalFile = new File(filename).getCanonicalPath();
        String prefix = canonicalBase.endsWith(File.separator) ? canonicalBase : canonicalBase + File.separator;
        if (!canonicalFile.equals(canonicalBase) && !canonicalFile.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + filename);
        }
    }

    /**
     * Check MD5 value
     *
     * @param md5      MD5 value to check against
     * @param filePath file path
     * @return true if MD5 values are identical
     */
    public static boolean checkMD5(String md5, String filePath) {
        // Blank input returns false before any file is opened.
        if (StringUtils.isBlank(md5) || StringUtils.isBlank(filePath)) {
            return false;
        }
        String calculatedDigest = calculateMD5(filePath);

        if (calculatedDigest == null) {
            return false;
        }

        // The comparison ignores case, so an expected value in upper-case hex still matches the
        // lower-case digest.
        return calculatedDigest.equalsIgnoreCase(md5);
    }

    /**
     * Calculates MD5 hash for a file at a specified file path.
     *
     * @param updateFilePath a file path.
     * @return a MD5 hash string.
     */
    private static String calculateMD5(String updateFilePath) {
        // Returns null when MD5 is unavailable or the file cannot be opened, and checkMD5 turns
        // that into false. A read error instead surfaces as a RuntimeException, which checkMD5
        // does not catch.
        File updateFile = new File(updateFilePath);
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 treats the 16 digest bytes as a non-negative number. toString(16) drops
            // leading zeros, so a digest starting with byte 0x0a prints only 31 digits, and the
            // padding below restores the leading '0'.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // Fill to 32 chars
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            }
        }
    }
}
