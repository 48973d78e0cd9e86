/*
 * Keeps a list of saved logins in one file under the app's files folder, as AccountInfo records
 * turned into JSON by PrefsStore and then into a string by ZipString. loadAccounts reads and
 * parses the whole file and drops incomplete entries. saveAccount and removeAccount each load the
 * full list, change it in memory and rewrite the whole file. getStorageFile resolves and creates
 * the folder and file on every call. The static readFailed flag links loadAccounts to saveAccount,
 * so saveAccount reads it straight after its own load.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melviria.NativeBridge;
import com.fenterex.AccountInfo;
import com.fenterex.PrefsStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountStore {
    private static final String dirName = NativeBridge.decodeString(new byte[]{}, new byte[]{});
    private static final String fileName = NativeBridge.decodeString(new byte[]{}, new byte[]{});
    // the last loadAccounts could not read the file, so its empty list must not be written back
    private static boolean readFailed;

    /**
     * Creates the folder and an empty file when they are absent, so the first load reads nothing
     * instead of failing to open. If the storage check fails or the folder or file can't be made,
     * it throws IOException, which every caller here catches.
     */
    private static File getStorageFile(Context context) throws IOException {
        File dir = null;
        // the app's private files folder: the file holds passwords, so no other app may read it
        if (Environment.getExternalStorageState().equals(NativeBridge.decodeString(new byte[]{}, new byte[]{}))) {
            dir = context.getFilesDir();
            try {
                if (!dir.isDirectory())
                    if (!dir.mkdirs())
                        dir = null;
            } catch (Exception e) {
                e.printStackTrace();
                dir = null;
            }
        }

        if (dir != null) {
            File saveDir = new File(dir, dirName);
            if (saveDir.isDirectory() || saveDir.mkdirs()) {
                File saveFile = new File(saveDir, fileName);
                if (!saveFile.isFile() && !saveFile.createNewFile())
                    throw new IOException(NativeBridge.decodeString(new byte[]{}, new byte[]{}));
                return saveFile;
            }
        }
        throw new IOException(NativeBridge.decodeString(new byte[]{}, new byte[]{}));
    }

    @NonNull
    public static List<AccountInfo> loadAccounts(Context context) {
        StringBuilder builder = new StringBuilder();
        readFailed = false;
        // readLine drops line endings, so the lines are joined with no separator. An open or read
        // failure sets readFailed and keeps whatever was read before it.
        try (BufferedReader reader = new BufferedReader(new FileReader(getStorageFile(context)))) {
            String line;
            while ((line = reader.readLine()) != null)
                builder.append(line);
        } catch (Exception e) {
            e.printStackTrace();
            readFailed = true;
        }

        List<AccountInfo> accounts = new ArrayList<>();
        // Empty content, from a read failure or a freshly created file, gives an empty list.
        if (builder.length() == 0)
            return accounts;

        List<AccountInfo> parsed;
        try {
            // A decode or parse failure also gives an empty list, but readFailed stays false in
            // that case.
            parsed = PrefsStore.fromJson(ZipString.zipString2Json(builder.toString()), AccountInfo.class);
        } catch (Exception ignore) {
            return accounts;
        }
        // The cast needs fromJson to have returned an ArrayList.
        ArrayList<AccountInfo> temp = (ArrayList<AccountInfo>) parsed;
        try {
            Iterator<AccountInfo> it = temp.listIterator();
            while (it.hasNext()) {
                AccountInfo account = it.next();
                // Entries lacking a password, uid or account name are dropped, so later code can
                // call getAccount().equals on each entry without a null check.
                if (TextUtils.isEmpty(account.getPassword()) || TextUtils.isEmpty(account.getUid()) || TextUtils.isEmpty(account.getAccount()))
                    it.remove();
            }
            accounts.addAll(temp);
        } catch (Exception ignore) {
            ;
        }
        return accounts;
    }

    public static void saveAccount(Context context, AccountInfo info) {
        // These are the same three fields that loadAccounts requires, so a saved entry passes that
        // filter on the next load.
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getUid()))
            return;
        if (TextUtils.isEmpty(info.getPassword()))
            return;
        ArrayList<AccountInfo> sources = (ArrayList<AccountInfo>) loadAccounts(context);
        if (readFailed)
            return;
        // Removes any entry with the same account name and appends the new one at the end, so
        // stored [a, b] plus a new a becomes [b, a].
        Iterator<AccountInfo> it = sources.iterator();
        while (it.hasNext())
            if (it.next().getAccount().equals(info.getAccount()))
                it.remove();
        sources.add(info);

        // With append set to false the file is truncated, so the whole list replaces the previous
        // content. Write failures are ignored.
        try (FileWriter writer = new FileWriter(getStorageFile(context), false)) {
            writer.write(ZipString.json2ZipString(PrefsStore.toJson(sources)));
        } catch (Exception ignore) {
            ;
        }
    }

    public static void saveAccount(Context context, String account, String password, String appname, String uid) {
        // Stamps the record with the current time in milliseconds.
        saveAccount(context, new AccountInfo(account, password, appname, uid, System.currentTimeMillis()));
    }

    public static void removeAccount(Context context, String account) {
        ArrayList<AccountInfo> sources = (ArrayList<AccountInfo>) loadAccounts(context);
        // An empty list, which also covers a failed read, means there is nothing to remove, and
        // the file is left untouched.
        if (sources.isEmpty())
            return;
        ArrayList<AccountInfo> targets = new ArrayList<>();
        // Keeps every entry whose account name differs. The file is rewritten even when no entry
        // matched.
        for (AccountInfo info : sources)
            if (!info.getAccount().equals(account))
                targets.add(info);
        try (FileWriter writer = new FileWriter(getStorageFile(context), false)) {
            writer.write(ZipString.json2ZipString(PrefsStore.toJson(targets)));
        } catch (Exception ignore) {
            ;
        }
    }

}
