/*
 * Gets an OAID from a bound service whose query needs the caller's package name and a hex digest
 * of its first signing signature. fetch binds to a decoded action and component through
 * ServiceBinder, and the transformer then calls queryOid. queryOid computes the digest once per
 * instance and caches it, then queryOaidWithSignature wraps the binder and runs the query.
 * Exceptions other than IdException and RemoteException are wrapped in IdException before they
 * reach ServiceBinder. isSupported only checks that a decoded package is installed.
 */
package com.fenterex;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class SignatureOaidFetcher implements IdSupplier {
    private final Context context;
    /**
     * Hex digest of the app's signature; it stays null until a queryOid call finishes computing
     * it.
     */
    private String cachedSignature;

    public SignatureOaidFetcher(Context context) {
        // Keeps the application context unless the given context already is the Application, so
        // the fetcher does not hold a shorter-lived context such as an activity.
        this.context = !(context instanceof Application) ? context.getApplicationContext() : context;
    }

    /**
     * Static, and takes the fetcher explicitly; fetch's anonymous transformer passes the enclosing
     * instance.
     */
    static String queryOid(SignatureOaidFetcher fetcher, IBinder rawBinder)
            throws PackageManager.NameNotFoundException, NoSuchAlgorithmException, RemoteException {
        String packageName = fetcher.context.getPackageName();
        String signature = fetcher.cachedSignature;
        if (signature == null) {
            // Only the first entry of the signatures array is hashed.
            byte[] bytes = fetcher.context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder hexBuilder = new StringBuilder();
            // Hashes with a decoded algorithm name. Each digest byte becomes exactly two hex
            // digits: for example 0x0a becomes 0x10a, then "10a", then "0a".
            for (byte b : MessageDigest.getInstance(NativeBridge.decode(new byte[]{}, new byte[]{})).digest(bytes)) {
                // Setting bit 8 keeps a leading zero for each two-digit hex byte
                hexBuilder.append(Integer.toHexString((b & 0xff) | 0x100).substring(1, 3));
            }
            signature = hexBuilder.toString();
            // Cached only after the whole digest is built, so an exception partway through leaves
            // the cache null and the next call computes it again.
            fetcher.cachedSignature = signature;
        }
        return fetcher.queryOaidWithSignature(rawBinder, packageName, signature);
    }

    private String queryOaidWithSignature(IBinder rawBinder, String packageName, String signature) throws RemoteException {
        IQueryService queryService = IQueryService.Stub.asInterface(rawBinder);
        if (queryService == null) {
            throw new IdException(NativeBridge.decode(new byte[]{}, new byte[]{}));
        }
        // The third query argument is a fixed decoded string sent with the package name and
        // signature.
        return queryService.query(packageName, signature, NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void fetch(@NonNull ResultCallback callback) {
        Intent intent = new Intent(NativeBridge.decode(new byte[]{}, new byte[]{}));
        intent.setComponent(new ComponentName(NativeBridge.decode(new byte[]{}, new byte[]{}), NativeBridge.decode(new byte[]{}, new byte[]{})));
        ServiceBinder.bind(this.context, intent, callback, new ServiceBinder.BinderTransformer() {
            @Override
            public String transform(IBinder rawBinder) throws RemoteException {
                try {
                    return SignatureOaidFetcher.queryOid(SignatureOaidFetcher.this, rawBinder);
                } catch (IdException | RemoteException th) {
                    throw th;
                } catch (Exception e) {
                    throw new IdException(e);
                }
            }
        });
    }

    @Override
    public boolean isSupported() {
        try {
            return this.context.getPackageManager().getPackageInfo(NativeBridge.decode(new byte[]{}, new byte[]{}), 0) != null;
        } catch (Exception e) {
            // Any lookup failure, including a package that is not installed, is logged and treated
            // as unsupported.
            DebugLog.log(e);
            return false;
        }
    }
}
