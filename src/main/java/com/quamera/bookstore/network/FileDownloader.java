/*
 * Downloads a book file on a background thread, shows its progress in a status-bar notification
 * keyed by the book id, and records a verified file in the local book table. The caller fills the
 * public fields (act, bookId, saveAs, downloadType, downloadTitle, and optionally loading) before
 * execute. doInBackground opens the notification, streams the response into saveAs and sets
 * isComplete and isDownloadFailed, which onPostExecute then reads on the UI thread. onPostExecute
 * checks the file against the server MD5 and either updates or inserts the book row, or deletes
 * the file and reports an error; an incomplete download deletes the file and starts a user status
 * check.
 */
package com.quamera.bookstore.network;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quamera.bookstore.Configuration;
import com.quamera.bookstore.R;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.thread.CheckUserStatusTask;
import com.quamera.bookstore.thread.MD5Checksum;
import com.quamera.bookstore.utility.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Only sUrl[0] is read; progress values are percentages; the String result is always null.
 */
public class FileDownloader extends AsyncTask<String, Integer, String> {

    public Activity act;
    public ProgressDialog loading;
    /**
     * Serves as the notification id, so later updates replace one notification per book, and as
     * the primary key looked up in onPostExecute.
     */
    public int bookId;
    public String downloadTitle = "";
    /**
     * Compared with "epub" in onPostExecute; every other value takes the PDF branch and sets
     * is_downloaded.
     */
    public String downloadType;
    /**
     * Local path written by doInBackground and deleted on every failure path in onPostExecute.
     */
    public String saveAs;
    public String fileType;
    /**
     * True only after the whole body was written to saveAs; false on an unexpected content type or
     * any exception.
     */
    public boolean isComplete;
    protected Notification notification;
    protected NotificationManager nm;
    protected NotificationCompat.Builder mBuilder;
    /**
     * Set by the one-argument constructor and null with the other; when null, an existing row gets
     * a null file_name and a missing row is not inserted.
     */
    private Table_Book book;
    private String title;
    private MD5Checksum md5Checksum;
    /**
     * Highest percentage shown so far; setProgress ignores values that are lower or equal.
     */
    private int progressValue = 0;
    /**
     * Set when the byte count on disk differs from the declared content length.
     */
    private boolean isDownloadFailed = false;

    public FileDownloader() {
    }

    public FileDownloader(Table_Book book) {
        this.book = book;
    }

    /**
     * Posts an ongoing notification with an indeterminate bar under id bookId, which stays
     * indeterminate until a percentage above zero arrives; it runs from doInBackground and needs
     * act already set.
     */
    public void initDownloadProgressBar(String title) {

        this.title = title;
        nm = (NotificationManager) act.getSystemService(act.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(act, 0, notificationIntent,
                0);
        mBuilder = new NotificationCompat.Builder(
                act)
                .setSmallIcon(R.drawable.iconwhite)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setProgress(100, 100, true);
        notification = mBuilder.build();
        nm.notify(bookId, notification);
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // Reset so that a failure before the write loop leads onPostExecute to the incomplete
        // branch.
        isComplete = false;
        md5Checksum = new MD5Checksum(act);
        md5Checksum.setBookID(bookId);
        OutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            initDownloadProgressBar(downloadTitle);
            onHTTPSserver();

            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            String contentType = connection.getContentType();
            // The output file is created before the content type is checked.
            output = new FileOutputStream(saveAs);

            Log.i("Content TYPE", contentType);
            // Any other content type skips the write loop, leaves isComplete false and ends the
            // notification as failed. The file at saveAs already exists, so onPostExecute deletes it.
            if (contentType.equals("application/pdf") || contentType.equals("application/octet-stream")) {
                // Fetches the expected checksum before the body is read; isChecksumMatch compares
                // against it once the download ends.
                md5Checksum.getChecksumFromServer();
                long fileLength = connection.getContentLength();
                Log.i("FILE DOWNLOAD LENGTH", fileLength + " byte");
                input = new BufferedInputStream(connection.getInputStream(), 8192);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // With fileLength 2,000,000 and total 500,000 this publishes 25; with an
                    // unknown length (-1) the value is negative, setProgress ignores it, and the
                    // bar stays indeterminate.
                    publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                // Closed here so that file.length below counts every written byte.
                output.flush();
                output.close();
                input.close();
                File file = new File(saveAs);
                long fileSizeInBytes = file.length();
                Log.i("SIZE BEFORE DOWNLOAD", fileLength + " byte");
                Log.i("SIZE AFTER DOWNLOAD", fileSizeInBytes + " byte");
                // A size mismatch still sets isComplete, so onPostExecute takes the failure
                // branch, deletes the file and reports the error. A response without a length
                // (-1, chunked) is left to the MD5 check.
                if (fileLength != -1 && fileLength != fileSizeInBytes) {
                    isDownloadFailed = true;
                }
                isComplete = true;
            } else {
                isComplete = false;
                updateNotification("failed");
            }
        } catch (Exception e) {
            // Any exception, such as a null content type or an unreachable URL, leaves isComplete
            // false and marks the notification as failed.
            e.printStackTrace();
            updateNotification("failed");
        } finally {
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException e) {
            }
            if (connection != null) connection.disconnect();
        }

        // The result is unused; onPostExecute works from the fields set above.
        return null;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Closes a dialog the caller may have shown before starting; the same reference is later
        // passed to CheckUserStatusTask.
        if (loading != null)
            loading.dismiss();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        setProgress(progress[0]);
    }

    /**
     * Rebuilding only when the percentage rises limits a full download to at most 100 notification
     * updates.
     */
    void setProgress(int progress) {
        if (progressValue < progress) {
            progressValue = progress;
            mBuilder.setProgress(100, progress, false);
            notification = mBuilder.build();
            nm.notify(bookId, notification);
        }
    }

    @Override
    protected void onPostExecute(String file_url) {
        // Three outcomes: a verified file is recorded in the database; a size or checksum mismatch
        // deletes the file and shows an error; an incomplete download deletes the file and checks
        // the user's status.
        if (isComplete) {
            if (!isDownloadFailed) {
                // Checks the file at saveAs against the checksum fetched in doInBackground.
                if (md5Checksum.isChecksumMatch(saveAs)) {
                    Log.i("DOWNLOAD TYPE ", downloadType);
                    // EPUB: an existing row gets file_name and epub_name set to epub_name and is
                    // flagged as an EPUB download; its pdf_name is kept for the PDF reader. Without
                    // a row, the book passed in is inserted.
                    if (downloadType.equals("epub")) {
                        DatabaseHelper dHelper = new DatabaseHelper(act);
                        RuntimeExceptionDao<Table_Book, Integer> tableBookDao = dHelper
                                .getDaoRuntime_Table_Book();
                        Table_Book book = tableBookDao.queryForId(bookId);
                        if (book != null) {
                            book.file_name = (this.book == null) ? null
                                    : this.book.epub_name;
                            book.is_downloaded_epub = true;
                            if (this.book != null) book.epub_name = this.book.epub_name;
                            // Both branches store Configuration.PDFPassword in the row's key.
                            book.key = Configuration.PDFPassword;
                            tableBookDao.update(book);
                        } else if (this.book != null) {
                            this.book.is_downloaded_epub = true;
                            tableBookDao.create(this.book);
                        }

                    } else {
                        // Same as the EPUB branch, but file_name and pdf_name come from pdf_name,
                        // and is_downloaded is set.
                        DatabaseHelper dHelper = new DatabaseHelper(act);
                        RuntimeExceptionDao<Table_Book, Integer> tableBookDao = dHelper
                                .getDaoRuntime_Table_Book();
                        Table_Book book = tableBookDao.queryForId(bookId);
                        if (book != null) {
                            book.file_name = (this.book == null) ? null
                                    : this.book.pdf_name;
                            book.is_downloaded = true;
                            if (this.book != null) book.pdf_name = this.book.pdf_name;
                            book.key = Configuration.PDFPassword;
                            tableBookDao.update(book);
                        } else if (this.book != null) {
                            this.book.is_downloaded = true;
                            tableBookDao.create(this.book);
                        }
                    }
                } else {
                    // A checksum mismatch gets the same cleanup and notice as a size mismatch.
                    Util.deleteFiles(saveAs);
                    updateNotification("Failed");
                    Util.showNotice(act, "Error", "Download " + title
                            + " " + downloadType + " failed!!!");
                }
            } else {
                Util.deleteFiles(saveAs);
                updateNotification("Failed");
                Util.showNotice(act, "Error", "Download " + title
                        + " " + downloadType + " failed!!!");
            }
            // Removes this book's notification on the success and mismatch paths alike, so any
            // error is then shown only through showNotice.
            nm.cancel(bookId);

        } else {
            // The incomplete path keeps the failed notification set in doInBackground and runs a
            // status check with the stored uid and access token.
            Util.deleteFiles(saveAs);
            new CheckUserStatusTask(act, loading)
                    .execute(
                            String.valueOf(Configuration.UID),
                            String.valueOf(Configuration.AccessToken));
        }
    }

    /**
     * Turns the ongoing progress notification into a dismissible one titled with status;
     * setProgress(0, 0, false) removes the bar.
     */
    private void updateNotification(String status) {
        mBuilder.setContentTitle("Download " + status);
        mBuilder.setAutoCancel(true);
        mBuilder.setProgress(0, 0, false);
        mBuilder.setOngoing(false);
        notification = mBuilder.build();
        nm.notify(bookId, notification);
    }

    /**
     * Replaces the process-wide default socket factory for every later HttpsURLConnection, not
     * only this download; if setup throws, the previous default stays.
     */
    private void onHTTPSserver() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // null trust managers: the platform defaults validate server certificates
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }
}
