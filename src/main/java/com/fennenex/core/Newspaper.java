/*
 * Builds and shows a news overlay from a server reply. Each entry under datos.noticias becomes one
 * page of a horizontal pager with a title, a description and a CDN image that navigates through
 * the fragment when tapped. The overlay also carries today's day and month, a team-colour line and
 * an optional banner. The layer gets its layout id, so the close button and the image taps can
 * remove it by that id. After display the news array is deleted from the reply, and the view
 * slides in from above once it has been laid out.
 */
package com.fennenex.core;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.HorizontalPager;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Newspaper {
    /**
     * Does nothing unless receivedData has a datos object holding a non-empty noticias array; the
     * overlay is built and attached in one pass, and no state is kept between calls.
     */
    public static void show(final JSONObject receivedData, final CommonFragment fr) {
        final Context ctx = fr.getView().getContext();
        if (receivedData == null || receivedData.optJSONObject("datos") == null) {
            return;
        }

        final JSONArray noticias = receivedData.optJSONObject("datos").optJSONArray("noticias");
        if (noticias == null || noticias.length() == 0) {
            return;
        }

        final View v = Layer.inflar(ctx, R.layout.inc_periodico, null, false);
        if (v != null) {
            // The view id is set to the layout id because removeLayerById looks the layer up by
            // that same value.
            v.setId(R.layout.inc_periodico);

            v.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fr.miInterfaz.removeLayerById(R.layout.inc_periodico);
                }
            });

            HorizontalPager hp = (HorizontalPager) v.findViewById(R.id.inc_periodico_ll_hp);
            hp.setItemDivider(1);
            // Clears any children the inflated pager holds, so its pages are only those added in
            // the loop below.
            hp.removeAllViews();

            // One page per entry, in array order; an entry whose item layout fails to inflate gets
            // no page.
            for (int i = 0; i < noticias.length(); i++) {
                final View item = Layer.inflar(ctx, R.layout.item_periodico, null, false);
                if (item != null) {
                    final JSONObject n = noticias.optJSONObject(i);

                    ((TextView) item.findViewById(R.id.item_periodico_tv_titulo)).setText(n.optString("titulo"));

                    // CDN
                    ImageView ivNew = (ImageView) item.findViewById(R.id.item_periodico_iv);
                    // The image URL is the CDN base, a string resource, a dot and the entry's
                    // imagen value; the last argument supplies the default image options for news
                    // items.
                    ImageDownloader.setImageCache(Config.config_cdn_base_url + ctx.getResources().getString(R.string.img_cab) + "." + n.optString("imagen"), ivNew, AnimationUtils.loadAnimation(ctx, R.anim.fade_in), ImageOptions.getInstance().getImagePeriodicoDefault());

                    ivNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The overlay is removed before navigating, so it does not cover the
                            // target screen.
                            fr.miInterfaz.removeLayerById(R.layout.inc_periodico);
                            fr.goTo(n.optInt("tipo"), n.optString("enlace"));
                        }
                    });

                    ((TextView) item.findViewById(R.id.item_periodico_tv_desc)).setText(n.optString("desc"));

                    // The date is read inside the loop but written to the overlay header on v, not
                    // to the item, so every pass sets the same views with the current date.
                    Calendar c = Calendar.getInstance();
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    int month = c.get(Calendar.MONTH);

                    ((TextView) v.findViewById(R.id.inc_periodico_tv_day)).setText(String.format("%02d", day));
                    // The suffix key depends only on the day: 1, 2 and 3 each pick their own key,
                    // and any other day uses dia_resto. For example, day 3 shows as "03" with
                    // dia_tercero, and day 21 shows as "21" with dia_resto.
                    switch (day) {
                        case 1:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_day_end)).setText(Lang.get("periodico", "dia_primero"));
                            break;

                        case 2:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_day_end)).setText(Lang.get("periodico", "dia_segundo"));
                            break;

                        case 3:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_day_end)).setText(Lang.get("periodico", "dia_tercero"));
                            break;

                        default:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_day_end)).setText(Lang.get("periodico", "dia_resto"));
                            break;
                    }


                    // Calendar.MONTH is zero-based, so the switch compares against the Calendar
                    // constants rather than 1 to 12; any value outside them leaves the month text
                    // empty.
                    switch (month) {
                        case Calendar.JANUARY:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText(Lang.get("periodico", "enero"));
                            break;

                        case Calendar.FEBRUARY:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText(Lang.get("periodico", "febrero"));
                            break;

                        case Calendar.MARCH:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText(Lang.get("periodico", "marzo"));
                            break;

                        case Calendar.APRIL:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText(Lang.get("periodico", "abril"));
                            break;

                        case Calendar.MAY:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText(Lang.get("periodico", "mayo"));
                            break;

                        case Calendar.JUNE:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText(Lang.get("periodico", "junio"));
                            break;

                        case Calendar.JULY:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText(Lang.get("periodico", "julio"));
                            break;

                        case Calendar.AUGUST:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText(Lang.get("periodico", "agosto"));
                            break;

                        case Calendar.SEPTEMBER:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText(Lang.get("periodico", "septiembre"));
                            break;

                        case Calendar.OCTOBER:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText(Lang.get("periodico", "octubre"));
                            break;

                        case Calendar.NOVEMBER:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText(Lang.get("periodico", "noviembre"));
                            break;

                        case Calendar.DECEMBER:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText(Lang.get("periodico", "diciembre"));
                            break;

                        default:
                            ((TextView) v.findViewById(R.id.inc_periodico_tv_month)).setText("");
                            break;
                    }

                    // Colours the divider line with the team's main colour.
                    v.findViewById(R.id.inc_periodico_v_line).setBackgroundColor(Functions.getColorPrincipalTeam());

                    final JSONObject banner = receivedData.optJSONObject("datos").optJSONObject("banner");
                    // The banner is set up only when the reply has one and the configured store id
                    // is not the Amazon store. Unlike the news images, a banner tap navigates
                    // without removing the overlay.
                    if (banner != null && Config.config_id_store != Constant.STORE_AMAZON) { // CDN
                        ImageView ivBanner = (ImageView) v.findViewById(R.id.inc_periodico_banner);
                        ImageDownloader.setImageCache(Config.config_cdn_base_url + ctx.getResources().getString(R.string.img_cab) + "." + banner.optString("imagen"), ivBanner, AnimationUtils.loadAnimation(ctx, R.anim.fade_in), null);

                        ivBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fr.goTo(banner.optInt("tipo"), banner.optString("enlace"));
                            }
                        });
                    }

                    hp.addView(item);
                }
            }

            LinearLayout ll_pageindicator = (LinearLayout) v.findViewById(R.id.inc_periodico_ll_pageindicator);
            // Hands the indicator container to the pager after all pages have been added.
            hp.setSeparadorView(ll_pageindicator);

            fr.miInterfaz.setLayer(v);

            // Once the array is deleted, a later show call with the same reply object finds no
            // noticias and returns early, so the overlay is not built twice.
            receivedData.optJSONObject("datos").remove("noticias");

            // Posted so it runs after layout, because before layout getHeight returns 0 and there
            // would be no slide. Starting translationY at minus the height places the view fully
            // above its spot, and it then animates down to 0.
            v.post(new Runnable() {
                @Override
                public void run() {
                    SimpleAnimation anim = new SimpleAnimation();
                    anim.newAnimation(v, "translationY", -v.getHeight(), 0).start();
                }
            });
        }
    }
}
