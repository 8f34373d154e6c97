package auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * SHA-256 hashes (base64) of a package's signing certificates: what the authenticator caches to
 * recognise a client it was allowed to serve.
 */
public final class SignatureHelper {

    private SignatureHelper() {
    }

    /**
     * GET_SIGNATURES is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static List<String> getSignatures(String packageName, Context context) {
        List<String> hashes = new ArrayList<>();
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                // One digest serves every certificate: digest() resets it, so each hash covers one
                // certificate only.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                for (Signature signature : signatures) {
                    hashes.add(Base64.encodeToString(digest.digest(signature.toByteArray()), Base64.NO_WRAP));
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // no signatures: the caller is then treated as unknown
        }
        // Never null: an unknown package or a missing SHA-256 gives an empty list.
        return hashes;
    }
}
