/*
 * Collects app and device details and builds an RSA-encrypted token. getDeviceInfo gathers the app
 * version from getAppVersion, the OS level, model, manufacturer and network operator name into one
 * backslash-separated string. getToken places the ANDROID_ID from getUUID and the value of
 * SharedPreferencesUtils.getPWD in a JSON object. It then passes that object's bytes to
 * encryptByRSA together with the key from SharedPreferencesUtils.getPUBKEY. encryptByRSA builds an
 * X.509 RSA public key, encrypts through blockCipher and returns Base64 text.
 */
package org.pelnolia.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DeviceInfoUtils {

    private static final String TAG = DeviceInfoUtils.class.getName();

    /**
     * APP目前版本
     *
     * @param mContext Activity context
     * @return 版本名稱（取第一個空白前的部分），取不到時回傳空字串
     */
    public static String getAppVersion(Context mContext) {
        String currAppVersion;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getApplicationContext().getPackageName(), 0);
            currAppVersion = packageInfo.versionName;
            // Keeps only the text before the first space, so "1.2.3 beta" becomes "1.2.3". The
            // length check covers names made only of spaces, for which split returns an empty
            // array and the full versionName is kept.
            String[] versionArray = currAppVersion.split(" ");
            if (versionArray.length > 0)
                currAppVersion = versionArray[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package yields an empty version, which getDeviceInfo then leaves out of
            // its result.
            currAppVersion = "";
        }
        return currAppVersion;
    }

    /**
     * 取得裝置UUID
     *
     * @param mContext Activity context
     * @return 裝置UUID
     */
    public static String getUUID(Context mContext) {
        // Returns Settings.Secure.ANDROID_ID rather than a generated UUID; on Android 8.0 and
        // later this value is scoped to the app's signing key and the user.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 獲取APP版本,作業系統,裝置機型,製造廠,網路電信業者資訊
     *
     * @param mContext Activity context
     * @return 以反斜線串接的裝置資訊
     */
    public static String getDeviceInfo(Context mContext) {
        String version;                             //APP目前版本
        String currOSVersion;                       //作業系統版本
        String deviceModel = "";                    //裝置機型
        String deviceManufacturer = "";             //裝置製造廠
        String telecomOperators;                    //網路電信業者

        //取得APP版本名稱
        version = getAppVersion(mContext);

        //裝置機型(如：SM-G900H)
        if (StringUtils.isNotEmpty(Build.MODEL)) {
            deviceModel = Build.MODEL;
        }

        //裝置製造廠(如：samsung、google)
        if (StringUtils.isNotEmpty(Build.MANUFACTURER)) {
            deviceManufacturer = Build.MANUFACTURER;
        }

        //作業系統版本
        String versionRelease = Build.VERSION.RELEASE;
        int versionSDK = Build.VERSION.SDK_INT;
        if (StringUtils.isNotEmpty(versionRelease)) {
            // Formats the SDK level followed by the release in parentheses, so SDK 33 with release
            // "13" gives "33(13)". Without a release string only the level is used, so this part
            // is never empty.
            currOSVersion = String.format(java.util.Locale.US, "%1$d(%2$s)", versionSDK, versionRelease);
        } else {
            currOSVersion = String.valueOf(versionSDK);
        }

        //取得網路電信業者
        TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
        telecomOperators = "";
        // An empty operator name is left out of the joined result.
        if (StringUtils.isNotEmpty(telephonyManager.getNetworkOperatorName())) {
            telecomOperators = telephonyManager.getNetworkOperatorName();
        }

        //APP版本、作業系統、裝置機型、製造廠、網路電信業者
        ArrayList<String> deviceModels = new ArrayList<>();
        if (StringUtils.isNotEmpty(version)) {
            deviceModels.add(version);
        }
        if (StringUtils.isNotEmpty(currOSVersion)) {
            deviceModels.add(currOSVersion);
        }
        if (StringUtils.isNotEmpty(deviceModel)) {
            deviceModels.add(deviceModel);
        }
        if (StringUtils.isNotEmpty(deviceManufacturer)) {
            deviceModels.add(deviceManufacturer);
        }
        if (StringUtils.isNotEmpty(telecomOperators)) {
            deviceModels.add(telecomOperators);
        }
        // Empty parts are skipped rather than kept as blank fields, so positions are not fixed;
        // for example, with no operator name the result is "1.2.3\33(13)\ModelX\MakerY".
        return StringUtils.join(deviceModels, '\\');
    }

    /**
     * 取得Token
     *
     * @param context Context
     * @return 回傳Token
     */
    public static String getToken(Context context) throws Exception {
        String UUID = getUUID(context);
        // The JSON has two keys, UUID and KEY; a null value from either source makes
        // JSONObject.put leave that key out.
        String KEY = SharedPreferencesUtils.getPWD(context);

        JSONObject json = new JSONObject();
        json.put("UUID", UUID);
        json.put("KEY", KEY);

        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return encryptByRSA(json.toString().getBytes(), SharedPreferencesUtils.getPUBKEY(context));
    }

    /**
     * RSA 加密
     *
     * @param paramsJsonString 明文
     * @param key Base64 編碼的公鑰
     * @return Base64 編碼的密文
     */
    public static String encryptByRSA(byte[] paramsJsonString, String key) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        // The key string must be Base64 of a DER X.509 SubjectPublicKeyInfo; a malformed key makes
        // decode or generatePublic throw, and that exception propagates to the caller.
        byte[] publicKeyBytes = Base64.decode(key.getBytes(), Base64.NO_WRAP);

        PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encryptByteTag = blockCipher(paramsJsonString, cipher, Cipher.ENCRYPT_MODE);
        // The result is single-line Base64 (NO_WRAP), with no line breaks.
        return new String(Base64.encode(encryptByteTag, Base64.NO_WRAP));
    }

    /**
     * 區塊加密
     */
    private static byte[] blockCipher(byte[] bytes, Cipher cipher, int mode) throws IllegalBlockSizeException, BadPaddingException {
        // The chunk size equals the input length, so the branch inside the loop never fires while
        // i is less than the length, and the whole input is encrypted in one doFinal call. An
        // empty input encrypts an empty buffer.
        int bufferSize = bytes.length;
        byte[] value = new byte[0];
        byte[] buffer = new byte[bufferSize];
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0 && (i % bufferSize) == 0) {
                value = appendBytes(value, cipher.doFinal(buffer));
                buffer = new byte[i + bufferSize > bytes.length ? bytes.length - i : bufferSize];
            }
            buffer[i % bufferSize] = bytes[i];
        }
        value = appendBytes(value, cipher.doFinal(buffer));
        return value;
    }

    /**
     * 陣列合併
     *
     * @return 結果陣列
     */
    private static byte[] appendBytes(byte[] a, byte[] b) {

        // Copies a and then b into a new array of their combined length; neither input is
        // modified.
        byte[] result = new byte[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i];
        }
        for (int i = 0; i < b.length; i++) {
            result[a.length + i] = b[i];
        }
        return result;
    }
}
