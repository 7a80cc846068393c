/*
 * Carries the remote switch request and its reply. The context constructor fills in a timestamp
 * and the package name, and toJson signs and serializes them. parseJson and verifySignature read a
 * reply and check its MD5 over the same fields, this time with the returned type included.
 */
package com.peldevik.sdk.plug.switchconfig;

import android.content.Context;

import com.peldevik.sdk.plug.util.Md5Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchConfig {
    private final String switchKey = "cmgeSdkSwitch";
    private String timestamp = "";
    private final int switchVersion = 1;
    private String appPackage = "";
    private String signature = "";
    private String customerUrl = "";
    private String projectId = "";
    private String localSignature = "";
    private int type = 0;

    private String userKey = "user";
    private String timeKey = "timesTp";
    private String osKey = "os";
    private String packageKey = "packageName";
    private String md5Key = "md5str";
    private String typeKey = "type";
    private String urlKey = "customerUrl";
    private String projectIdKey = "projectId";

    public int getType() {
        return this.type;
    }


    /**
     * A missing or mistyped key throws and is only logged, so fields read before it keep their new
     * values and later ones keep their old ones; projectId is never read from the reply.
     */
    public void parseJson(JSONObject jObject) {
        if (null != jObject) {
            try {
                this.timestamp = jObject.getString(this.timeKey);
                this.appPackage = jObject.getString(this.packageKey);
                this.signature = jObject.getString(this.md5Key);
                this.type = jObject.getInt(this.typeKey);
                this.customerUrl = jObject.getString(this.urlKey);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    public boolean verifySignature() {
        // A null or empty signature fails at once without hashing.
        if (null == signature || signature.length() <= 0) {
            return false;
        }
        // Fields are joined with #, for example
        // cmgeSdkSwitch#<timestamp>#1#<package>#<type>#suffix, and compared ignoring case so
        // upper- and lower-case hex both match.
        localSignature = Md5Util.md5(switchKey + "#" + timestamp + "#" + switchVersion + "#" + appPackage + "#" + type + "#SWITCH_SALT_PLACEHOLDER");
        if (signature.equalsIgnoreCase(localSignature)) {
            return true;
        }
        return false;

    }

    public SwitchConfig() {

    }

    public SwitchConfig(Context context, String projectId) {
        super();
        this.projectId = projectId;
        Date date = new Date();
        // Fourteen digits, from year to seconds, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        this.timestamp = sdf.format(date);
        this.appPackage = context.getPackageName();
    }

    public JSONObject toJson() {

        // Unlike the reply check, the request signature leaves out type.
        signature = Md5Util.md5(switchKey + "#" + timestamp + "#" + switchVersion + "#" + appPackage + "#" + "SWITCH_SALT_PLACEHOLDER");
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(userKey, switchKey);
            jObject.put(timeKey, timestamp);
            jObject.put(osKey, switchVersion);
            jObject.put(packageKey, appPackage);
            jObject.put(md5Key, signature);
            jObject.put(typeKey, type);
            jObject.put(projectIdKey, projectId);

        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null rather than a partial object when any put fails.
            return null;
        }
        return jObject;
    }
}
