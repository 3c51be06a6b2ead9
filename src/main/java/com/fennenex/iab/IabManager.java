/*
 * Drives in-app purchases through IabHelper and reports each stage to the caller's Handler as a
 * Message whose bundle holds an int "response" code. A purchase started by launchPurchaseFlow, or
 * a verified leftover found by an inventory refresh, is first sent to the server with op=temporal,
 * then consumed through IabHelper, then confirmed with op=final, which also stores it in the local
 * payments table until the server accepts it. last_inv and listInv hold the latest inventory query
 * and are read for prices and by getLastInventario. Each call into IabHelper waits for
 * mHelper.mAsyncInProgress to be false by re-posting itself with a doubled delay, and error paths
 * call flagEndAsync so later calls are not held back.
 */
package com.fennenex.iab;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.connect.Response_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Usuario;
import com.fennenex.db.Database;
import com.fennenex.lib.data.Data;
import com.fennenex.tools.FileUtils;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IabManager {

    /**
     * Codes put under "response" in messages to mHandler: negatives are failures,
     * OK_SETUP_SUCCESSFULL comes from setup, FLAG_LOADING means a purchase passed its checks and
     * server processing has begun, and CONSUME_OK ends a completed purchase.
     */
    public static final int FLAG_LOADING = 1;
    public static final int OK_SETUP_SUCCESSFULL = 1001;
    public static final int CONSUME_OK = 0;
    public static final int ERROR_CONSUMING = -2;
    public static final int ERROR_RESULT_NOT_SUCCESS = -1;
    public static final int ERROR_PURCHASE = -3;
    public static final int ERROR_PAYLOAD_VERIFICATION_FAILED = -4;
    private static final String TAG =  IabManager.class.getSimpleName();
    private Context mContext;
    private Handler mHandler;
    private IabHelper mHelper;
    private boolean isEscudos = true;
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    /**
     * Purchases from the last successful inventory query; empty until one completes, so
     * getLastInventario returns an empty array before that.
     */
    private List<Purchase> listInv = new ArrayList<Purchase>();
    private Handler mSkuHandler;
    /**
     * Inventory from the most recent refresh, assigned even when that query failed; getPrecioSku
     * and dbFinal use it as a price cache and cope with it being null.
     */
    private Inventory last_inv;

    /**
     * Both listeners are built here so they exist before any purchase or consume starts;
     * startSetup must still run before the refresh and price queries will go through.
     */
    public IabManager(Context cxt, Handler h, String base64PublicKey) {
        mContext = cxt;
        mHandler = h;
        mHelper = new IabHelper(cxt, base64PublicKey);
        setMConsumeFinishedListener();
        setMPurchaseFinishedListener();
    }

    public void setDebugLogging(boolean debug) {
        if(mHelper != null)
            mHelper.enableDebugLogging(debug, TAG);
    }

    public void setIsEscudos(boolean isEscudos) {
        this.isEscudos = isEscudos;
    }

    public IabHelper getHelper(){
        return mHelper;
    }

    /**
     * Unsent confirmations are resent before setup begins, since they go to the server and do not
     * need IabHelper. The setup result reaches mHandler as OK_SETUP_SUCCESSFULL or
     * ERROR_RESULT_NOT_SUCCESS.
     */
    public void startSetup() {
        resendPagos();
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if(mHelper != null) {
                    Message msg = new Message();
                    msg.getData().putInt("response", result.isSuccess()? OK_SETUP_SUCCESSFULL: ERROR_RESULT_NOT_SUCCESS);
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /** Sends again the final confirmations that dbFinal could not send (kept unsent in the payments table). */
    private void resendPagos() {
        Cursor c = Database.db.queryAllPagosNotSent();
        if(c == null) return;
        while(c.moveToNext()) {
            // Column 0 holds the order id and column 1 the already encrypted payload stored by
            // dbFinal, so it is resent unchanged.
            final String orderId = c.getString(0);
            final ConnectToServerAsyncTask at = new ConnectToServerAsyncTask();
            at.execute(new Connect_Holder("googleplay.php", "op=final&data=" + URLEncoder.encode(c.getString(1)), 2, null, new Runnable() {
                public void run() {
                    // Only a status of 0 marks the row sent; any other answer leaves it for the
                    // next startSetup.
                    if (Data.getInstance(at.receivedData).getInt("status").toInt() == 0) Database.db.setPagoEnviado(orderId, true);
                }
            }));
        }
        c.close();
        Database.db.close();
    }

    /**
     * Answers from last_inv when that SKU's details are cached, otherwise queries IabHelper; the
     * result is the SKU details JSON under "json" in a message to h, and nothing is sent if the
     * SKU is unknown or the query fails.
     */
    public void getPrecioSku(final Handler h, String skuName) {
        if(last_inv != null && last_inv.getSkuDetails(skuName) != null){
            SkuDetails sd = last_inv.getSkuDetails(skuName);
            if(sd != null) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("json", sd.mJson);
                msg.setData(data);
                h.sendMessage(msg);
            }
        }else{
            getPrecioSku(h, skuName, 500);
        }
    }

    /**
     * when is the delay before retrying while another IabHelper operation runs; it doubles each
     * round, e.g. 500, 1000, 2000 ms.
     */
    public void getPrecioSku(final Handler h, final String sku, final long when){
        if(mHelper.mAsyncInProgress){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getPrecioSku(h, sku, when * 2);
                }
            }, when);
        }else{
            List<String> listOfSkus = new ArrayList<String>();
            listOfSkus.add(sku);

            mHelper.queryInventoryAsync(true, listOfSkus, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // flagEndAsync clears the busy flag so the waiting loops elsewhere can
                    // proceed.
                    if(result.isFailure()){ mHelper.flagEndAsync(); }
                    else{
                        SkuDetails sd = inv.getSkuDetails(sku);
                        if(sd != null) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("json", sd.mJson);
                            msg.setData(data);
                            h.sendMessage(msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles results for refreshInventory: stores the inventory, then hands the first purchase
     * whose payload matches the current user to dbTmpYconsumirItem and returns, so at most one
     * leftover purchase is processed per refresh.
     */
    private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if(mHelper != null) {
                last_inv = inv;

                if (result.isFailure()) { mHelper.flagEndAsync(); }
                else {
                    listInv = inv.getAllPurchases();
                    for(Purchase purchase: listInv){
                        if(purchase != null) {
                            if (verifyDeveloperPayload(purchase)) {
                                dbTmpYconsumirItem(purchase);
                                return;
                            }
                        }
                    }
                }
            }
        }
    };

    public void refreshInventory(final List<String> listOfSkus){ refreshInventory(listOfSkus, 500); }
    public void refreshInventory(final List<String> listOfSkus, final long when){
        // Waits until setup has finished and no async operation is running, doubling the delay
        // each round.
        if(!mHelper.mSetupDone || mHelper.mAsyncInProgress){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    refreshInventory(listOfSkus, when*2);
                }
            }, when);
        }
        else mHelper.queryInventoryAsync(true, listOfSkus, mGotInventoryListener);
    }

    public void refreshInventory(){
        refreshInventory(0);
    }
    /**
     * Builds the SKU list from the "product" field of each entry in Config.products_pagos; nothing
     * is queried when that array is null.
     */
    public void refreshInventory(final long when){
        if(Config.products_pagos != null) {
            final List<String> listOfSkus = new ArrayList<>();
            for (int currentProduct = 0, datos = Config.products_pagos.length(); currentProduct < datos; currentProduct++) {
                String sku = Data.getInstance(Config.products_pagos).getJSONObject(currentProduct).getString("product").toString();
                listOfSkus.add(sku);
            }

            if (!mHelper.mSetupDone || mHelper.mAsyncInProgress) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshInventory(listOfSkus, when * 2);
                    }
                }, when);
            } else mHelper.queryInventoryAsync(true, listOfSkus, mGotInventoryListener);
        }
    }

    /**
     * Returns the original purchase JSON of each purchase in listInv that passes
     * verifyDeveloperPayload; an entry whose JSON fails to parse is left out.
     */
    public JSONArray getLastInventario(){
        final JSONArray j = new JSONArray();
        for(Purchase purchase : listInv){
            if(purchase != null){
                if(verifyDeveloperPayload(purchase)){
                    try {
                        final JSONObject jItem = new JSONObject(purchase.mOriginalJson);
                        j.put(jItem);
                    } catch (JSONException e) { }
                }
            }
        }
        return j;
    }

    private void setMConsumeFinishedListener() {
        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            // On success the attempt counter is reset so dbFinal gets its own retries after those
            // used by dbTmpYconsumirItem; on failure the caller gets ERROR_CONSUMING and the busy
            // flag is cleared.
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (mHelper != null) {
                    if (result.isSuccess()) {
                        purchase.setIntentos(0);
                        dbFinal(purchase);
                    } else {
                        Message msg = new Message();
                        msg.getData().putInt("response", ERROR_CONSUMING);
                        mHandler.sendMessage(msg);
                        mHelper.flagEndAsync();
                    }
                }
            }
        };
    }

    private void setMPurchaseFinishedListener() {

        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            // A failed or unverifiable purchase reports its code and clears the busy flag; a
            // verified one reports FLAG_LOADING and moves on to the temporal server step.
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if(mHelper != null) {
                    if (result.isFailure()) {
                        final Message msg = new Message();
                        msg.getData().putInt("response", ERROR_PURCHASE);
                        mHandler.sendMessage(msg);
                        mHelper.flagEndAsync();

                        if(Config.config_gameanalytics_abierto)
                            GameAnalytics.newQualityEvent("Pagos:TransactionFailed", msg.toString());

                        return;
                    } else if (!verifyDeveloperPayload(purchase)) {
                        Message msg = new Message();
                        msg.getData().putInt("response", ERROR_PAYLOAD_VERIFICATION_FAILED);
                        mHandler.sendMessage(msg);
                        mHelper.flagEndAsync();
                    } else {
                        Message msg = new Message();
                        msg.getData().putInt("response", FLAG_LOADING);
                        mHandler.sendMessage(msg);
                        dbTmpYconsumirItem(purchase);
                    }
                }
            }
        };
    }

    /**
     * Sends the final confirmation for a consumed purchase and records it locally first, so a
     * confirmation that never gets status 0 is retried by resendPagos at the next startSetup.
     */
    private void dbFinal(final Purchase purchase) {

        if (purchase == null) {
            Crashlytics.log(Log.INFO, IabManager.class.getSimpleName(), "purhcase is null on dbfinal");
            return;
        }

        // Price details come from last_inv; if it is null or lacks the SKU the exception is
        // logged, the price stays 0 and no currency is set.
        String priceString = "";
        try {
            priceString = last_inv.getSkuDetails(purchase.getSku()).mJson;
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, IabManager.class.getSimpleName(), "Payment -> last_inv:" + (last_inv == null ? "null" : last_inv.toString()) + " purchase:" + (purchase == null ? "null" : purchase.toString()));
            Crashlytics.logException(e);
        }
        JSONObject json;
        String originalJsonWithRef;
        String currency_code = null;
        double price = 0d;
        try {
            if (priceString != null && !priceString.equals("")) {
                json = new JSONObject(priceString);
                String price_amount_micros = Data.getInstance(json).getString("price_amount_micros").toString();
                currency_code = Data.getInstance(json).getString("price_currency_code").toString();
                // price_amount_micros is in millionths of the currency unit: 1990000 becomes 1.99
                // after rounding to two decimals.
                price = Long.parseLong(price_amount_micros) / 1000000f;
                price = Functions.round(price, 2);
            }
            // The extra JSON carries the referencia set by the temporal step plus country,
            // currency and price; org.json leaves the currency key out when its value is null.
            json = new JSONObject();
            json.put("referencia", purchase.getReferencia());
            json.put("pais", Usuario.getInstance().getPaisAbreviatura());
            json.put("currency", currency_code);
            json.put("price", price);
            originalJsonWithRef = json.toString();
        } catch(JSONException e) {
            e.printStackTrace();
            // If building the extra JSON fails, the original purchase JSON is sent in its place.
            originalJsonWithRef = purchase.mOriginalJson;
        }

        Log.i("iabdebug", "originalJsonWithRef: " + originalJsonWithRef);
        // Fields are joined with '#' in this order before encriptar_chorizo; the temporal step
        // sends the same first three fields.
        final String data = Functions.encriptar_chorizo(purchase.mOriginalJson + "#"
                + Config.ticket + "#"
                + purchase.mSignature + "#"
                + originalJsonWithRef, Config.config_private_key_chorizo);

        // Stored before sending so the payload survives if the request never succeeds.
        Database.db.insertPago(purchase.mOrderId, data);

        // The counter rises per send and a retry is scheduled only while it is below 3, so
        // starting from 0 the request goes out at most three times, 3 seconds apart.
        purchase.setIntentos(purchase.intentos + 1);
        final ConnectToServerAsyncTask finalAT = new ConnectToServerAsyncTask();
        final Runnable rError = new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(purchase.intentos < 3) dbFinal(purchase);
                    }
                }, 3000);
            }
        };
        final Runnable rFinal = new Runnable() {
            @Override
            public void run() {
                // Any status other than 0 is handled like a network error and retried under the
                // same three-send limit.
                if (Data.getInstance(finalAT.receivedData).getInt("status").toInt() != 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(purchase.intentos < 3) dbFinal(purchase);
                        }
                    }, 3000);
                } else {

                    // The user record is replaced only when the server returns a non-empty usuario
                    // object.
                    if(Data.getInstance(finalAT.receivedData).getJSONObject("usuario").toJSONObject().length()>0) Usuario.getInstance().updateUsuario(Data.getInstance(finalAT.receivedData).getJSONObject("usuario").toJSONObject());

                    Database.db.setPagoEnviado(purchase.mOrderId, true);

                    if (last_inv != null && last_inv.getSkuDetails(purchase.getSku()) != null) {

                        String jsonPricing = last_inv.getSkuDetails(purchase.getSku()).mJson;
                        JSONObject json;
                        if (jsonPricing != null && !jsonPricing.equals(""))
                            try {
                                json = new JSONObject(jsonPricing);
                                String price_amount_micros = Data.getInstance(json).getString("price_amount_micros").toString();
                                String countryISOCode = Data.getInstance(json).getString("price_currency_code").toString();
                                double price = Long.parseLong(price_amount_micros) / 1000000f;
                                // Analytics report 70% of the price: 2000000 micros gives a price
                                // of 2.0 and a profit of 1.4, which GameAnalytics receives
                                // multiplied by 100 and cast to int.
                                final double profit = Functions.round(price * 0.7f, 2);

                                if (Config.config_gameanalytics_abierto) {

                                    // Only SKUs containing "cash" or "shield" produce a
                                    // GameAnalytics event; other SKUs are reported to AppsFlyer
                                    // alone.
                                    if (purchase.getSku().contains("cash"))
                                        GameAnalytics.newBusinessEvent("Comprar:Cash", countryISOCode, (int) (profit * 100), purchase.getSku(), 0f, 0f, 0f);
                                    else if (purchase.getSku().contains("shield"))
                                        GameAnalytics.newBusinessEvent("Comprar:Coins", countryISOCode, (int) (profit * 100), purchase.getSku(), 0f, 0f, 0f);
                                }

                                if (Config.config_appflyer_abierto) {

                                    AppsFlyerLib.setCurrencyCode(countryISOCode);
                                    AppsFlyerLib.sendTrackingWithEvent(mContext, Config.config_appflyer_key, "purchase", profit + "");

                                    try {

                                        // first_buy defaults to 0 when absent, so FirstTimeDeposit
                                        // is sent only when the server returns 1.
                                        final int firstBuy = Data.getInstance(finalAT.receivedData).getInt("first_buy", 0).toInt();
                                        if (firstBuy == 1)
                                            AppsFlyerLib.sendTrackingWithEvent(mContext, Config.config_appflyer_key, "FirstTimeDeposit", "deposit=" + profit + " countryISOCode=" + countryISOCode + " sku=" + purchase.getSku());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }

                    // CONSUME_OK carries the raw server response and the SKU, and is sent whether
                    // or not the analytics block threw a JSONException.
                    final Message msg = new Message();
                    msg.getData().putInt("response", CONSUME_OK);
                    msg.getData().putString("receivedData", finalAT.receivedData.toString());
                    msg.getData().putString("sku", purchase.getSku());
                    mHandler.sendMessage(msg);

                    // Clearing the busy flag here lets the calls waiting on mAsyncInProgress go
                    // ahead.
                    mHelper.flagEndAsync();
                }
            }
        };
        finalAT.execute(new Connect_Holder("googleplay.php", "op=final&data=" + URLEncoder.encode(data), 2, rError, rFinal));
    }

    /**
     * The expected payload is the md5 of the current user id, '#', and the SKU, e.g. user 42
     * buying cash_1 gives md5 of "42#cash_1", so a purchase made under another user id fails the
     * check.
     */
    private boolean verifyDeveloperPayload(Purchase p){
        String payload = p.getDeveloperPayload();
        String beforeMD5 = Usuario.getInstance().getUserId() + "#" + p.getSku();
        String md5 = FileUtils.md5(beforeMD5);

        return payload.equals(md5);
    }

    /**
     * Builds the same payload verifyDeveloperPayload expects and starts the purchase; mContext
     * must be an Activity here or the cast fails.
     */
    public void launchPurchaseFlow(final String sku, final int rc_request, final int when) {
        if(mHelper.mAsyncInProgress){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    launchPurchaseFlow(sku, rc_request, when * 2);
                }
            }, when);
        }else {
            String beforeMD5 = Usuario.getInstance().getUserId() + "#" + sku;
            String payload = FileUtils.md5(beforeMD5);

            mHelper.launchPurchaseFlow((Activity)mContext, sku, rc_request, mPurchaseFinishedListener, payload);
        }
    }

    public void launchPurchaseFlow(String sku, int rc_request){ launchPurchaseFlow(sku, rc_request, 500);}

    /**
     * First server step: sends the purchase with op=temporal; on status 0 the returned
     * InAPPPurchases.referencia is stored on the purchase for dbFinal and the item is consumed,
     * otherwise it is retried under the same three-send limit as dbFinal.
     */
    private void dbTmpYconsumirItem(final Purchase purchase) {
        purchase.setIntentos(purchase.intentos + 1);
        final ConnectToServerAsyncTask dbTmp = new ConnectToServerAsyncTask();
        final Runnable rError = new Runnable() {
            @Override
            public void run() {
                if(purchase.intentos < 3) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dbTmpYconsumirItem(purchase);
                        }
                    }, 3000);
                }
            }
        };
        final Runnable rConsumir = new Runnable() {
            @Override
            public void run() {
                if (Data.getInstance(dbTmp.receivedData).getInt("status").toInt() != 0) {
                    if(purchase.intentos < 3) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                dbTmpYconsumirItem(purchase);
                            }
                        }, 3000);
                    }
                } else {
                    purchase.setReferencia(Data.getInstance(dbTmp.receivedData).getJSONObject("InAPPPurchases").getString("referencia").toString());
                    consumeAsync(purchase, mConsumeFinishedListener);
                }
            }
        };

        final String data = Functions.encriptar_chorizo(purchase.mOriginalJson + "#"
                + Config.ticket + "#"
                + purchase.mSignature, Config.config_private_key_chorizo);

        // URL-encoding keeps the encrypted data a single form value when it contains characters
        // such as '&' or '+'.
        dbTmp.execute(new Connect_Holder("googleplay.php", "op=temporal&data=" + URLEncoder.encode(data), 2, rError, rConsumir));

    }

    /**
     * Consumption waits like the other calls for any running IabHelper operation, starting at 500
     * ms and doubling.
     */
    private void consumeAsync(final Purchase purchase, final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener, final int when){
        if(mHelper != null){
            if(mHelper.mAsyncInProgress) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        consumeAsync(purchase, mConsumeFinishedListener, when * 2);
                    }
                }, when);
            }else {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    }

    private void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener mConsumeFinishedListener){
        consumeAsync(purchase, mConsumeFinishedListener, 500);
    }

    /**
     * Keeps the parsed server response in receivedData for the runnables that read it.
     */
    private class ConnectToServerAsyncTask extends ConnectToServerAsyncTaskMaster{
        public JSONObject receivedData;

        public ConnectToServerAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Response_Holder rh) {
            // Both modes store the response before super.onPostExecute runs, and the user record
            // is then refreshed from any usuario object the response holds.
            if(holder.getMode() == 1) {
                receivedData = rh.getResponse();
            } else if(holder.getMode() == 2) {
                receivedData = rh.getResponse();
            }

            if(rh.getResponse() != null) Usuario.getInstance().updateUsuario(rh.getResponse().optJSONObject("usuario"));
            super.onPostExecute(rh);
        }

    }
}
