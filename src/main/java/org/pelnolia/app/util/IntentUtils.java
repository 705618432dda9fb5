/*
 * Builds implicit intents that open a web page, compose an email, dial or call a number, write an
 * SMS or open this app's system settings page. The builders only construct intents, and starting
 * them is left to the caller. The caller can first use checkIntentCanBeHandled to ask whether any
 * activity resolves the intent. Builders with required input reject missing input with an
 * IllegalArgumentException that carries a localized message from the given context.
 */
package org.pelnolia.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;

@SuppressWarnings("WeakerAccess")
public class IntentUtils {

    /**
     * Only null or empty URLs are rejected. A blank or malformed string still parses into a Uri.
     */
    public static Intent createOpenWebPageIntent(Context context, String webPageUrl) throws IllegalArgumentException {
        if (StringUtils.isEmpty(webPageUrl)) {
            throw new IllegalArgumentException(context.getString(R.string.open_web_page_exception_empty_url));
        }

        Uri uri = Uri.parse(webPageUrl);
        return new Intent(Intent.ACTION_VIEW, uri);

    }

    public static Intent createSendMailIntent(Context context, String[] mailRcpts, String subject, String text)
            throws IllegalArgumentException {
        if (ArrayUtils.isEmpty(mailRcpts)) {
            throw new IllegalArgumentException(context.getString(R.string.send_mail_exception_empty_email_list));
        }

        Intent sendMailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI limits resolution to email apps. Recipients,
        // subject and body travel as extras, and an empty subject or body is left out.
        sendMailIntent.setData(Uri.parse("mailto:"));
        sendMailIntent.putExtra(Intent.EXTRA_EMAIL, mailRcpts);
        if (!StringUtils.isEmpty(subject)) {
            sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!StringUtils.isEmpty(text)) {
            sendMailIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        return sendMailIntent;
    }

    public static Intent createPhoneCallIntent(Context context, String phoneNumber, boolean openDialer)
            throws IllegalArgumentException {
        if (StringUtils.isEmpty(phoneNumber)) {
            throw new IllegalArgumentException(context.getString(R.string.phone_call_exception_empty_phone));
        }

        // ACTION_DIAL only fills in the dialer, while ACTION_CALL places the call and needs the
        // CALL_PHONE permission when it is started.
        Intent intent = new Intent(openDialer ? Intent.ACTION_DIAL : Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));

        return intent;
    }

    public static Intent createSendSMSIntent(Context context, String phoneNumber, String body)
            throws IllegalArgumentException {
        if (StringUtils.isEmpty(phoneNumber)) {
            throw new IllegalArgumentException(context.getString(R.string.send_sms_exception_empty_phone));
        }

        // The body goes in the "sms_body" extra and is left out when empty.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
        if (!StringUtils.isEmpty(body)) {
            intent.putExtra("sms_body", body);
        }

        return intent;
    }

    public static Intent createAppDetailSettingsIntent(Context context) {
        //Open System Setting
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));

        // NEW_TASK allows starting from a non-activity context. The other two flags keep the
        // settings screen out of the back stack and the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public static boolean checkIntentCanBeHandled(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        // Flags 0 applies no extra filtering. An empty result means no installed activity matches
        // the intent.
        return activities.size() > 0;
    }
}
