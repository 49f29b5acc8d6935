/*
 * Holds one ad's texts, image and icon URLs, target URL, type, status and provider key as a
 * BaseEntity, and serializes them into a JSONObject under the JsonKey names. toJson shortens the
 * title, subtitle and description to fixed lengths, writes the other strings whole, and always
 * writes the type and status. Every String field starts as an empty string, so toJson leaves out
 * only fields that a setter has set to null. The Limits and Platform constants are not used by any
 * code here.
 */
package com.privenex.tafad.ads;

import com.privenex.tafad.db.BaseEntity;
import com.privenex.taflib.helpers.LogHelper;

import org.json.JSONObject;

public class AdResource extends BaseEntity {


    /**
     * Every string defaults to empty rather than null, so a new object serializes all of its keys
     * with empty values.
     */
    private String mId = "";
    private String mTitle = "";
    /**
     * Backs the call-to-action accessors, so its value goes out under the JSON key "subtitle".
     */
    private String mSubtitle = "";
    private String mDescription = "";
    private String mIconUrl = "";
    private String mImageUrl = "";
    private String mTargetUrl = "";
    private String mProviderKey = "";

    /**
     * Takes a Type value. A new ad is an APP.
     */
    private int mAdType = Type.APP;
    /**
     * Starts at 1 and is written to JSON as it stands.
     */
    private int mAdStatus = 1;

    private String mKey = "";


    public String getCallToAction()
    {
        return mSubtitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIconUrl() {
        return mIconUrl;
    }


    public String getImageUrl() {
        return mImageUrl;
    }


    public String getKey() {
        return mKey;
    }

    public String getProviderKey() {
        return mProviderKey;
    }


    public int getStatus() {
        return mAdStatus;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }


    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mAdType;
    }

    public void setCallToAction(String callToAction)
    {
        mSubtitle = callToAction;
    }

    public void setDescription( String description) {
        mDescription = description;
    }

    public void setIconUrl( String iconUrl) {
        mIconUrl = iconUrl;
    }


    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }


    public void setKey(String key) {
        mKey = key;
    }

    public void setProviderKey(String providerKey) {
        mProviderKey = providerKey;
    }


    public void setStatus(int status) {
        mAdStatus = status;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }


    public void setTitle(String title) {
        mTitle = title;
    }

    public void setType(int type) {
        mAdType = type;
    }



    /**
     * toJson cuts the title, subtitle and description to these lengths; it writes the key and URLs
     * whole. They are separate from Limits below, whose key and URL values differ.
     */
    private static int TITLE_MAX_SIZE = 100;
    private static int SUBTITLE_MAX_SIZE = 100;
    private static int DESCRIPTION_MAX_SIZE = 1000;
    private static int ICON_URL_MAX_SIZE = 1000;
    private static int IMAGE_URL_MAX_SIZE = 1000;
    private static int KEY_MAX_SIZE = 1000;
    /**
     * Values for mAdType.
     */
    public static interface Type {
        int APP = 1;
        int CONTENT = 2;
    }


    /**
     * The JSON property names that toJson writes.
     */
    public static interface JsonKey {
        String key = "key";
        String title = "title";
        String subtitle = "subtitle";
        String target = "target";
        String description = "description";
        String icon = "icon";
        String image = "image";
        String type = "type";
        String status = "status";
        String providerKey = "providerKey";
    }


    /**
     * Declared limits for each text and URL field. toJson does not apply them.
     */
    public interface Limits {
        int key = 100;
        int title = 100;
        int subtitle = 100;
        int description = 1000;
        int iconUrl = 300;
        int imageUrl = 300;

    }


    public static interface Platform {
        int ANDROID = 1;
        int IOS = 2;
        int WEB = 3;
    }

    /**
     * Builds a new object on every call. A null field is skipped and its key is left out, while
     * type and status are always present. A 150-character title is cut to its first 100
     * characters, and a 40-character one is written whole. If put throws, the exception is logged
     * and the object built so far is returned.
     */
    public JSONObject toJson()
    {
        JSONObject jsonObject =new JSONObject();
        try {
            // The key is written untruncated, and so are the target, icon, image and provider
            // strings below, whatever their length.
            if( mKey != null) {
                jsonObject.put(JsonKey.key, mKey);
            }
            if( mTitle!= null)
                jsonObject.put(JsonKey.title,
                        mTitle.substring(0, Math.min(mTitle.length(), TITLE_MAX_SIZE)));

            if( mSubtitle!= null)
                jsonObject.put(JsonKey.subtitle,
                        mSubtitle.substring(0, Math.min(mSubtitle.length(), SUBTITLE_MAX_SIZE)));

            if( mTargetUrl!= null)
                jsonObject.put(JsonKey.target, mTargetUrl);

            if( mDescription!= null)
                jsonObject.put(JsonKey.description,
                        mDescription.substring(0, Math.min(mDescription.length(), DESCRIPTION_MAX_SIZE)));


            if( mIconUrl!= null)
                jsonObject.put(JsonKey.icon, mIconUrl);

            if( mImageUrl!= null)
                jsonObject.put(JsonKey.image, mImageUrl);

            jsonObject.put(JsonKey.type, mAdType);
            jsonObject.put(JsonKey.status, mAdStatus);

            if( mProviderKey!= null)
                jsonObject.put(JsonKey.providerKey, mProviderKey);


        }catch (Exception e){
            LogHelper.logx(e);
        }
        return  jsonObject;
    }

    /**
     * Covers only the title, target and status, one per line.
     */
    public String toString() {
        String text = "Title : " + mTitle + "\n";
        text += "Target : " + mTargetUrl + "\n";
        text += "Status : " + mAdStatus + "\n";

        return text;
    }

}
