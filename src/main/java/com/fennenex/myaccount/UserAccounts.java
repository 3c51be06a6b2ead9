/*
 * Tracks which login methods (email, Facebook, FTB) a user has linked, parsed from a server JSON
 * object keyed by the method codes "1", "2" and "3". The ids and validado arrays are indexed by
 * those same codes, so slot 0 is unused. isLoggedWith and isLoggedAsAnonymous derive link status
 * from them. The connect methods hand work to ConnectWithFacebook, ConnectWithFTB and
 * ConnectWithEmail.
 */
package com.fennenex.myaccount;

import android.os.Bundle;
import android.widget.ImageView;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.data.Config;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.data.Data;

import org.json.JSONObject;

public class UserAccounts {
    /**
     * These codes are both array indexes and JSON section keys, so changing one changes both.
     */
    public static final int EMAIL = 1;
    public static final int FB = 2;
    public static final int FTB = 3;
    /**
     * Four slots let codes 1 to 3 index directly. Slot 0 keeps its initial empty value.
     */
    private String ids[] = {"", "", "", ""};
    private boolean validado[] = {false, false, false, false};
    private String namesUserFB[] = {"", ""};
    /**
     * With a null argument every id stays "" and every flag stays false, so the user counts as
     * anonymous.
     */
    public UserAccounts(JSONObject connect) {
        if (connect != null)
            setIds(connect);
    }

    /**
     * Static factory that creates a new instance rather than using the shared one that
     * connectWithFB and getInstance use.
     */
    public static ConnectWithFacebook connectWithFacebook(CommonActivity commonActivity, Bundle savedInstanceState, String onConversionData) {
        ConnectWithFacebook connectWithFacebook = new ConnectWithFacebook(commonActivity, savedInstanceState);
        connectWithFacebook.setConversionData(onConversionData);
        return connectWithFacebook;
    }

    public void setIds(JSONObject connect) {
        // Each section is the JSON object stored under String.valueOf(code), for example "1" for
        // email. A "validado" value of "1" marks it as validated.
        ids[EMAIL] = Data.getInstance(connect).getJSONObject(String.valueOf(EMAIL)).getString("email").toString();
        validado[EMAIL] = Data.getInstance(connect).getJSONObject(String.valueOf(EMAIL)).getString("validado").toString().equals("1");

        ids[FB] = Data.getInstance(connect).getJSONObject(String.valueOf(FB)).getString("id_fb").toString();
        // Facebook has no validado field, so it counts as validated whenever id_fb is neither "0"
        // nor empty.
        if (!ids[FB].equals("0") && !ids[FB].isEmpty())
            validado[FB] = true;

        ids[FTB] = Data.getInstance(connect).getJSONObject(String.valueOf(FTB)).getString("id_ftb").toString();
        validado[FTB] = Data.getInstance(connect).getJSONObject(String.valueOf(FTB)).getString("validado").toString().equals("1");
    }

    public String getFTBId() {
        return ids[FTB];
    }

    public String getFBId() {
        return ids[FB];
    }

    public boolean isLoggedWith(int account) {
        boolean isLoggedWith = false;
        switch (account) {
            case FTB :
                // FTB counts as linked whenever its id is neither "0" nor empty, ignoring validado.
                isLoggedWith = !ids[account].equals("0") && !ids[account].isEmpty();
                break;
            case FB :
                // FB and EMAIL both depend only on the validado flag set in setIds.
                isLoggedWith = validado[account];
                break;
            case EMAIL :
                isLoggedWith = validado[account];
                break;
            default :
                isLoggedWith = validado[account];
        }

        return isLoggedWith;
    }

    public boolean isLoggedAsAnonymous() {
        // Email links do not count, so a user linked only by email is still anonymous.
        return !isLoggedWith(FB) && !isLoggedWith(FTB);
    }

    public String getUserFBName() {
        // Joins the two name parts with a space, so two empty parts give " ".
        return namesUserFB[0] + " " + namesUserFB[1];
    }

    public void setAvatarFBIntoImageView(ImageView imageview) {
        // Square thumbnail, built from the Facebook id. The HQ variant below differs only in
        // asking for type=large.
        String url = Config.urlBaseGraphFacebook + ids[FB] + "/picture?type=square&redirect=true";
        ImageDownloader.setImageCache(url, imageview);
    }
    public void setHQAvatarFBIntoImageView(ImageView imageview) {
        String url = Config.urlBaseGraphFacebook + ids[FB] + "/picture?type=large&redirect=true";
        ImageDownloader.setImageCache(url, imageview);
    }

    public String getUserEmail() {
        return ids[EMAIL];
    }

    public void connectWithFTB(CommonActivity commonActivity, Runnable onClose, Runnable onSucces, String onConversionData) {
        // The ConnectWithFTB instance is not kept after conversion data is set on it.
        ConnectWithFTB connectWithFTB = new ConnectWithFTB(commonActivity, onClose, onSucces);
        connectWithFTB.setConversionData(onConversionData);
    }

    public void connectWithEmail(CommonFragment commonFragment, String email, Runnable onFail, Runnable onSucces) {
        new ConnectWithEmail(commonFragment, email, onFail, onSucces);
    }

    public void connectWithFB(CommonActivity commonActivity, Runnable onFail, Runnable onSuccess, String onConversionData) {
        ConnectWithFacebook.getInstance().connect(onFail, onSuccess);
        // Existing conversion data on the shared Facebook instance is replaced only when a
        // non-null value is given.
        if (onConversionData != null) {
            ConnectWithFacebook.getInstance().setConversionData(onConversionData);
        }
    }
}
