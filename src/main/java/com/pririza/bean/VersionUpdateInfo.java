/*
 * Adds the version code, version name and signature md5 to AppInfo, read after the base fields. It
 * also defines the unique key as apkId followed by versionCode.
 */
package com.pririza.bean;

import org.json.JSONObject;

public class VersionUpdateInfo extends AppInfo {

    public int versionCode;
    public String versionName;
    /**
     * Signature md5 value from server.
     */
    public String signatureMd5;

    @Override
    public String getUniqueKey() {
        // Example: apkId "abc" with versionCode 12 gives "abc12", and a null apkId gives "null12".
        return new StringBuilder().append(this.apkId).append(this.versionCode).toString();
    }


    @Override
    public boolean parseJson(JSONObject json) {
        super.parseJson(json);
        
        //Base info
        versionCode = json.optInt("version_code");
        versionName = json.optString("version_name");
        signatureMd5 = json.optString("signature_md5");
        
        return true;
    }

}
