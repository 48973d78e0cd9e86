/*
 * Handles an app update in two steps. checkUpdate copies an update description from JSON into
 * static fields, and when an update type is present it shows a DownloadDialog for an APK file
 * under LSUpdateProvider's external root. installApk then starts the system install intent for the
 * downloaded file, first checking its MD5 against expectedMd5 on a background task if a checksum
 * was given. The static fields are shared state, so checkUpdate must run first for the checksum to
 * apply. createInstallIntent uses a provider content URI on API 24+ and a file URI below that.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.melviria.NativeBridge;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.ThreadPoolUtils;
import com.fenterex.lib.utils.fileprovider.LSUpdateProvider;
import com.fenterex.lib.views.weidgets.DownloadDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;

public class UpdateInstaller {
    /**
     * Name of the private SharedPreferences from which checkUpdate reads a stored length, keyed by
     * file name.
     */
    public static final String prefsName = NativeBridge.decode(new byte[]{},new byte[]{});
    /**
     * Set by checkUpdate from the last update JSON; optString turns missing keys into empty
     * strings.
     */
    public static String downloadUrl,expectedMd5,updateTitle,releaseNote,updateType;
    public static void installApk(final Context context, File apkFile,@NonNull final InstallCallback callback){
        // A missing or non-regular file produces a toast and onResult(false).
        if(apkFile ==null || !apkFile.isFile()){
            Toast.makeText(context, NativeBridge.decode(new byte[]{},new byte[]{}),Toast.LENGTH_LONG).show();
            callback.onResult(false);
        }
        else if (TextUtils.isEmpty(expectedMd5)){
            context.startActivity(createInstallIntent(context, apkFile));
            callback.onResult(true);
        }
        else {
            ThreadPoolUtils.Task task = new ThreadPoolUtils.Task(){
                @Override
                protected Object doInBackground(Object arg) {
                    File apkFile=(File)arg;
                    boolean pass=true;
                    String errorMsg=null;
                    // The static field is read when the task runs, so a checkUpdate call in
                    // between changes the value compared.
                    String expectedMd5=UpdateInstaller.expectedMd5;
                    String apkMd5=getFileMD5(apkFile);
                    // A null digest from getFileMD5 never equals the expected string, so a read
                    // failure counts as a mismatch and the file is deleted.
                    if(!expectedMd5.equals(apkMd5)){
                        pass=false;
                        errorMsg=NativeBridge.decode(new byte[]{},new byte[]{});
                        apkFile.delete();
                    }
                    // The array holds the pass flag, the error message (null on success) and the
                    // file. onResult unpacks it by these same indexes 0, 1 and 2.
                    return new Object[]{pass,errorMsg,apkFile};
                }
                @Override
                protected void onResult(Object result) {
                    Object[] outcome=(Object[])result;
                    boolean pass=(Boolean)outcome[0];
                    if(pass){
                        context.startActivity(createInstallIntent(context,(File)outcome[2]));
                    }
                    else {
                        Toast.makeText(context,(String)outcome[1],Toast.LENGTH_LONG)
                                .show();
                    }
                    callback.onResult(pass);
                }
            };
            ThreadPoolUtils.executeAsync(task,apkFile);
        }
    }

    /**
     * Streams the file in 1024-byte chunks into the digest. It returns null when the path is not a
     * regular file or when any step throws.
     */
    private static String getFileMD5(File file) {
        String value = null;
        if(file.isFile()){
            MessageDigest digest = null;
            FileInputStream in=null;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance(NativeBridge.decode(new byte[]{},new byte[]{}));
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                // Signum 1 keeps the number non-negative. toString(16) drops leading zeros, so a
                // digest starting with byte 0x0A gives 31 hex digits and one padding string is
                // prepended.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                StringBuilder result = new StringBuilder(bigInt.toString(16));
                while (result.length() < 32) {//pad to 32 hex digits
                    result.insert(0, NativeBridge.decode(new byte[]{},new byte[]{}));
                }
                value=result.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignore) { }
                }
            }
        }
        return value;
    }

    public static void checkUpdate(Context context,JSONObject update) {
        if(update == null)return;
        updateTitle=update.optString(NativeBridge.decode(new byte[]{},new byte[]{}));
        expectedMd5  =  update.optString(NativeBridge.decode(new byte[]{},new byte[]{}));
        downloadUrl    = update.optString(NativeBridge.decode(new byte[]{},new byte[]{}));
        updateType     = update.optString(NativeBridge.decode(new byte[]{},new byte[]{}));
        // An empty or missing type means there is no update, and no dialog is shown.
        boolean showUpdate=!updateType.isEmpty();
        if(showUpdate){
            ReferResolver.updatePending=true;
            // The update is forced when the type equals one decoded value; the dialog receives
            // this flag.
            boolean isForce=NativeBridge.decode(new byte[]{},new byte[]{}).equals(updateType);
            String title=updateTitle;
            String url=downloadUrl;
            String fileName=null;
            if (!TextUtils.isEmpty(NativeBridge.decode(new byte[]{},new byte[]{}))) {
                // The name is the part of the URL after the last separator. A name without the
                // marker gets a suffix appended, and an empty name is built from resolveRefer plus
                // a suffix.
                fileName = url.substring(url.lastIndexOf(NativeBridge.decode(new byte[]{},new byte[]{})) + 1);
                if (!TextUtils.isEmpty(fileName)) {
                    if (!fileName.contains(NativeBridge.decode(new byte[]{},new byte[]{}))) {
                        fileName += NativeBridge.decode(new byte[]{},new byte[]{122, -117});
                    }
                } else {
                    fileName = ReferResolver.resolveRefer(context)+NativeBridge.decode(new byte[]{},new byte[]{-70, -38});
                }
            }
            File apkFile=new File(LSUpdateProvider.getExternalRootPath(context),fileName);
            String logMessage=NativeBridge.decode(new byte[]{},new byte[]{})+apkFile;
            // The file counts as downloaded only if it exists and its length equals the length
            // stored under its name. Because the default is 0, a non-empty file with no record is
            // not treated as downloaded.
            boolean downloaded = apkFile.exists()&&
                    context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).
                            getLong(fileName,0) == apkFile.length();
            new DownloadDialog(context, isForce,title,url,downloaded,apkFile).show();
        }
        // Assigned after the dialog step, so it is updated whether or not a dialog is shown.
        releaseNote = update.optString(NativeBridge.decode(new byte[]{},new byte[]{}));
    }

    public static Intent createInstallIntent(Context context,File apkFile) {
        Intent intent = new Intent(NativeBridge.decode(new byte[]{},new byte[]{}));
        // NEW_TASK lets the install activity start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = LSUpdateProvider.getUriForFile(context,apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, NativeBridge.decode(new byte[]{},new byte[]{}));
        return intent;
    }

    public interface InstallCallback{
        void onResult(boolean success);
    }
}
