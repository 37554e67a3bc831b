package h.a.a.device;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.dmfs.carddav.lib.ArrayResources;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.utils.StringUtils;

public class DeviceFingerprint
{

    private static String hashOf(String algorithm, String salt, String value) throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        // Hashes the fixed prefix, the salt and the value in that order, then hex-encodes with an
        // empty separator. getBytes uses the platform default charset, so stored hashes must match
        // that encoding.
        return StringUtils.toHex("", md.digest(("HASH_SALT_PLACEHOLDER" + salt + value).getBytes()));
    }


    /**
     * <p>
     * Get whether this seems to be a known device.
     * </p>
     * <p>
     * Note: This is merely a hint. Do not rely on this information, especially not for security checks.
     * </p>
     * 
     * @param context
     *            A {@link Context}.
     * @return <code>true</code> if this is probably a known and supported device.
     */
    public static boolean isKnownDevice(Context context)
    {
        // All four checks must pass. Evaluation stops at the first one that fails.
        return hasValidBrand(context) && hasValidManufacturer(context) && hasValidModel(context) && hasValidProduct(context);
    }


    /**
     * True when the value's salted hash is in the array. Also true when the salt or the array is
     * empty, so a build without hash lists accepts every device.
     */
    public static boolean matchesHashes(Context context, int arrayResId, String value)
    {
        Resources resources = context.getResources();
        String[] hashes = resources.getStringArray(arrayResId);
        String salt = resources.getString(StringResourceIds.org_dmfs_android_deviceutils_salt);

        if (TextUtils.isEmpty(salt) || hashes == null || hashes.length <= 0)
        {
            // an undefined salt or an empty hash list disables the check
            return true;
        }
        String hash;
        try
        {
            // If SHA1 is unavailable, this counts as no match, which makes isKnownDevice return
            // false.
            hash = hashOf("SHA1", salt, value);
        }
        catch (NoSuchAlgorithmException e1)
        {
            return false;
        }

        for (String knownHash : hashes)
        {
            // Exact, case-sensitive comparison. Stored hashes must use the letter case
            // StringUtils.toHex produces.
            if (TextUtils.equals(knownHash, hash))
            {
                return true;
            }
        }
        return false;
    }


    public static boolean hasValidBrand(Context context)
    {
        return matchesHashes(context, ArrayResources.org_dmfs_android_deviceutils_valid_brand_hashes, Build.BRAND);
    }


    public static boolean hasValidManufacturer(Context context)
    {
        return matchesHashes(context, ArrayResources.org_dmfs_android_deviceutils_valid_manufacturer_hashes, Build.MANUFACTURER);
    }


    public static boolean hasValidModel(Context context)
    {
        return matchesHashes(context, ArrayResources.org_dmfs_android_deviceutils_valid_model_hashes, Build.MODEL);
    }


    public static boolean hasValidProduct(Context context)
    {
        return matchesHashes(context, ArrayResources.org_dmfs_android_deviceutils_valid_product_hashes, Build.PRODUCT);
    }
}
