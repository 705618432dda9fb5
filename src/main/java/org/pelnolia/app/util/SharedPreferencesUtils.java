/*
 * Keeps the app's settings, login state, feature switches and feature page addresses in one
 * private SharedPreferences file, and encrypts selected string values before they reach disk.
 * Values such as the user ID, user name, gesture pattern and authorization key are encrypted with
 * AESCrypt when written and decrypted when read. The AES key used for that is itself stored
 * RSA-encrypted, under a key pair held in the Android keystore. The lazy init step must run before
 * any RSA work: it derives the keystore alias from the app's first signing signature, loads the
 * keystore and creates the key pair if it is missing. Plain accessors skip init and read or write
 * the file directly, and setters commit synchronously.
 */
package org.pelnolia.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

import org.pelnolia.app.common.AESCrypt;

/**
 * Static-only accessor class whose private constructor blocks instantiation. The two mutable
 * static fields further down act as a process-wide cache of the keystore setup and are shared by
 * every encrypted accessor.
 */
public class SharedPreferencesUtils {
  private SharedPreferencesUtils() {
  }

  /**
   * Every accessor opens this one file in MODE_PRIVATE. Renaming it would leave all stored values
   * behind, including the wrapped AES key, and every getter would fall back to its default.
   */
  private static final String PREF_FILE_NAME = "shared_preferences";
  /**
   * The key strings are the names stored on disk. Changing one makes existing installs read the
   * default, and for encrypted entries the old ciphertext is simply left behind under the old
   * name.
   */
  private static final String PREF_KEY_USER_ID = "user_id";
  private static final String PREF_KEY_USER_NAME = "user_name";
  private static final String PREF_KEY_FROM_WHICH_TAB_IN_KEY = "from_which_tab_in_key";
  private static final String PREF_KEY_GESTURE_PATTERN = "gesture_pattern";
  private static final String PREF_KEY_RECEIVE_BENEFIT_INFO = "receive_benefit_info";
  private static final String PREF_KEY_RECEIVE_PERSONAL_INFO = "receive_personal_info";
  private static final String PREF_KEY_PUSH_TOKEN = "push_token";

  /**
   * Favorite hospital is stored AES-encrypted like the other identity values, but unlike them its
   * getter never returns null.
   */
  private static final String PREF_KEY_FAVORITE_HOSPITAL = "favorite_hospital";
  /**
   * Fallback that getFavoriteHospital returns when nothing is stored or when decryption yields
   * null.
   */
  private static final String DEFAULT_FAVORITE_HOSPITAL = "A";

  private static final String PREF_KEY_IS_FIRST_TIME_LOGIN = "is_first_time_login";
  private static final String PREF_KEY_IS_USER_LOGIN = "is_user_login";
  /**
   * The authorization key is held AES-encrypted. clearAuthorizationKey removes it, and
   * clearUserInfo leaves it in place.
   */
  private static final String PREF_KEY_AUTHORIZATION_KEY = "authorization_key";

  /**
   * Read by isWorkManagerOn. The only setter here writes true, so nothing in this class turns it
   * back off.
   */
  private static final String PREF_KEY_IS_WORK_MANAGER_ON = "is_work_manager_on";

  /**
   * This entry is wrapped with RSA, not AES, because it holds the AES key that every other
   * encrypted entry depends on.
   */
  private static final String PREF_KEY_AES_KEY = "aes_key";
  /**
   * Keystore alias, or null until genSignatureAlias finds at least one package signature. Both RSA
   * methods read this static field rather than taking an alias, so it must be set before either of
   * them runs.
   */
  private static String signatureAlias = null;
  /**
   * Assigned only after load succeeds, so a non-null value means a loaded AndroidKeyStore. It
   * stays null after a failed setup, which makes init try again on the next call.
   */
  private static KeyStore keyStore = null;

  /**
   * Computes the alias, loads the keystore and ensures the key pair exists, in that order, because
   * key creation needs both static fields. Every checked failure is printed and swallowed, so the
   * caller finds out only through fields that are still null.
   */
  private static final void genSignatureAlias(Context context) {
    try {
      // GET_SIGNATURES makes PackageInfo.signatures filled in. The alias therefore depends on the
      // signing certificate, so an app signed with a different key gets a different alias and
      // cannot find the old key pair.
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      Signature[] sigs = packageInfo.signatures;
      // With an empty signatures array the alias stays null and init repeats the whole setup on
      // its next call.
      if (sigs.length > 0) {
        // The alias is the signature's hashCode, written as a decimal string and then
        // Base64-encoded. Example: a hashCode of 12345 gives the text "12345", which encodes to
        // "MTIzNDU=" followed by a newline, because Base64.DEFAULT appends one.
        signatureAlias = Base64.encodeToString(String.valueOf(sigs[0].hashCode()).getBytes(), Base64.DEFAULT);
      }

      // The AndroidKeyStore type stores keys in the platform keystore rather than in a file the
      // app manages.
      KeyStore loadedKeyStore = KeyStore.getInstance("AndroidKeyStore");
      // For AndroidKeyStore, load(null) needs no stream or password. It must still be called
      // before containsAlias or getEntry can be used.
      loadedKeyStore.load(null);
      // The field is assigned only after load succeeds, so init's non-null check cannot pass on a
      // keystore that failed to load.
      keyStore = loadedKeyStore;
      // This runs last because it reads both signatureAlias and keyStore. If the alias is still
      // null at this point, the call fails inside its own catch.
      createNewKeyIfNeed(context);
    } catch (PackageManager.NameNotFoundException e) {
      // A missing package name leaves both fields unset, so later RSA calls return null and init
      // retries next time.
      e.printStackTrace();
    } catch (KeyStoreException e) {
      // Keystore type unavailable: keyStore stays null and the encrypted accessors end up
      // returning null.
      e.printStackTrace();
    } catch (CertificateException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (IOException e) {
      // An I/O failure during load leaves keyStore null, with the same retry-on-next-init effect.
      e.printStackTrace();
    }
  }

  /**
   * Generates an RSA key pair under signatureAlias only when the keystore lacks one. Repeated
   * calls therefore reuse the existing pair, which keeps the stored AES key decryptable across
   * launches.
   */
  private static final void createNewKeyIfNeed(Context context) {
    try {
      // Create new key if needed
      if (!keyStore.containsAlias(signatureAlias)) {
        // The certificate validity runs from now to fifty years ahead. Both Calendar instances
        // start at the current time, and only the end is moved.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Adding to Calendar.YEAR rolls the date forward by whole years. A start on the 29th of
        // February lands on the 28th of February fifty years on, because that year is not a leap
        // year.
        end.add(Calendar.YEAR, 50);
        // The spec describes the self-signed certificate that holds the public key: alias,
        // subject, serial number one and the validity window. The keystore needs such a
        // certificate so encryptByRSA can later fetch the public key from it.
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
          .setAlias(signatureAlias)
          .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
          .setSerialNumber(BigInteger.ONE)
          .setStartDate(start.getTime())
          .setEndDate(end.getTime())
          .build();
        // Naming the AndroidKeyStore provider makes the generated pair persist in the keystore
        // under the alias. That is why the returned KeyPair can be ignored.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(spec);
        // The pair is stored as a side effect. The private key stays inside the keystore and is
        // reached later only through getEntry.
        generator.generateKeyPair();
      }
    } catch (Exception e) {
      // Any failure, including a null alias, is swallowed here. Later RSA calls then find no entry
      // and return null.
      e.printStackTrace();
    }
  }

  /**
   * Wraps a string with the keystore public key and returns Base64 text, or null on any failure.
   * The keyStore parameter shadows the static field, but the alias still comes from the static
   * signatureAlias.
   */
  private static String encryptByRSA(String plainText, KeyStore keyStore) {
    try {
      // A null protection parameter is passed because AndroidKeyStore entries here carry no
      // password. The cast expects a private-key entry, which is what createNewKeyIfNeed produces.
      KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(signatureAlias, null);
      // Encryption needs only the public half, taken from the entry's self-signed certificate.
      RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

      // With PKCS#1 v1.5 padding the input must fit one RSA block, which is the key length in
      // bytes minus eleven. A longer plaintext makes the final step throw, and the method returns
      // null.
      Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);

      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      // The CipherOutputStream feeds the bytes to the cipher and writes the ciphertext into the
      // in-memory buffer.
      CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, inputCipher);
      // Encoding as UTF-8 matches the UTF-8 decode in decryptByRSA, so non-ASCII text round-trips.
      cipherOutputStream.write(plainText.getBytes("UTF-8"));
      // close() runs the cipher's final step. Without it the buffer would stay empty, because an
      // RSA block is produced only once all input has arrived.
      cipherOutputStream.close();

      byte[] vals = outputStream.toByteArray();
      // Base64.DEFAULT wraps lines and ends with a newline. decryptByRSA decodes with the same
      // flag, so the stored text must not be trimmed.
      return Base64.encodeToString(vals, Base64.DEFAULT);
    } catch (Exception e) {
      // A null plaintext, a missing keystore entry or oversized input all end here and yield a
      // null return.
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Reverses encryptByRSA with the keystore private key and returns null on failure. It does not
   * call init, so a caller must already have run it; getAesKey does so first.
   */
  public static String decryptByRSA(String cipherText, KeyStore keyStore) {
    try {
      // The entry is looked up under the static alias. If init failed, the alias or the keystore
      // is null and the exception path returns null.
      KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(signatureAlias, null);
      Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      // Only the private key can undo the public-key encryption, and it never leaves the keystore;
      // the cipher works through the keystore handle.
      output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

      // The Base64 text is decoded, then streamed through the cipher. Malformed Base64 throws
      // IllegalArgumentException, which the catch below turns into null.
      CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), output);
      ArrayList<Byte> values = new ArrayList<>();
      int nextByte;
      // read() returns -1 at end of stream. Bytes are collected one at a time because the
      // decrypted length is not known in advance.
      while ((nextByte = cipherInputStream.read()) != -1) {
        values.add((byte) nextByte);
      }

      // The boxed list is copied into a primitive array so String can decode it.
      byte[] bytes = new byte[values.size()];
      for (int i = 0; i < bytes.length; i++) {
        bytes[i] = values.get(i).byteValue();
      }

      // Decoding as UTF-8 mirrors the encoding used when the value was wrapped.
      String finalText = new String(bytes, 0, bytes.length, "UTF-8");
      return finalText;
    } catch (Exception e) {
      // A wrong key, a changed alias or corrupted ciphertext ends here, and the caller sees null.
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Synchronized on the class, so two threads calling at once cannot both generate a key pair.
   * Once both alias and keystore are set, later calls return at once.
   */
  private static synchronized void init(Context context) {
    if (signatureAlias != null && keyStore != null)
      return;

    // Reached on the first call, or after an earlier setup left either field null, so a failed
    // setup is retried on every later call.
    genSignatureAlias(context);
  }

  /**
   * Encrypts with the AES key fetched fresh on each call. Each call therefore runs init and one
   * RSA decryption before AESCrypt. On any exception the method returns null, and the setters then
   * pass that null to putString.
   */
  public static String encryptByAES(Context context, String plainText) {
    try {
      return AESCrypt.encrypt(getAesKey(context), plainText);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Decrypts with the same freshly fetched key and returns null if AESCrypt throws. That is why
   * the encrypted getters can return null even when a value is stored.
   */
  public static String decryptByAES(Context context, String cipherText) {
    try {
      return AESCrypt.decrypt(getAesKey(context), cipherText);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /*
    Intro
   */

  private static final String PREF_KEY_ALREADY_SHOW_INTRO = "already_show_intro";

  /**
   * Defaults to false, and the only setter here writes true, so once set the flag stays on for the
   * life of the file.
   */
  public static final boolean getAlreadyShowIntro(Context context) {
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getBoolean(PREF_KEY_ALREADY_SHOW_INTRO, false);
  }

  /**
   * commit() writes synchronously and returns a success flag, which is ignored here and in every
   * other setter.
   */
  public static final void setAlreadyShowIntroTrue(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_ALREADY_SHOW_INTRO, true);
    editor.commit();
  }

  /*
    First Time Use
   */

  private static final String PREF_KEY_IS_FIRST_TIME_USE = "is_first_time_use";

  /**
   * Defaults to true, so a fresh install reports first use until setIsFirstTimeUseFalse is called.
   * Nothing here sets it back to true.
   */
  public static final boolean isFirstTimeUse(Context context) {
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getBoolean(PREF_KEY_IS_FIRST_TIME_USE, true);
  }

  public static final void setIsFirstTimeUseFalse(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_FIRST_TIME_USE, false);
    editor.commit();
  }

  /*
    Privacy Policy
   */

  private static final String PREF_KEY_PRIVACY_POLICY_URL = "privacy_policy_url";

  /**
   * Returns null when nothing has been stored, so callers must handle a missing address.
   */
  public static final String getPrivacyPolicyUrl(Context context) {
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getString(PREF_KEY_PRIVACY_POLICY_URL, null);
  }

  /**
   * Passing null removes the entry, because putString with a null value acts as a removal, and the
   * getter then returns null.
   */
  public static final void setPrivacyPolicyUrl(Context context, String privacyPolicyUrl) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_PRIVACY_POLICY_URL, privacyPolicyUrl);
    editor.commit();
  }

  /*
    Payment
   */
  private static final String PREF_KEY_PAYMENT_URL = "payment_url";

  /**
   * Null when unset, like the privacy policy address. It is stored as plain text.
   */
  public static final String getPaymentUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_PAYMENT_URL, null);
  }

  public static final void setPaymentUrl(Context context, String paymentUrl) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_PAYMENT_URL, paymentUrl);
    editor.commit();
  }

  /*
  Skip Force Update App Version
 */
  private static final String PREF_KEY_SKIP_APP_VERSION = "skip_app_version";

  /**
   * Stored as plain text with a null default, so callers can tell "never skipped" apart from any
   * real version string.
   */
  public static final String getSkipAppVersion(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_SKIP_APP_VERSION, null);
  }

  public static final void setSkipAppVersion(Context context, String skipAppVersion) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_SKIP_APP_VERSION, skipAppVersion);
    editor.commit();
  }

  private static final String PREF_KEY_SKIP_BULLETIN = "skip_bulletin";

  /**
   * A long timestamp-style value that defaults to 0 when the user has never dismissed a bulletin.
   */
  public static final long getSkipBulletin(Context context) {
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getLong(PREF_KEY_SKIP_BULLETIN, 0);
  }

  /**
   * Overwrites any earlier value, so only the most recent dismissal is remembered.
   */
  public static final void setSkipBulletin(Context context, long dontShowAgainPublishTime) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putLong(PREF_KEY_SKIP_BULLETIN, dontShowAgainPublishTime);
    editor.commit();
  }

  /*
    Current Sqlite Version
   */

  private static final String PREF_KEY_CURRENT_SQLITE_VERSION = "current_sqlite_version";

  /**
   * Defaults to "v0" rather than null, so a fresh install always has a version string to compare
   * against.
   */
  public static final String getCurrentSqliteVersion(Context context) {
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getString(PREF_KEY_CURRENT_SQLITE_VERSION, "v0");
  }

  /**
   * Stores whatever string the caller passes. Passing null removes the entry and brings back the
   * "v0" default.
   */
  public static final void setCurrentSqliteVersion(Context context, String currentSqliteVersion) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_CURRENT_SQLITE_VERSION, currentSqliteVersion);
    editor.commit();
  }

  /*
    Current Local HTML Version
   */

  private static final String PREF_KEY_CURRENT_LOCAL_HTML_VERSION = "current_local_html_version";

  /**
   * Same "v0" default as the SQLite version, kept under its own key.
   */
  public static final String getCurrentLocalHtmlVersion(Context context) {
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getString(PREF_KEY_CURRENT_LOCAL_HTML_VERSION, "v0");
  }

  public static final void setCurrentLocalHtmlVersion(Context context, String currentLocalHtmlVersion) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_CURRENT_LOCAL_HTML_VERSION, currentLocalHtmlVersion);
    editor.commit();
  }

  /*
    User ID (Encrypted)
   */

  public static String getUserId(Context context) {
    // init must run before decryptByAES so the keystore and alias exist for unwrapping the AES
    // key. The local variable holds plain text after decryption, and the method returns null both
    // when nothing is stored and when decryption fails.
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String encryptedUserId = sharedPreferences.getString(PREF_KEY_USER_ID, null);
    if (encryptedUserId != null)
      encryptedUserId = decryptByAES(context, encryptedUserId);
    return encryptedUserId;
  }

  /**
   * A null userId leaves the stored value unchanged; only commit runs. If encryption fails,
   * encryptByAES returns null and putString with null removes the existing entry.
   */
  public static final void setUserId(Context context, String userId) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (userId != null)
      editor.putString(PREF_KEY_USER_ID, encryptByAES(context, userId));
    editor.commit();
  }

  /**
   * No init is needed because nothing is decrypted. commit runs even when the key was absent, in
   * which case it changes nothing.
   */
  public static final void clearUserId(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_USER_ID))
      editor.remove(PREF_KEY_USER_ID);
    editor.commit();
  }

  /*
    user name
  */

  public static final String getUserName(Context context) {
    // Same decrypt-on-read path as getUserId, with null for a missing entry or a failed
    // decryption.
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String encryptedUserName = sharedPreferences.getString(PREF_KEY_USER_NAME, null);
    if (encryptedUserName != null)
      encryptedUserName = decryptByAES(context, encryptedUserName);
    return encryptedUserName;
  }

  /**
   * Passing null does not clear the name; use clearUserName. An encryption failure removes the
   * stored name.
   */
  public static final void setUserName(Context context, String userName) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (userName != null)
      editor.putString(PREF_KEY_USER_NAME, encryptByAES(context, userName));
    editor.commit();
  }

  /**
   * Called by clearUserInfo together with clearUserId.
   */
  public static final void clearUserName(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_USER_NAME))
      editor.remove(PREF_KEY_USER_NAME);
    editor.commit();
  }

  /*
      PRE ID
   */
  private static final String PREF_KEY_PRE_ID = "pre_id";

  /**
   * Encrypted like the user ID and decrypted on read, returning null when absent or undecryptable.
   */
  public static final String getPreId(Context context) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String encryptedPreId = sharedPreferences.getString(PREF_KEY_PRE_ID, null);
    if (encryptedPreId != null)
      encryptedPreId = decryptByAES(context, encryptedPreId);
    return encryptedPreId;
  }

  /**
   * A null argument is ignored. A failed encryption removes the entry through putString with null.
   */
  public static final void setPreId(Context context, String preId) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (preId != null)
      editor.putString(PREF_KEY_PRE_ID, encryptByAES(context, preId));
    editor.commit();
  }

  /**
   * Removes the stored ciphertext without touching the AES key, so the other encrypted entries
   * stay readable.
   */
  public static final void clearPreId(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_PRE_ID))
      editor.remove(PREF_KEY_PRE_ID);
    editor.commit();
  }


  //---- Other Login ID

  private static final String PREF_KEY_OTHER_LOGIN_ID = "other_login_id";

  /**
   * Same AES-protected read path, under its own key.
   */
  public static final String getOtherLoginId(Context context) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String encryptedOtherLoginId = sharedPreferences.getString(PREF_KEY_OTHER_LOGIN_ID, null);
    if (encryptedOtherLoginId != null)
      encryptedOtherLoginId = decryptByAES(context, encryptedOtherLoginId);
    return encryptedOtherLoginId;
  }

  /**
   * The null guard means this setter cannot erase the value; clearOtherLoginId does that.
   */
  public static final void setOtherLoginId(Context context, String otherLoginId) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (otherLoginId != null)
      editor.putString(PREF_KEY_OTHER_LOGIN_ID, encryptByAES(context, otherLoginId));
    editor.commit();
  }

  /**
   * Deletes only this entry and commits.
   */
  public static final void clearOtherLoginId(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_OTHER_LOGIN_ID))
      editor.remove(PREF_KEY_OTHER_LOGIN_ID);
    editor.commit();
  }

  /*
   Remember Account
*/

  private static final String PREF_KEY_REMEMBER_ACCOUNT = "remember_account";

  /**
   * Returns the decrypted account string, or null when unset or when decryption fails.
   */
  public static final String getRememberAccount(Context context) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String encryptedRememberAccount = sharedPreferences.getString(PREF_KEY_REMEMBER_ACCOUNT, null);
    if (encryptedRememberAccount != null)
      encryptedRememberAccount = decryptByAES(context, encryptedRememberAccount);
    return encryptedRememberAccount;
  }

  /**
   * Each write encrypts afresh with the current AES key. Replacing that key later leaves this
   * value unreadable.
   */
  public static final void setRememberAccount(Context context, String rememberAccount) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (rememberAccount != null)
      editor.putString(PREF_KEY_REMEMBER_ACCOUNT, encryptByAES(context, rememberAccount));
    editor.commit();
  }

  /**
   * Only this entry is removed.
   */
  public static final void clearRememberAccount(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_REMEMBER_ACCOUNT))
      editor.remove(PREF_KEY_REMEMBER_ACCOUNT);
    editor.commit();
  }

  /*
   Account_Receive_Push
*/
  private static final String PREF_KEY_ACCOUNT_RECEIVE_PUSH = "account_receive_push";

  /**
   * Although the name suggests a switch, this is stored as an AES-encrypted string, not a boolean,
   * and it comes back as null when unset.
   */
  public static final String getAccountReceivePush(Context context) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String encryptedAccountReceivePush = sharedPreferences.getString(PREF_KEY_ACCOUNT_RECEIVE_PUSH, null);
    if (encryptedAccountReceivePush != null)
      encryptedAccountReceivePush = decryptByAES(context, encryptedAccountReceivePush);
    return encryptedAccountReceivePush;
  }

  /**
   * The caller's string is encrypted as given; no conversion to or from boolean happens here.
   */
  public static final void setAccountReceivePush(Context context, String accountReceivePush) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (accountReceivePush != null)
      editor.putString(PREF_KEY_ACCOUNT_RECEIVE_PUSH, encryptByAES(context, accountReceivePush));
    editor.commit();
  }

  /**
   * Removing the entry makes the getter return null again.
   */
  public static final void clearAccountReceivePush(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_ACCOUNT_RECEIVE_PUSH))
      editor.remove(PREF_KEY_ACCOUNT_RECEIVE_PUSH);
    editor.commit();
  }

  /*
   PWD
*/
  private static final String PREF_KEY_PWD = "PWD";

  /**
   * Decrypted on read; null if unset or if the AES step fails.
   */
  public static final String getPWD(Context context) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String encryptedPWD = sharedPreferences.getString(PREF_KEY_PWD, null);
    if (encryptedPWD != null)
      encryptedPWD = decryptByAES(context, encryptedPWD);
    return encryptedPWD;
  }

  /**
   * A null argument leaves the stored value untouched; clearPWD is the way to remove it.
   */
  public static final void setPWD(Context context, String PWD) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (PWD != null)
      editor.putString(PREF_KEY_PWD, encryptByAES(context, PWD));
    editor.commit();
  }

  /**
   * Removes only the ciphertext; neither the AES key nor the keystore pair is affected.
   */
  public static final void clearPWD(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_PWD))
      editor.remove(PREF_KEY_PWD);
    editor.commit();
  }

    /*
   PUBKEY
*/

  private static final String PREF_KEY_PUBKEY = "PUBKEY";

  /**
   * Stored AES-encrypted and returned as the decrypted string, or null.
   */
  public static final String getPUBKEY(Context context) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String encryptedPUBKEY = sharedPreferences.getString(PREF_KEY_PUBKEY, null);
    if (encryptedPUBKEY != null)
      encryptedPUBKEY = decryptByAES(context, encryptedPUBKEY);
    return encryptedPUBKEY;
  }

  /**
   * An encryption failure writes null, which removes any previous value.
   */
  public static final void setPUBKEY(Context context, String PUBKEY) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (PUBKEY != null)
      editor.putString(PREF_KEY_PUBKEY, encryptByAES(context, PUBKEY));
    editor.commit();
  }

  /**
   * Deletes the entry and commits.
   */
  public static final void clearPUBKEY(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_PUBKEY))
      editor.remove(PREF_KEY_PUBKEY);
    editor.commit();
  }


  /*
    Gesture Pattern
   */

  public static final String getGesturePattern(Context context) {
    // The pattern is kept AES-encrypted and returned in plain text. Null means none is set, or
    // decryption failed.
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String encryptedGesturePattern = sharedPreferences.getString(PREF_KEY_GESTURE_PATTERN, null);
    if (encryptedGesturePattern != null)
      encryptedGesturePattern = decryptByAES(context, encryptedGesturePattern);
    return encryptedGesturePattern;
  }

  /**
   * A null pattern is ignored rather than treated as a removal; clearGesturePattern removes it.
   */
  public static final void setGesturePattern(Context context, String gesturePattern) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (gesturePattern != null)
      editor.putString(PREF_KEY_GESTURE_PATTERN, encryptByAES(context, gesturePattern));
    editor.commit();
  }

  /**
   * After this call getGesturePattern returns null.
   */
  public static final void clearGesturePattern(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_GESTURE_PATTERN))
      editor.remove(PREF_KEY_GESTURE_PATTERN);
    editor.commit();
  }

  /*
    Receive Benefit Info
   */

  public static final boolean getReceiveBenefitInfo(Context context) {
    // Defaults to true, so users count as opted in until a false value is stored.
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getBoolean(PREF_KEY_RECEIVE_BENEFIT_INFO, true);
  }

  /**
   * Writes the boolean as given. Plain flags like this one skip init and encryption.
   */
  public static final void setReceiveBenefitInfo(Context context, boolean receiveBenefitInfo) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_RECEIVE_BENEFIT_INFO, receiveBenefitInfo);
    editor.commit();
  }

  /**
   * Removing the entry makes the getter fall back to its default of true, not to false.
   */
  public static final void clearReceiveBenefitInfo(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_RECEIVE_BENEFIT_INFO))
      editor.remove(PREF_KEY_RECEIVE_BENEFIT_INFO);
    editor.commit();
  }

  /*
    Receive Personal Info
   */

  public static final boolean getReceivePersonalInfo(Context context) {
    // Also defaults to true, the same way as the benefit-info flag.
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_RECEIVE_PERSONAL_INFO, true);
  }

  public static final void setReceivePersonalInfo(Context context, boolean receivePersonalInfo) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_RECEIVE_PERSONAL_INFO, receivePersonalInfo);
    editor.commit();
  }

  /**
   * After clearing, the getter reports true again because of its default.
   */
  public static final void clearReceivePersonalInfo(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_RECEIVE_PERSONAL_INFO))
      editor.remove(PREF_KEY_RECEIVE_PERSONAL_INFO);
    editor.commit();
  }


  /*
    Push Token
   */

  public static final String getPushToken(Context context) {
    // init runs, but the token is stored and read as plain text with no AES step. Null means no
    // token is stored.
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String pushToken = sharedPreferences.getString(PREF_KEY_PUSH_TOKEN, null);
    return pushToken;
  }

  /**
   * Stored unencrypted. With no null guard, passing null removes the stored token.
   */
  public static final void setPushToken(Context context, String pushToken) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_PUSH_TOKEN, pushToken);
    editor.commit();
  }

  /**
   * Removes the plain-text token.
   */
  public static final void clearPushToken(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_PUSH_TOKEN))
      editor.remove(PREF_KEY_PUSH_TOKEN);
    editor.commit();
  }

  /*
    AES Key
  */

  public static final String getAesKey(Context context) {
    // Unwraps the stored AES key with the keystore private key. Every AES-encrypted accessor
    // reaches this through encryptByAES or decryptByAES. The method returns null when no key is
    // stored or when RSA decryption fails.
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String encryptedAesKey = sharedPreferences.getString(PREF_KEY_AES_KEY, null);
    if (encryptedAesKey != null)
      encryptedAesKey = decryptByRSA(encryptedAesKey, keyStore);
    return encryptedAesKey;
  }

  /**
   * Wraps the AES key with the keystore public key before storing it, so the raw key never reaches
   * the preferences file.
   */
  public static final void setAesKey(Context context, String aesKey) {
    // Running init before encryptByRSA makes the alias and key pair exist for the wrap.
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // There is no null guard. A null aesKey makes encryptByRSA throw inside its try and return
    // null, and putString(null) then removes the stored key. If a non-null key cannot be
    // encrypted, nothing is written and the stored key is kept. Writing a new key also makes values
    // encrypted under the old one undecryptable.
    String encryptedAesKey = encryptByRSA(aesKey, keyStore);
    if (encryptedAesKey == null && aesKey != null)
      return;
    editor.putString(PREF_KEY_AES_KEY, encryptedAesKey);
    editor.commit();
  }

  /**
   * Removes only the wrapped key. The keystore pair stays, and values already encrypted under this
   * key stay on disk.
   */
  public static final void clearAesKey(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_AES_KEY))
      editor.remove(PREF_KEY_AES_KEY);
    editor.commit();
  }

  /*
    Favorite Hospital
   */

  public static final String getFavoriteHospital(Context context) {
    // Decrypts the stored value and falls back to DEFAULT_FAVORITE_HOSPITAL when it is missing or
    // undecryptable, so callers always get a string.
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String encryptedFavoriteHospital = sharedPreferences.getString(PREF_KEY_FAVORITE_HOSPITAL, null);
    if (encryptedFavoriteHospital != null)
      encryptedFavoriteHospital = decryptByAES(context, encryptedFavoriteHospital);
    // Example: on a fresh install nothing is stored, the local variable stays null and the method
    // returns the default.
    return (encryptedFavoriteHospital != null) ? encryptedFavoriteHospital : DEFAULT_FAVORITE_HOSPITAL;
  }

  /**
   * There is no clear method for this entry. Passing null leaves it unchanged, while an encryption
   * failure removes it and the getter then returns the default.
   */
  public static final void setFavoriteHospital(Context context, String favoriteHospital) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (favoriteHospital != null)
      editor.putString(PREF_KEY_FAVORITE_HOSPITAL, encryptByAES(context, favoriteHospital));
    editor.commit();
  }

  /*
    Is First Time Login
   */

  public static final boolean isFirstTimeLogin(Context context) {
    // Defaults to true and is switched off only by setIsFirstTimeLoginFalse.
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getBoolean(PREF_KEY_IS_FIRST_TIME_LOGIN, true);
  }

  /**
   * One-way: this class offers no setter that restores true.
   */
  public static final void setIsFirstTimeLoginFalse(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_FIRST_TIME_LOGIN, false);
    editor.commit();
  }

  /*
    Is User Login
   */

  public static final boolean isUserLogin(Context context) {
    // Defaults to false, so a fresh install counts as logged out.
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getBoolean(PREF_KEY_IS_USER_LOGIN, false);
  }

  /**
   * clearUserInfo also calls this, with false.
   */
  public static final void setIsUserLogin(Context context, boolean isUserLogin) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_USER_LOGIN, isUserLogin);
    editor.commit();
  }

  /*
    Authorization Key
   */

  public static final String getAuthorizationKey(Context context) {
    // AES-protected like the user ID. Null means no key is stored or decryption failed.
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String encryptedAuthorizationKey = sharedPreferences.getString(PREF_KEY_AUTHORIZATION_KEY, null);
    if (encryptedAuthorizationKey != null)
      encryptedAuthorizationKey = decryptByAES(context, encryptedAuthorizationKey);
    return encryptedAuthorizationKey;
  }

  /**
   * A null argument leaves the existing key. clearAuthorizationKey removes it.
   */
  public static final void setAuthorizationKey(Context context, String authorizationKey) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (authorizationKey != null)
      editor.putString(PREF_KEY_AUTHORIZATION_KEY, encryptByAES(context, authorizationKey));
    editor.commit();
  }

  /**
   * Deletes the encrypted authorization key and commits.
   */
  public static final void clearAuthorizationKey(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (sharedPreferences.contains(PREF_KEY_AUTHORIZATION_KEY))
      editor.remove(PREF_KEY_AUTHORIZATION_KEY);
    editor.commit();
  }

  /*
    Clear User Info
   */

  public static final void clearUserInfo(Context context) {
    // Three separate commits, not one atomic edit. A failure between them can leave the login flag
    // false while the user ID or name remains. The authorization key and the other encrypted
    // entries are not touched.
    setIsUserLogin(context, false);
    clearUserId(context);
    clearUserName(context);
  }

  /*
    来自于哪个tab
   */

  public static final String getfromWhichTabIn(Context context) {
    // The tab value is kept AES-encrypted and returned in plain text, or null.
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    String fromWhichTabIn = sharedPreferences.getString(PREF_KEY_FROM_WHICH_TAB_IN_KEY, null);
    if (fromWhichTabIn != null)
      fromWhichTabIn = decryptByAES(context, fromWhichTabIn);
    return fromWhichTabIn;
  }

  /**
   * A null argument is ignored. There is no clear method for this key.
   */
  public static final void setfromWhichTabIn(Context context, String fromWhichTabIn) {
    init(context);
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (fromWhichTabIn != null)
      editor.putString(PREF_KEY_FROM_WHICH_TAB_IN_KEY, encryptByAES(context, fromWhichTabIn));
    editor.commit();
  }

  /*
    Is Work Manager On
   */

  public static final boolean isWorkManagerOn(Context context) {
    // Defaults to false until setIsWorkManagerOn has run once.
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getBoolean(PREF_KEY_IS_WORK_MANAGER_ON, false);
  }

  /**
   * Always writes true; it takes no value argument.
   */
  public static final void setIsWorkManagerOn(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_WORK_MANAGER_ON, true);
    editor.commit();
  }

  /*
    Satisfaction Survey
   */

  private static final String PREF_KEY_SATISFACTION_SURVEY_START_DATE = "satisfaction_survey_start_date";

  /**
   * Returns a fixed built-in string when no start date has been stored.
   */
  public static final String getSatisfactionSurveyStartDate(Context context) {
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getString(PREF_KEY_SATISFACTION_SURVEY_START_DATE, "2020-09-01");
  }

  /**
   * Stores the caller's text as given; no format is checked.
   */
  public static final void setSatisfactionSurveyStartDate(Context context, String satisfactionSurveyStartDate) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_SATISFACTION_SURVEY_START_DATE, satisfactionSurveyStartDate);
    editor.commit();
  }

  private static final String PREF_KEY_SATISFACTION_SURVEY_END_DATE = "satisfaction_survey_end_date";

  /**
   * Falls back to a fixed built-in string when unset, like the start date.
   */
  public static final String getSatisfactionSurveyEndDate(Context context) {
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getString(PREF_KEY_SATISFACTION_SURVEY_END_DATE, "2020-12-31");
  }

  public static final void setSatisfactionSurveyEndDate(Context context, String satisfactionSurveyEndDate) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_SATISFACTION_SURVEY_END_DATE, satisfactionSurveyEndDate);
    editor.commit();
  }

  private static final String PREF_KEY_SATISFACTION_SURVEY_ONE_TIMES = "satisfaction_survey_one_times";

  /**
   * Defaults to false when never written.
   */
  public static final boolean isSatisfactionOneTime(Context context) {
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getBoolean(PREF_KEY_SATISFACTION_SURVEY_ONE_TIMES, false);
  }

  /**
   * Unlike the intro flag, this stores whatever boolean is passed, so it can be turned back off.
   */
  public static final void setSatisfactionOneTime(Context context, boolean isOneTimes) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_SATISFACTION_SURVEY_ONE_TIMES, isOneTimes);
    editor.commit();
  }

  private static final String PREF_KEY_SATISFACTION_SURVEY_ALREADY = "satisfaction_survey_already";

  /**
   * Read under PREF_KEY_SATISFACTION_SURVEY_ALREADY; defaults to false.
   */
  public static final boolean isSatisfactionAlready(Context context) {
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getBoolean(PREF_KEY_SATISFACTION_SURVEY_ALREADY, false);
  }

  /**
   * The setter's name differs from isSatisfactionAlready, but both use the same key.
   */
  public static final void setSatisfactionOneAlready(Context context, boolean isAlready) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_SATISFACTION_SURVEY_ALREADY, isAlready);
    editor.commit();
  }

  /*
    Special Outpatient
   */

  private static final String PREF_KEY_IS_SPECIAL_OUTPATIENT = "is_special_outpatient";
  private static final String PREF_KEY_IS_SPECIAL_OUTPATIENT_URL = "is_special_outpatient_url";

  /**
   * Defaults to false. This and the other feature switches below are plain booleans with no
   * encryption.
   */
  public static final boolean isSpecialOutpatient(Context context) {
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getBoolean(PREF_KEY_IS_SPECIAL_OUTPATIENT, false);
  }
  /**
   * Writes the switch as given.
   */
  public static final void setIsSpecialOutpatient(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_SPECIAL_OUTPATIENT, isOPenOrNot);
    editor.commit();
  }

  /**
   * Unlike most feature addresses here, this one has a built-in non-empty default rather than an
   * empty string.
   */
  public static final String getSpecialOutpatientUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_IS_SPECIAL_OUTPATIENT_URL, "https://reg.hospital.example/tw/reg/main.jsp?source=V");
  }

  /**
   * Passing null removes the entry, and the built-in default comes back.
   */
  public static final void setSpecialOutpatientUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_IS_SPECIAL_OUTPATIENT_URL, url);
    editor.commit();
  }

  /*
    TOCC
   */

  private static final String PREF_KEY_IS_TOCC_SHOW = "tocc_show";

  /**
   * Defaults to false when the switch was never written.
   */
  public static final boolean isTOCCShow(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_TOCC_SHOW, false);
  }

  /**
   * Stores the boolean as given.
   */
  public static final void setIsTOCCShow(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_TOCC_SHOW, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_TOCC_BOOKING_URL = "tocc_booking_url";

  /**
   * Falls back to a built-in address when unset.
   */
  public static final String getTOCCBookingUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_TOCC_BOOKING_URL, "https://reg.hospital.example/tw/tocc/index.jsp");
  }
  /**
   * The stored value replaces the built-in default until it is removed again.
   */
  public static final void setTOCCBookingUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_TOCC_BOOKING_URL, url);
    editor.commit();
  }

  private static final String PREF_KEY_TOCC_QUERY_URL = "tocc_query_url";

  /**
   * Built-in fallback address, the same pattern as the booking address.
   */
  public static final String getTOCCQueryUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_TOCC_QUERY_URL, "https://reg.hospital.example/tw/tocc/queryIndex.jsp");
  }
  public static final void setTOCCQueryUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_TOCC_QUERY_URL, url);
    editor.commit();
  }

  /*
    Covid19 Exmreport
   */

  private static final String PREF_KEY_IS_COVID19_EXMREPORT = "is_covid19_exmreport";
  private static final String PREF_KEY_IS_COVID19_EXMREPORT_URL = "covid19_exmreport_url";

  /**
   * The one feature switch in this group that defaults to true, so the feature counts as on until
   * false is stored.
   */
  public static final boolean isCovid19Exmreport(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_COVID19_EXMREPORT, true);
  }
  /**
   * Stores the boolean as given.
   */
  public static final void setCovid19Exmreport(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_COVID19_EXMREPORT, isOPenOrNot);
    editor.commit();
  }

  /**
   * Falls back to a built-in address when unset.
   */
  public static final String getCovid19ExmreportUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_IS_COVID19_EXMREPORT_URL, "https://reg.hospital.example/tw/checkUp/indexCovid19.jsp");
  }

  /**
   * Passing null removes the entry and brings back the built-in address.
   */
  public static final void setCovid19ExmreportUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_IS_COVID19_EXMREPORT_URL, url);
    editor.commit();
  }

  /*
    Video ODP
 */

  private static final String PREF_KEY_IS_VIDEO_ODP = "is_video_odp";

  /**
   * Defaults to false.
   */
  public static final boolean isVideoODP(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_VIDEO_ODP, false);
  }
  /**
   * Stores the switch as given.
   */
  public static final void setVideoODP(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_VIDEO_ODP, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_VIDEO_ODP_BOOKING_URL = "video_odp_booking_url";
  /**
   * An empty string, not null, is returned when unset, so callers should test for emptiness.
   */
  public static final String getVideoOdpBookingUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_VIDEO_ODP_BOOKING_URL, "");
  }

  /**
   * Overwrites the stored address; passing null restores the empty default.
   */
  public static final void setVideoOdpBookingUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_VIDEO_ODP_BOOKING_URL, url);
    editor.commit();
  }

  private static final String PREF_KEY_VIDEO_ODP_NAME = "video_odp_name";

  /**
   * Empty string when no name is stored.
   */
  public static final String getVideoOdpName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_VIDEO_ODP_NAME, "");
  }

  /**
   * Stores the display text as given.
   */
  public static final void setVideoOdpName(Context context, String name) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_VIDEO_ODP_NAME, name);
    editor.commit();
  }

  private static final String PREF_KEY_VIDEO_ODP_QUERY_URL = "video_odp_query_url";
  /**
   * Empty string default, like the booking address.
   */
  public static final String getVideoOdpQueryUrlUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_VIDEO_ODP_QUERY_URL, "");
  }

  /**
   * Writes under PREF_KEY_VIDEO_ODP_QUERY_URL.
   */
  public static final void setVideoOdpQueryUrlUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_VIDEO_ODP_QUERY_URL, url);
    editor.commit();
  }

  /*
    健檢就醫經驗回饋
 */

  private static final String PREF_KEY_IS_MEDICAL_EXPERIENCE = "is_medical_experience";

  /**
   * Defaults to false.
   */
  public static final boolean isMedicalExperience(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_MEDICAL_EXPERIENCE, false);
  }
  /**
   * Stores the switch as given.
   */
  public static final void setMedicalExperience(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_MEDICAL_EXPERIENCE, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_MEDICAL_EXPERIENCE_URL = "medical_experience_url";

  /**
   * Empty string default.
   */
  public static final String getMedicalExperienceUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_MEDICAL_EXPERIENCE_URL, "");
  }

  /**
   * Stores the address as given.
   */
  public static final void setMedicalExperienceUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_MEDICAL_EXPERIENCE_URL, url);
    editor.commit();
  }

  private static final String PREF_KEY_MEDICAL_EXPERIENCE_division = "medical_experience_division";

  /**
   * Defaults to the two-character string "[]" rather than an empty string; every division getter
   * in this class uses this default.
   */
  public static final String getMedicalExperienceDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_MEDICAL_EXPERIENCE_division, "[]");
  }

  /**
   * The text is stored as given; this class does not parse or check it.
   */
  public static final void setMedicalExperienceDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_MEDICAL_EXPERIENCE_division, division);
    editor.commit();
  }

  /*
    癌症預約
 */

  private static final String PREF_KEY_CANCER_RESERVATION = "cancer_reservation";

  /**
   * Defaults to false.
   */
  public static final boolean isCancerReservation(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_CANCER_RESERVATION, false);
  }
  /**
   * Stores the switch as given.
   */
  public static final void setCancerReservation(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_CANCER_RESERVATION, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_CANCER_RESERVATION_URL = "cancer_reservation_url";

  /**
   * Empty string default.
   */
  public static final String getCancerReservationUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_CANCER_RESERVATION_URL, "");
  }

  /**
   * Overwrites the stored address.
   */
  public static final void setCancerReservationUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_CANCER_RESERVATION_URL, url);
    editor.commit();
  }

  private static final String PREF_KEY_CANCER_RESERVATION_DIVISION = "cancer_reservation_division";

  /**
   * Defaults to "[]", like the other division entries.
   */
  public static final String getCancerReservationDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_CANCER_RESERVATION_DIVISION, "[]");
  }

  /**
   * Stored verbatim; passing null removes it and restores "[]".
   */
  public static final void setCancerReservationDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_CANCER_RESERVATION_DIVISION, division);
    editor.commit();
  }

  /*
    EmpTempAndTocc
 */

  private static final String PREF_KEY_IS_EMPTEMPANDTOCC = "is_emptempandtocc";

  /**
   * Defaults to false.
   */
  public static final boolean isEmpTempAndTocc(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_EMPTEMPANDTOCC, false);
  }
  /**
   * Stores the switch as given.
   */
  public static final void setEmpTempAndTocc(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_EMPTEMPANDTOCC, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_EMPTEMPANDTOCC_URL = "emptempandtocc_url";

  /**
   * Empty string default.
   */
  public static final String getEmpTempAndToccUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_EMPTEMPANDTOCC_URL, "");
  }

  /**
   * Stores the address as given.
   */
  public static final void setEmpTempAndToccUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_EMPTEMPANDTOCC_URL, url);
    editor.commit();
  }

  /*
    Query TPMI
 */

  private static final String PREF_KEY_IS_QUERYTPMI = "is_querytpmi";

  /**
   * Defaults to false.
   */
  public static final boolean isQueryTpmi(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_QUERYTPMI, false);
  }
  /**
   * Stores the switch as given.
   */
  public static final void setQueryTpmi(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_QUERYTPMI, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_QUERYTPMI_URL = "querytpmi_url";

  /**
   * Empty string default.
   */
  public static final String getQueryTpmiUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_QUERYTPMI_URL, "");
  }

  /**
   * Stores the address as given.
   */
  public static final void setQueryTpmiUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_QUERYTPMI_URL, url);
    editor.commit();
  }

  /*
    麻醉流程說明
 */

  private static final String PREF_KEY_IS_ANESTHESIA = "is_anesthesia";

  /**
   * Defaults to false.
   */
  public static final boolean isAnesthesia(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_ANESTHESIA, false);
  }
  /**
   * Stores the switch as given.
   */
  public static final void setAnesthesia(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_ANESTHESIA, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_ANESTHESIA_URL = "anesthesia_url";

  /**
   * Empty string default.
   */
  public static final String getAnesthesiaUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_ANESTHESIA_URL, "");
  }

  /**
   * Stores the address as given.
   */
  public static final void setAnesthesiaUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_ANESTHESIA_URL, url);
    editor.commit();
  }

  private static final String PREF_KEY_ANESTHESIA_NAME = "anesthesia_name";

  /**
   * Empty string default for the display name.
   */
  public static final String getAnesthesiaName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_ANESTHESIA_NAME, "");
  }

  /**
   * Stores the name as given.
   */
  public static final void setAnesthesiaName(Context context, String name) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_ANESTHESIA_NAME, name);
    editor.commit();
  }

  private static final String PREF_KEY_ANESTHESIA_DIVISION = "anesthesia_division";

  /**
   * Defaults to "[]".
   */
  public static final String getAnesthesiaDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_ANESTHESIA_DIVISION, "[]");
  }

  /**
   * Stored verbatim.
   */
  public static final void setAnesthesiaDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_ANESTHESIA_DIVISION, division);
    editor.commit();
  }

  /*
    Pay Function
 */
  private static final String PREF_KEY_IS_PAY_FUNC = "is_pay_func";

  /**
   * Defaults to false.
   */
  public static final boolean isPayfunc(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_PAY_FUNC, false);
  }
  /**
   * Stores the switch as given.
   */
  public static final void setPayfunc(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_PAY_FUNC, isOPenOrNot);
    editor.commit();
  }


  private static final String PREF_KEY_PAY_FUNC_DIVISION = "pay_func_division";

  /**
   * Defaults to "[]". This feature has no name or address entry here, only a switch and a
   * division.
   */
  public static final String getPayfuncDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_PAY_FUNC_DIVISION, "[]");
  }

  /**
   * Stored verbatim.
   */
  public static final void setPayfuncDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_PAY_FUNC_DIVISION, division);
    editor.commit();
  }

  /*
    COVID19影像回診通知
 */
  private static final String PREF_KEY_IS_COVID_VIDEO_ODP = "is_covid_video_ODP";

  /**
   * Defaults to false.
   */
  public static final boolean isCovidVideoODP(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_COVID_VIDEO_ODP, false);
  }
  /**
   * Stores the switch as given.
   */
  public static final void setCovidVideoODP(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_COVID_VIDEO_ODP, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_COVID_VIDEO_ODP_DIVISION = "covid_video_ODP_division";

  /**
   * Defaults to "[]".
   */
  public static final String getCovidVideoODPDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_COVID_VIDEO_ODP_DIVISION, "[]");
  }

  /**
   * Stored verbatim.
   */
  public static final void setCovidVideoODPDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_COVID_VIDEO_ODP_DIVISION, division);
    editor.commit();
  }

  private static final String PREF_KEY_COVID_VIDEO_ODP_NAME = "covid_video_ODP_name";

  /**
   * Empty string default.
   */
  public static final String getCovidVideoODPName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_COVID_VIDEO_ODP_NAME, "");
  }

  /**
   * Stores the name as given.
   */
  public static final void setCovidVideoODPName(Context context, String name) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_COVID_VIDEO_ODP_NAME, name);
    editor.commit();
  }

  private static final String PREF_KEY_COVID_VIDEO_ODP_URL = "covid_video_ODP_url";

  /**
   * Empty string default.
   */
  public static final String getCovidVideoODPUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_COVID_VIDEO_ODP_URL, "");
  }

  /**
   * Stores the address as given.
   */
  public static final void setCovidVideoODPUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_COVID_VIDEO_ODP_URL, url);
    editor.commit();
  }

  /*
    Check in
 */

  private static final String PREF_KEY_IS_CHECK_IN = "is_check_in";

  /**
   * Defaults to false.
   */
  public static final boolean isCheckIn(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_CHECK_IN, false);
  }

  /**
   * Stores the switch as given.
   */
  public static final void setCheckIn(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_CHECK_IN, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_CHECK_IN_DIVISION = "check_in_division";

  /**
   * Defaults to "[]".
   */
  public static final String getCheckInDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_CHECK_IN_DIVISION, "[]");
  }

  /**
   * Stored verbatim.
   */
  public static final void setCheckInDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_CHECK_IN_DIVISION, division);
    editor.commit();
  }

  private static final String PREF_KEY_CHECK_IN_NAME = "check_in_name";

  /**
   * Reads PREF_KEY_CHECK_IN_NAME, the same key setCheckInName writes, despite the different method
   * name.
   */
  public static final String getCheckInDPName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_CHECK_IN_NAME, "");
  }

  /**
   * Stores the name as given.
   */
  public static final void setCheckInName(Context context, String name) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_CHECK_IN_NAME, name);
    editor.commit();
  }

  /*
    In Hospital Info
 */

  private static final String PREF_KEY_IS_IN_HOSPITAL_INFO = "is_in_hospital_info";

  /**
   * Defaults to false.
   */
  public static final boolean isInHospitalInfo(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_IN_HOSPITAL_INFO, false);
  }

  /**
   * Stores the switch as given.
   */
  public static final void setInHospitalInfo(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_IN_HOSPITAL_INFO, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_IN_HOSPITAL_INFO_DIVISION = "in_hospital_info_division";

  /**
   * Defaults to "[]".
   */
  public static final String getInHospitalInfoDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_IN_HOSPITAL_INFO_DIVISION, "[]");
  }

  /**
   * Stored verbatim.
   */
  public static final void setInHospitalInfoDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_IN_HOSPITAL_INFO_DIVISION, division);
    editor.commit();
  }

  private static final String PREF_KEY_IN_HOSPITAL_INFO_NAME = "in_hospital_info_name";

  /**
   * Empty string default.
   */
  public static final String getInHospitalInfoName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_IN_HOSPITAL_INFO_NAME, "");
  }

  /**
   * Stores the name as given.
   */
  public static final void setInHospitalInfoName(Context context, String name) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_IN_HOSPITAL_INFO_NAME, name);
    editor.commit();
  }

  /*
    住院預住申請
 */

  private static final String PREF_KEY_IS_HOSPITALIZATION_APPLICATION = "is_hospitalization_application";

  /**
   * Defaults to false.
   */
  public static final boolean isHospitalizationApplication(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_HOSPITALIZATION_APPLICATION, false);
  }

  /**
   * Stores the switch as given.
   */
  public static final void setHospitalizationApplication(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_HOSPITALIZATION_APPLICATION, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_HOSPITALIZATION_APPLICATION_NAME = "hospitalization_application_name";

  /**
   * Empty string default.
   */
  public static final String getHospitalizationApplicationName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_HOSPITALIZATION_APPLICATION_NAME, "");
  }

  /**
   * Stores the name as given.
   */
  public static final void setHospitalizationApplicationName(Context context, String name) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_HOSPITALIZATION_APPLICATION_NAME, name);
    editor.commit();
  }

  private static final String PREF_KEY_HOSPITALIZATION_APPLICATION_DIVISION = "hospitalization_application_division";

  /**
   * Defaults to "[]".
   */
  public static final String getHospitalizationApplicationDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_HOSPITALIZATION_APPLICATION_DIVISION, "[]");
  }

  /**
   * Stored verbatim.
   */
  public static final void setHospitalizationApplicationDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_HOSPITALIZATION_APPLICATION_DIVISION, division);
    editor.commit();
  }

  /*
    門診繳費記錄
 */

  private static final String PREF_KEY_IS_OUTPATIENT_PAYMENT_RECORDS = "is_outpatient_payment_records";

  /**
   * Defaults to false.
   */
  public static final boolean isOutpatientPaymentRecords(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_OUTPATIENT_PAYMENT_RECORDS, false);
  }

  /**
   * Stores the switch as given.
   */
  public static final void setOutpatientPaymentRecords(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_OUTPATIENT_PAYMENT_RECORDS, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_OUTPATIENT_PAYMENT_RECORDS_NAME = "outpatient_payment_records_name";

  /**
   * Empty string default.
   */
  public static final String getOutpatientPaymentRecordsName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_OUTPATIENT_PAYMENT_RECORDS_NAME, "");
  }

  /**
   * Stores the name as given.
   */
  public static final void setOutpatientPaymentRecordsName(Context context, String name) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_OUTPATIENT_PAYMENT_RECORDS_NAME, name);
    editor.commit();
  }

  private static final String PREF_KEY_OUTPATIENT_PAYMENT_RECORDS_DIVISION = "outpatient_payment_records_division";

  /**
   * Defaults to "[]".
   */
  public static final String getOutpatientPaymentRecordsDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_OUTPATIENT_PAYMENT_RECORDS_DIVISION, "[]");
  }

  /**
   * Stored verbatim.
   */
  public static final void setOutpatientPaymentRecordsDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_OUTPATIENT_PAYMENT_RECORDS_DIVISION, division);
    editor.commit();
  }


  /*
    電腦斷層或核磁共振檢查預約
 */

  private static final String PREF_KEY_IS_CT_MRI_RESERVATION = "is_ct_mri_reservation";

  /**
   * Defaults to false.
   */
  public static final boolean isCtMriReservation(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_CT_MRI_RESERVATION, false);
  }

  /**
   * Stores the switch as given.
   */
  public static final void setCtMriReservation(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_CT_MRI_RESERVATION, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_CT_MRI_RESERVATION_NAME = "ct_mri_reservation_name";

  /**
   * Empty string default.
   */
  public static final String getCtMriReservationName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_CT_MRI_RESERVATION_NAME, "");
  }

  /**
   * Stores the name as given.
   */
  public static final void setCtMriReservationName(Context context, String name) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_CT_MRI_RESERVATION_NAME, name);
    editor.commit();
  }

  private static final String PREF_KEY_CT_MRI_RESERVATION_DIVISION = "ct_mri_reservation_division";

  /**
   * Defaults to "[]".
   */
  public static final String getCtMriReservationDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_CT_MRI_RESERVATION_DIVISION, "[]");
  }

  /**
   * Stored verbatim.
   */
  public static final void setCtMriReservationDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_CT_MRI_RESERVATION_DIVISION, division);
    editor.commit();
  }

  /*
    乳房超音波檢查預約
 */

  private static final String PREF_KEY_IS_BREAST_US_RESERVATION = "is_breast_us_reservation";

  /**
   * Defaults to false.
   */
  public static final boolean isBreastUsReservation(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_BREAST_US_RESERVATION, false);
  }

  /**
   * Stores the switch as given.
   */
  public static final void setBreastUsReservation(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_BREAST_US_RESERVATION, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_BREAST_US_RESERVATION_NAME = "breast_us_reservation_name";

  /**
   * Empty string default.
   */
  public static final String getBreastUsReservationName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_BREAST_US_RESERVATION_NAME, "");
  }

  /**
   * Stores the name as given.
   */
  public static final void setBreastUsReservationName(Context context, String name) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_BREAST_US_RESERVATION_NAME, name);
    editor.commit();
  }

  private static final String PREF_KEY_BREAST_US_RESERVATION_DIVISION = "breast_us_reservation_division";

  /**
   * Defaults to "[]".
   */
  public static final String getBreastUsReservationDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_BREAST_US_RESERVATION_DIVISION, "[]");
  }

  /**
   * Stored verbatim.
   */
  public static final void setBreastUsReservationDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_BREAST_US_RESERVATION_DIVISION, division);
    editor.commit();
  }

  /*
   是否允許截圖
   */
  private static final String PREF_KEY_ENABLE_SCREENSHOT = "enable_screenshot";

  /**
   * Defaults to false, so screenshots count as disabled until true is stored.
   */
  public static final boolean isEnableScreenShot(Context context) {
    return context
      .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
      .getBoolean(PREF_KEY_ENABLE_SCREENSHOT, false);
  }

  /**
   * Stores the boolean as given.
   */
  public static final void setEnableScreenShot(Context context, boolean isEnableScreenShot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_ENABLE_SCREENSHOT, isEnableScreenShot);
    editor.commit();
  }

  /*
   變數是否已加密
    */
  private static final String PREF_KEY_IS_ENCODE = "is_encode";

  /**
   * Defaults to false on a fresh install. Nothing in this class reads it when deciding whether to
   * encrypt; the encrypted accessors encrypt regardless of it.
   */
  public static final boolean isEncode(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_ENCODE, false);
  }

  /**
   * Stores the flag as given.
   */
  public static final void setEncode(Context context, boolean isEncode) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_ENCODE, isEncode);
    editor.commit();
  }

  /*
    線上看診前預問診
 */

  private static final String PREF_KEY_IS_PRE_EVALUATION = "is_pre_evaluation";

  /**
   * Defaults to false.
   */
  public static final boolean isPreEvaluation(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_PRE_EVALUATION, false);
  }
  /**
   * Stores the switch as given.
   */
  public static final void setPreEvaluation(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_PRE_EVALUATION, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_PRE_EVALUATION_DIVISION = "pre_evaluation_division";

  /**
   * Defaults to "[]".
   */
  public static final String getPreEvaluationDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_PRE_EVALUATION_DIVISION, "[]");
  }

  /**
   * Stored verbatim.
   */
  public static final void setPreEvaluationDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_PRE_EVALUATION_DIVISION, division);
    editor.commit();
  }

  private static final String PREF_KEY_PRE_EVALUATION_NAME = "pre_evaluation_name";

  /**
   * Empty string default.
   */
  public static final String getPreEvaluationName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_PRE_EVALUATION_NAME, "");
  }

  /**
   * Stores the name as given.
   */
  public static final void setPreEvaluationName(Context context, String name) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_PRE_EVALUATION_NAME, name);
    editor.commit();
  }

  private static final String PREF_KEY_PRE_EVALUATION_URL = "pre_evaluation_url";

  /**
   * Reads PREF_KEY_PRE_EVALUATION_URL, which setPreEvaluationUrl writes, despite the different
   * method name.
   */
  public static final String getPreEvaluationPUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_PRE_EVALUATION_URL, "");
  }

  /**
   * Stores the address as given.
   */
  public static final void setPreEvaluationUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_PRE_EVALUATION_URL, url);
    editor.commit();
  }

    /*
    Director Words
 */

  private static final String PREF_KEY_IS_DIRECTOR_WORDS = "is_director_words";

  /**
   * Defaults to false.
   */
  public static final boolean isDirectorWords(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_DIRECTOR_WORDS, false);
  }

  /**
   * Stores the switch as given.
   */
  public static final void setDirectorWords(Context context, boolean isOPenOrNot) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_DIRECTOR_WORDS, isOPenOrNot);
    editor.commit();
  }

  private static final String PREF_KEY_DIRECTOR_WORDS_URL = "director_words_url";

  /**
   * Empty string default.
   */
  public static final String getDirectorWordsUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_DIRECTOR_WORDS_URL, "");
  }

  /**
   * Stores the address as given.
   */
  public static final void setDirectorWordsUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_DIRECTOR_WORDS_URL, url);
    editor.commit();
  }

  private static final String PREF_KEY_DIRECTOR_WORDS_DIVISION = "director_words_division";

  /**
   * Defaults to "[]".
   */
  public static final String getDirectorWordsDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_DIRECTOR_WORDS_DIVISION, "[]");
  }

  /**
   * Stored verbatim.
   */
  public static final void setDirectorWordsDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_DIRECTOR_WORDS_DIVISION, division);
    editor.commit();
  }

  /*
   Chart Record Survey
   */

  private static final String PREF_KEY_CHART_RECORD_SURVEY = "is_chart_record_survey";

  /**
   * From here on the setters are declared before their getters; the storage pattern is unchanged.
   */
  public static void setChartRecordSurvey(Context context, boolean isOpen) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_CHART_RECORD_SURVEY, isOpen);
    editor.commit();
  }

  /**
   * Defaults to false.
   */
  public static boolean isChartRecordSurvey(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_CHART_RECORD_SURVEY, false);
  }

  private static final String PREF_KEY_CHART_RECORD_SURVEY_URL = "chart_record_survey_url";

  /**
   * Stores the address as given.
   */
  public static void setChartRecordSurveyUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_CHART_RECORD_SURVEY_URL, url);
    editor.commit();
  }

  /**
   * Empty string default.
   */
  public static String getChartRecordSurveyUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_CHART_RECORD_SURVEY_URL, "");
  }

  private static final String PREF_KEY_CHART_RECORD_SURVEY_DIVISION = "chart_record_survey_division";

  /**
   * The parameter is named url, but the value goes under the division key.
   */
  public static void setChartRecordSurveyDivision(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_CHART_RECORD_SURVEY_DIVISION, url);
    editor.commit();
  }

  /**
   * Defaults to "[]".
   */
  public static String getChartRecordSurveyDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_CHART_RECORD_SURVEY_DIVISION, "[]");
  }

  /*
  健檢預約
   */
  private final static String PREF_KEY_PREVENTIVE_EXAM = "is_preventive_exam";

  /**
   * Stores the switch as given.
   */
  public static void setPreventiveExam(Context context, boolean isOpen) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_PREVENTIVE_EXAM, isOpen);
    editor.commit();
  }

  /**
   * Defaults to false.
   */
  public static boolean isPreventiveExam(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_PREVENTIVE_EXAM, false);
  }

  private static final String PREF_KEY_PREVENTIVE_EXAM_NAME = "preventive_exam_name";

  /**
   * Stores the name as given.
   */
  public static void setPreventiveExamName(Context context, String text) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_PREVENTIVE_EXAM_NAME, text);
    editor.commit();
  }

  /**
   * Empty string default.
   */
  public static String getPreventiveExamName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_PREVENTIVE_EXAM_NAME, "");
  }

  private static final String PREF_KEY_PREVENTIVE_EXAM_URL = "preventive_exam_url";

  /**
   * Stores the address as given.
   */
  public static void setPreventiveExamUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_PREVENTIVE_EXAM_URL, url);
    editor.commit();
  }

  /**
   * Empty string default.
   */
  public static String getPreventiveExamUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_PREVENTIVE_EXAM_URL, "");
  }

  private static final String PREF_KEY_PREVENTIVE_EXAM_DIVISION = "preventive_exam_division";

  /**
   * Stored verbatim.
   */
  public static void setPreventiveExamDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_PREVENTIVE_EXAM_DIVISION, division);
    editor.commit();
  }

  /**
   * Defaults to "[]".
   */
  public static String getPreventiveExamDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_PREVENTIVE_EXAM_DIVISION, "[]");
  }

  /*
  常見問答
   */
  private final static String PREF_KEY_IS_FAQ = "is_faq";
  /**
   * Stores the switch as given.
   */
  public static void setFAQ(Context context, boolean isOpen) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_FAQ, isOpen);
    editor.commit();
  }

  /**
   * Defaults to false.
   */
  public static boolean isFAQ(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_FAQ, false);
  }

  private static final String PREF_KEY_FAQ_NAME = "faq_name";
  /**
   * Stores the name as given.
   */
  public static void setFAQName(Context context, String text) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_FAQ_NAME, text);
    editor.commit();
  }

  /**
   * Empty string default.
   */
  public static String getFAQName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_FAQ_NAME, "");
  }

  private static final String PREF_KEY_FAQ_URL = "faq_url";

  /**
   * Stores the address as given.
   */
  public static void setFAQUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_FAQ_URL, url);
    editor.commit();
  }

  /**
   * Empty string default.
   */
  public static String getFAQUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_FAQ_URL, "");
  }

  private static final String PREF_KEY_FAQ_DIVISION = "faq_division";

  /**
   * Stored verbatim.
   */
  public static void setFAQDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_FAQ_DIVISION, division);
    editor.commit();
  }

  /**
   * Defaults to "[]".
   */
  public static String getFAQDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_FAQ_DIVISION, "[]");
  }

      /*
  強化資訊
   */

  private final static String PREF_KEY_IS_STRENGTH_INFO = "is_strength_info";
  /**
   * Stores the switch as given.
   */
  public static void setStrengthInfo(Context context, boolean isOpen) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_STRENGTH_INFO, isOpen);
    editor.commit();
  }

  /**
   * Defaults to false.
   */
  public static boolean isStrengthInfo(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_STRENGTH_INFO, false);
  }

  private static final String PREF_KEY_STRENGTH_INFO_NAME = "strength_info_name";
  /**
   * Stores the name as given.
   */
  public static void setStrengthInfoName(Context context, String text) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_STRENGTH_INFO_NAME, text);
    editor.commit();
  }

  /**
   * Empty string default.
   */
  public static String getStrengthInfoName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_STRENGTH_INFO_NAME, "");
  }

  private static final String PREF_KEY_STRENGTH_INFO_URL = "strength_info_url";

  /**
   * Stores the address as given.
   */
  public static void setStrengthInfoUrl(Context context, String url) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_STRENGTH_INFO_URL, url);
    editor.commit();
  }

  /**
   * Empty string default.
   */
  public static String getStrengthInfoUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_STRENGTH_INFO_URL, "");
  }

  private static final String PREF_KEY_STRENGTH_INFO_DIVISION = "strength_info_division";

  /**
   * Stored verbatim.
   */
  public static void setStrengthInfoDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_STRENGTH_INFO_DIVISION, division);
    editor.commit();
  }

  /**
   * Defaults to "[]".
   */
  public static String getStrengthInfoDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_STRENGTH_INFO_DIVISION, "[]");
  }

        /*
  Shuttle Reservation
   */

  private final static String PREF_KEY_IS_SHUTTLE_RESERVATION = "is_shuttle_reservation";
  /**
   * Stores the switch as given.
   */
  public static void setShuttleReservation(Context context, boolean isOpen) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_IS_SHUTTLE_RESERVATION, isOpen);
    editor.commit();
  }

  /**
   * Defaults to false.
   */
  public static boolean isShuttleReservation(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_IS_SHUTTLE_RESERVATION, false);
  }

  private static final String PREF_KEY_SHUTTLE_RESERVATION_URL = "shuttle_reservation_url";
  /**
   * Stores the address text as given.
   */
  public static void setShuttleReservationUrl(Context context, String text) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_SHUTTLE_RESERVATION_URL, text);
    editor.commit();
  }

  /**
   * Empty string default.
   */
  public static String getShuttleReservationUrl(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_SHUTTLE_RESERVATION_URL, "");
  }

  private static final String PREF_KEY_SHUTTLE_RESERVATION_NAME = "shuttle_reservation_name";

  /**
   * The only setter here that returns a value: the same text it was given, whether or not commit
   * succeeded.
   */
  public static String setShuttleReservationName(Context context, String text) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_SHUTTLE_RESERVATION_NAME, text);
    editor.commit();
    // This returns the argument, not the stored value, so a null argument comes back as null even
    // though the getter then reports an empty string.
    return text;
  }

  /**
   * Empty string default.
   */
  public static String getShuttleReservationName(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_SHUTTLE_RESERVATION_NAME, "");
  }

  private static final String PREF_KEY_SHUTTLE_RESERVATION_DIVISION = "shuttle_reservation_division";

  /**
   * Stored verbatim.
   */
  public static void setShuttleReservationDivision(Context context, String division) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_KEY_SHUTTLE_RESERVATION_DIVISION, division);
    editor.commit();
  }

  /**
   * Defaults to "[]".
   */
  public static String getShuttleReservationDivision(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_KEY_SHUTTLE_RESERVATION_DIVISION, "[]");
  }

  /*
   鬧鐘權限設定-推播訊息權限設定彈跳視窗 (顯示狀態)
   */

  private static final String PREF_KEY_ALARM_PERMISSION_DIALOG_SHOWN = "alarm_permission_dialog_shown";

  /**
   * Defaults to false, so the dialog counts as not yet shown on a fresh install.
   */
  public static boolean isAlarmPermissionDialogShown(Context context) {
    return context
            .getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
            .getBoolean(PREF_KEY_ALARM_PERMISSION_DIALOG_SHOWN, false);
  }

  /**
   * Stores the boolean as given, so a caller can also reset the flag to false.
   */
  public static void setAlarmPermissionDialogShown(Context context, boolean isOpen) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_KEY_ALARM_PERMISSION_DIALOG_SHOWN, isOpen);
    editor.commit();
  }

}
