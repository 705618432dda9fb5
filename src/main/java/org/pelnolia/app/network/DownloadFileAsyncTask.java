/*
 * Downloads one file over HTTPS in the background into a given directory, naming it after the last
 * URL path segment, and reports start, throttled progress and the final outcome to an optional
 * ProgressStateAdapter. The work stays in doInBackground, which checks the status code, the
 * declared length, the bytes written and, if given, an MD5 checksum. Any failure deletes the
 * partial file and records errorMessage. onPostExecute then checks the file on disk again. It
 * calls onComplete, or onFailed only when the adapter also implements
 * ProgressStateAdapterExtended.
 */
package org.pelnolia.app.network;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.FileUtils;

public class DownloadFileAsyncTask extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = DownloadFileAsyncTask.class.getName();

    private ProgressStateAdapter downloadStateAdapter;
    private String url;
    private String fileDownloadDir;
    private String source;
    private String checksum;
    /**
     * source, checksum and version are handed back unchanged to onComplete, so the caller can tie
     * the result to its request. checksum also turns on MD5 verification.
     */
    private String version;

    private String fileName;
    private String fileAbsolutePath;
    /**
     * Set just before each deliberate throw so the catch block keeps the specific reason. It is
     * read later on the UI thread by onPostExecute.
     */
    private String errorMessage;

    public DownloadFileAsyncTask(String url,
                                 String fileDownloadDir,
                                 String source,
                                 String checksum,
                                 ProgressStateAdapter downloadStateAdapter,
                                 String version) {
        this.url = url;
        this.fileDownloadDir = fileDownloadDir;
        this.source = source;
        this.checksum = checksum;
        this.downloadStateAdapter = downloadStateAdapter;
        this.version = version;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The adapter is optional at every callback, so null simply means no notifications.
        if (downloadStateAdapter != null) {
            downloadStateAdapter.startDownload();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        BufferedOutputStream outputStream = null;
        InputStream inputStream = null;
        HttpsURLConnection connection = null;

        try {
            // 從 URL 中提取檔案名稱
            fileName = url.substring(url.lastIndexOf('/') + 1);
            // For example, a URL ending in /files/app.apk gives fileName app.apk. With no slash,
            // lastIndexOf returns -1 and the whole URL becomes the name.
            fileAbsolutePath = fileDownloadDir + File.separator + fileName;
            DebugLog.d(TAG, "文件名稱: " + fileName);
            DebugLog.d(TAG, "文件絕對路徑: " + fileAbsolutePath);

            DebugLog.d(TAG, "開始下載，目標路徑: " + fileAbsolutePath);

            // 確保目標目錄存在
            FileUtils.checkFileExist(fileDownloadDir);

            // 刪除同名的部分下載文件（如果存在）
            File existingFile = new File(fileAbsolutePath);
            if (existingFile.exists()) {
                boolean deleted = existingFile.delete();
                DebugLog.d(TAG, "刪除已存在的文件: " + deleted);
            }

            // 創建連接
            URL myFileUrl = new URL(url);
            // The cast means a plain http URL fails with a ClassCastException, which the generic
            // catch turns into a failed download.
            connection = (HttpsURLConnection) myFileUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.connect();

            // 檢查響應碼
            int responseCode = connection.getResponseCode();
            DebugLog.d(TAG, "HTTP響應碼: " + responseCode);

            // Only 200 counts as success, so a 206 partial response is also rejected.
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                errorMessage = "伺服器返回錯誤碼: " + responseCode;
                throw new IOException(errorMessage);
            }

            int fileLength = connection.getContentLength();
            DebugLog.d(TAG, "檔案大小: " + fileLength + " bytes");

            // getContentLength returns -1 when the length is unknown. Rejecting that keeps the
            // progress division and the size check below meaningful and free of division by zero.
            if (fileLength <= 0) {
                errorMessage = "伺服器返回無效的文件大小";
                throw new IOException(errorMessage);
            }

            inputStream = connection.getInputStream();
            outputStream = new BufferedOutputStream(new FileOutputStream(fileAbsolutePath));

            byte[] data = new byte[4096];
            long total = 0;
            int count;
            // Starting at 0 makes the first chunk always pass the 200 ms test, so progress is
            // reported at once.
            long lastProgressUpdateTime = 0; // 上次更新進度的時間

            while ((count = inputStream.read(data)) != -1) {
                total += count;
                outputStream.write(data, 0, count);

                // 每200毫秒最多更新一次進度，下載完成時必定更新
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastProgressUpdateTime > 200 || total == fileLength) {
                    // For example, 2048 of 8192 bytes gives 2048*100/8192 = 25. total is a long,
                    // so the multiplication cannot overflow int for large files.
                    int currentProgress = (int) (total * 100 / fileLength);
                    DebugLog.v(TAG, "下載進度為: " + currentProgress + "% (" + total + "/" + fileLength + ")");

                    if (downloadStateAdapter != null) {
                        downloadStateAdapter.onProgressUpdate(currentProgress);
                    }

                    lastProgressUpdateTime = currentTime;
                }
            }

            // 再次校驗文件大小
            outputStream.flush();
            File downloadedFile = new File(fileAbsolutePath);
            long actualSize = downloadedFile.length();
            DebugLog.d(TAG, "實際下載檔案大小: " + actualSize + " bytes");

            if (actualSize != fileLength) {
                errorMessage = "檔案大小不一致: 期望 " + fileLength + " bytes, 實際 " + actualSize + " bytes";
                throw new IOException(errorMessage);
            }

            // 校驗和驗證 (如果提供了校驗和)
            if (checksum != null && !checksum.isEmpty()) {
                String calculatedChecksum = calculateFileChecksum(downloadedFile);
                // A failed digest returns an empty string, which never equals the non-empty
                // expected value, so hashing errors also fail the download.
                if (!calculatedChecksum.equalsIgnoreCase(checksum)) {
                    errorMessage = "檔案校驗和不匹配";
                    throw new IOException(errorMessage);
                }
            }

            return true;

        } catch (Exception e) {
            // Only exceptions without a prepared message, such as network or I/O errors, get this
            // generic text.
            if (errorMessage == null) {
                errorMessage = "下載過程中發生錯誤: " + e.getMessage();
            }
            DebugLog.e(TAG, errorMessage);
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));

            // 刪除不完整的文件
            try {
                // Removing the partial file means onPostExecute's on-disk check also sees failure,
                // and a corrupt file is never left under the final name.
                File incompleteFile = new File(fileAbsolutePath);
                if (incompleteFile.exists()) {
                    incompleteFile.delete();
                }
            } catch (Exception deleteEx) {
                DebugLog.e(TAG, "刪除不完整文件失敗: " + deleteEx.getMessage());
            }

            return false;
        } finally {
            // 確保資源都被正確關閉
            try {
                // Closing the output stream here also flushes any bytes still buffered when the
                // loop stopped early.
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                DebugLog.e(TAG, "關閉資源時出錯: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        File downloadedFile = new File(fileAbsolutePath);
        // Success needs both the background result and a non-empty file still on disk at this
        // point.
        boolean fileExists = downloadedFile.exists() && downloadedFile.length() > 0;

        DebugLog.v(TAG, "檔案下載狀態: " + ((result && fileExists) ? "成功" : "失敗"));

        if (downloadStateAdapter != null) {
            if (result && fileExists) {
                DebugLog.d(TAG, "下載完成，檔案路徑: " + fileAbsolutePath);
                downloadStateAdapter.onComplete(fileAbsolutePath, fileName, source, checksum, version);
            } else {
                // The plain adapter has no failure callback, so only the extended interface can
                // hear about errors. Other adapters get just a log line.
                if (downloadStateAdapter instanceof ProgressStateAdapterExtended) {
                    ProgressStateAdapterExtended extendedAdapter = (ProgressStateAdapterExtended) downloadStateAdapter;
                    String message = (errorMessage != null) ? errorMessage : "檔案下載失敗或不完整";
                    extendedAdapter.onFailed(message);
                } else {
                    DebugLog.e(TAG, "下載失敗但無法通知: " + (errorMessage != null ? errorMessage : "未知錯誤"));
                }
            }
        }
    }

    /**
     * 計算文件的MD5校驗和
     */
    private String calculateFileChecksum(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int n = 0;

            while ((n = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            fis.close();

            byte[] digestBytes = digest.digest();
            StringBuilder sb = new StringBuilder();

            for (byte b : digestBytes) {
                // Adding 0x100 forces three hex digits, and dropping the first keeps a zero-padded
                // pair. For example, 0x0a becomes "10a", then "0a", and -1 becomes 0x1ff, then
                // "ff".
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }

            return sb.toString();
        } catch (Exception e) {
            DebugLog.e(TAG, "計算校驗和失敗: " + e.getMessage());
            // The empty string tells the caller that hashing failed, instead of an exception.
            return "";
        }
    }

    /**
     * Callbacks run from onPreExecute, from the background loop and from onPostExecute, so
     * onProgressUpdate is called off the UI thread.
     */
    public interface ProgressStateAdapter {
        void startDownload();

        void onProgressUpdate(Integer counter);

        void onComplete(String filePath,
                        String fileName,
                        String source,
                        String checksum,
                        String version);
    }

    // 支持錯誤通知的接口
    public interface ProgressStateAdapterExtended extends ProgressStateAdapter {
        /**
         * Receives errorMessage, or a generic text when no specific reason was recorded.
         */
        void onFailed(String errorMessage);
    }
}
