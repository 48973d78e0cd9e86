/*
 * Serves a private ContentProvider that maps content URIs to files under one app-specific external
 * directory, and maps files back to URIs. getUriForFile and attachInfo both take their path
 * strategy from a static cache keyed by authority. Each strategy holds a single named root.
 * openFile, query, getType and delete first resolve the URI to a canonical file inside that root.
 * insert and update always throw. onCreate also initialises PluginManager with the provider's
 * context.
 */
package com.fenterex.lib.utils.fileprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.fenterex.lib.app.PluginManager;
import com.melviria.NativeBridge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LSUpdateProvider extends ContentProvider {

    /**
     * Appended to the package name to form the authority that getUriForFile looks up. It must
     * equal the manifest authority for both paths to share one cache entry.
     */
    public static final String AUTHORITY_SUFFIX = NativeBridge.decode(new byte[]{}, new byte[]{});
    /**
     * With a null projection, query returns one row that has no columns.
     */
    private static final String[] DEFAULT_PROJECTION = new String[]{};
    /**
     * Shared by all instances and static callers, and guarded by synchronizing on itself.
     */
    private static final HashMap<String, PathStrategy> strategyCache = new HashMap<>();
    private PathStrategy pathStrategy;

    @Keep
    public static Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        PathStrategy strategy = getPathStrategy(context, context.getPackageName() + AUTHORITY_SUFFIX);
        return strategy.toUri(file);
    }

    @Override
    public void attachInfo(@NonNull Context context, @NonNull ProviderInfo info) {
        // ContentProvider.attachInfo calls onCreate, so PluginManager is initialised before the
        // checks below run.
        super.attachInfo(context, info);
        // The provider must be declared non-exported and with grantUriPermissions, or it throws
        // SecurityException when it is attached.
        if (info.exported) {
            throw new SecurityException(NativeBridge.decode(new byte[]{}, new byte[]{}));
        }
        if (!info.grantUriPermissions) {
            throw new SecurityException(NativeBridge.decode(new byte[]{}, new byte[]{}));
        }
        pathStrategy = getPathStrategy(context, info.authority);
    }

    @Override
    public boolean onCreate() {
        PluginManager.getInstance().init(getContext());
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        final File file = pathStrategy.getFileForUri(uri);
        final int modeBits;
        // Each accepted mode string maps to a fixed set of open flags. Any other mode throws
        // IllegalArgumentException with the mode appended to the message.
        if (NativeBridge.decode(new byte[]{}, new byte[]{}).equals(mode)) {
            modeBits = ParcelFileDescriptor.MODE_READ_ONLY;
        } else if (NativeBridge.decode(new byte[]{}, new byte[]{}).equals(mode) || NativeBridge.decode(new byte[]{}, new byte[]{}).equals(mode)) {
            modeBits = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        } else if (NativeBridge.decode(new byte[]{}, new byte[]{}).equals(mode)) {
            modeBits = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND;
        } else if (NativeBridge.decode(new byte[]{}, new byte[]{}).equals(mode)) {
            modeBits = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        } else if (NativeBridge.decode(new byte[]{}, new byte[]{}).equals(mode)) {
            modeBits = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        } else {
            throw new IllegalArgumentException(NativeBridge.decode(new byte[]{}, new byte[]{}) + mode);
        }
        return ParcelFileDescriptor.open(file, modeBits);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Returns 1 when the file was deleted and 0 otherwise. The selection arguments are
        // ignored.
        return pathStrategy.getFileForUri(uri).delete() ? 1 : 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public String getType(@NonNull Uri uri) {
        final File file = pathStrategy.getFileForUri(uri);
        // Takes the text after the last dot, so "a.tar.gz" gives "gz". A name without a dot, or an
        // extension MimeTypeMap does not know, falls back to the default type.
        final int lastDot = file.getName().lastIndexOf('.');
        if (lastDot >= 0) {
            final String extension = file.getName().substring(lastDot + 1);
            final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime != null) {
                return mime;
            }
        }
        return NativeBridge.decode(new byte[]{}, new byte[]{});
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        File file = pathStrategy.getFileForUri(uri);
        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }
        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        // Only the two recognised column names are kept, in the caller's order, and the rest are
        // dropped. For example, 3 requested columns with 1 recognised are trimmed to a 1-column
        // row. A recognised name asked for twice appears twice.
        for (String col : projection) {
            if (NativeBridge.decode(new byte[]{}, new byte[]{}).equals(col)) {
                cols[i] = NativeBridge.decode(new byte[]{}, new byte[]{});
                values[i++] = file.getName();
            } else if (NativeBridge.decode(new byte[]{}, new byte[]{}).equals(col)) {
                cols[i] = NativeBridge.decode(new byte[]{}, new byte[]{});
                values[i++] = file.length();
            }
        }
        final String[] trimmedCols = new String[i];
        System.arraycopy(cols, 0, trimmedCols, 0, i);
        final Object[] trimmedValues = new Object[i];
        System.arraycopy(values, 0, trimmedValues, 0, i);
        final MatrixCursor cursor = new MatrixCursor(trimmedCols, 1);
        cursor.addRow(trimmedValues);
        return cursor;
    }

    @Nullable
    public static String getExternalRootPath(Context context) {
        File[] dirs;
        // Below KitKat only the primary external files directory is used. The method returns null
        // only when the array is empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            dirs = new File[]{context.getExternalFilesDir(null)};
        } else {
            dirs = context.getExternalFilesDirs(null);
        }
        if (dirs.length > 0) {
            return dirs[0] + File.separator + NativeBridge.decode(new byte[]{}, new byte[]{});
        }
        return null;
    }

    private static PathStrategy getPathStrategy(Context context, String authority) {
        PathStrategy strategy;
        synchronized (strategyCache) {
            strategy = strategyCache.get(authority);
            if (strategy == null) {
                strategy = createPathStrategy(context, authority);
                strategyCache.put(authority, strategy);
            }

        }
        return strategy;
    }

    private static PathStrategy createPathStrategy(Context context, String authority) {
        SimplePathStrategy strategy = new SimplePathStrategy(authority);
        // If getExternalRootPath returns null, the File constructor throws NullPointerException
        // and no strategy is cached.
        strategy.addRoot(NativeBridge.decode(new byte[]{}, new byte[]{}), new File(getExternalRootPath(context)));
        return strategy;
    }

    /**
     * Converts between files and content URIs for one authority. getFileForUri reverses the path
     * encoding that toUri produces.
     */
    interface PathStrategy {

        Uri toUri(File file);

        File getFileForUri(Uri uri);
    }

    static class SimplePathStrategy implements PathStrategy {

        private final String authority;

        // name -> path
        private final HashMap<String, File> roots = new HashMap<>();

        SimplePathStrategy(String authority) {
            this.authority = authority;
        }

        /**
         * The name must be non-empty. The root is canonicalised so that the prefix comparisons in
         * toUri and getFileForUri see resolved paths. Adding a second root with the same name
         * replaces the first.
         */
        void addRoot(String name, File root) {
            if (TextUtils.isEmpty(name))
                throw new IllegalArgumentException(NativeBridge.decode(new byte[]{}, new byte[]{}));

            try {
                root = root.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException(
                        NativeBridge.decode(new byte[]{}, new byte[]{}) + root, e);
            }

            roots.put(name, root);
        }

        @Override
        public File getFileForUri(Uri uri) {
            final String encodedPath = uri.getEncodedPath();

            // The encoded path has the form "/tag/rest". For example, "/files/a%20b.apk" gives tag
            // "files" and path "a b.apk". With no second slash, indexOf returns -1 and substring
            // throws.
            final int splitIndex = encodedPath.indexOf('/', 1);
            final String tag = Uri.decode(encodedPath.substring(1, splitIndex));
            String path = Uri.decode(encodedPath.substring(splitIndex + 1));

            final File root = roots.get(tag);
            if (root == null) {
                throw new IllegalArgumentException(
                        NativeBridge.decode(new byte[]{}, new byte[]{}) + uri);
            }

            File file = new File(root, path);
            try {
                // Canonicalising resolves ".." and symlinks, so a path that climbs out of the root
                // no longer starts with the root path and the check below rejects it.
                file = file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException(
                        NativeBridge.decode(new byte[]{}, new byte[]{}) + file);
            }

            if (!file.getPath().startsWith(root.getPath())) {
                throw new SecurityException(NativeBridge.decode(new byte[]{}, new byte[]{}));
            }

            return file;
        }

        @Override
        public Uri toUri(File file) {
            try {
                file = file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException(
                        NativeBridge.decode(new byte[]{}, new byte[]{}) + file);
            }

            // Picks the matching root with the longest path, so with nested roots a file maps to
            // the innermost one.
            Map.Entry<String, File> mostSpecific = null;
            String specificPath = null;
            for (Map.Entry<String, File> root : roots.entrySet()) {
                final String rootPath = root.getValue().getPath();
                if (file.getPath().startsWith(rootPath)) {
                    if (mostSpecific == null || rootPath.length() > specificPath.length()) {
                        mostSpecific = root;
                        specificPath = rootPath;
                    }
                }
            }

            if (mostSpecific == null) {
                throw new IllegalArgumentException(
                        NativeBridge.decode(new byte[]{}, new byte[]{}) + file.getPath());
            }

            boolean hasTrailing = specificPath.endsWith(NativeBridge.decode(new byte[]{}, new byte[]{}));
            // Skips one extra character for the separator unless the root already ends with the
            // checked suffix. For example, root "/sd/app" (7 characters) and file "/sd/app/u.apk"
            // give prefixLength 8 and path "u.apk".
            int prefixLength = hasTrailing ? specificPath.length() : specificPath.length() + 1;
            final String path = file.getPath().substring(prefixLength);

            // The tag is fully encoded. In the path, the second argument to Uri.encode lists the
            // characters that are left unencoded.
            final String encodedPath = Uri.encode(mostSpecific.getKey()) + "/"
                    + Uri.encode(path, NativeBridge.decode(new byte[]{}, new byte[]{}));

            return new Uri.Builder().scheme(NativeBridge.decode(new byte[]{}, new byte[]{}))
                    .authority(authority).encodedPath(encodedPath).build();
        }
    }
}
