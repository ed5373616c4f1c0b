/*
 * Manages the app's ads: a banner placed in layoutpubli, a fallback layout shown when there is no
 * network, and one interstitial. Everything is static shared state, and all calls need
 * Wellcome.mContext to be set first. agregarPublicidad and initInter check no_ads and connectivity
 * before building and loading an ad. Their listeners retry failed loads on the main looper after
 * RETRY_DELAY_MS, and they reload the interstitial each time it is closed. The show and hide
 * methods only act on whatever the add methods created.
 */
package com.evlaren.elrubiusquiz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class API_PubliOptimizada {
    private static final String TAG = "API_PubliOptimizada";
    /**
     * Sixty seconds. Both the banner and the interstitial use this wait before retrying a load
     * that failed for any reason other than no fill.
     */
    private static final long RETRY_DELAY_MS = 60000;

    /**
     * Container that holds the banner. It must be assigned before agregarPublicidad goes online,
     * because that path calls removeView and addView on it without a null check; the resulting
     * exception would only be logged.
     */
    public static LinearLayout layoutpubli = null;
    /**
     * Fallback view made visible instead of the banner when there is no network.
     */
    public static LinearLayout publiAlternativa = null;
    /**
     * When true, the add and show methods do nothing. initInter also returns before creating or
     * loading anything.
     */
    public static boolean no_ads = false;
    public static AdView adView = null;
    public static InterstitialAd interstitial = null;
    /**
     * When false, both ad requests register the listed test devices before being built.
     */
    public static boolean finalMode = true;

    private static boolean networkChecked = false;
    private static boolean initialNetworkStatus = false;
    /**
     * While networkChecked stays false, as it does in the shown code, each call queries
     * connectivity again. So every caller sees the status at the time of its own call.
     */
    private static boolean getInitialNetworkStatus (){
        if (!networkChecked){
            //Compruebo el estado. Aunque puede llegar a ser NULL, no es importante debido
            //a que isNetworkAvailable VERIFICA que no lo es
            initialNetworkStatus = isNetworkAvailable();
        }
        return initialNetworkStatus;
    }

    /**
     * Set when the interstitial opens and cleared when it closes. mostrarPublicidaddINTER reads it
     * to avoid calling show again while one is already on screen.
     */
    public static boolean adLoadedDisplayed = false;
    public static String dynamicID_PUBLI = "";
    public static String dynamicID_PUBLI_INT = "";
    /**
     * Builds a new banner every time it is called. Offline it falls back to the alternative
     * layout, and any exception is caught and logged instead of propagating.
     */
    public static void agregarPublicidad() {
        try {
            if(Wellcome.mContext == null){
                Log.e(TAG, "ERROR: mContext llamado antes de definir MainActivity.mContext");
                return;
            }
            if (!no_ads){
                // With no connection, the banner is never created, and only the visibility of the
                // two layouts changes.
                if (!getInitialNetworkStatus()){
                    agregarPublicidadAlt();
                } else {
                    //Si existe la antigua, la destruyo primero
                    if (adView != null){
                        Log.w(TAG, "Recargando banner...");
                        // The old view is detached and destroyed first, so repeated calls or
                        // retries leave exactly one banner in layoutpubli.
                        layoutpubli.removeView(adView);
                        adView.destroy();
                        adView = null;
                    } else {
                        Log.i(TAG, "Nuevo banner...");
                    }
                    adView = new AdView(Wellcome.mContext);
                    adView.setVisibility(View.VISIBLE);
                    adView.setAdSize(AdSize.BANNER);
                    // The unit ID is read from resources on each call and kept in dynamicID_PUBLI.
                    dynamicID_PUBLI = Wellcome.mContext.getString(R.string.ID_PUBLI);
                    Log.i(TAG, "Usando ID PUBLI="+dynamicID_PUBLI);
                    adView.setAdUnitId(dynamicID_PUBLI);
                    adView.setVisibility(View.VISIBLE);
                    AdRequest.Builder abuilder = new AdRequest.Builder();
                    if (!finalMode){
                        // The test devices are registered only in the non-final mode, before the
                        // request is built.
                        abuilder.addTestDevice("66D1049DF03D615DBEB671CB78096D15");abuilder.addTestDevice("60EF3AB212041CC94DBC3CD3D8097C28");abuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                    }
                    AdRequest adRequest = abuilder.build();
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) { //Publi no cargada
                            Log.e(TAG, "ERROR (banner) onAdFailedToLoad - Código " + String.valueOf(errorCode));
                            // No fill is the only failure that does not retry. Every other code
                            // rebuilds the banner after RETRY_DELAY_MS, unless it was hidden meanwhile.
                            if (errorCode == AdRequest.ERROR_CODE_NO_FILL){
                                //NO FILL
                                Log.e(TAG, "NO FILL...");
                                super.onAdFailedToLoad(errorCode);
                            } else {
                                Log.e(TAG, "Recargando banner ...");
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The retry runs the whole method again, so the failed
                                        // view is removed and destroyed before a fresh one is
                                        // added.
                                        if (adView != null) agregarPublicidad();
                                    }
                                }, RETRY_DELAY_MS);
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }
                    });
                    // The load starts before the view is attached. The ad fills in whenever the
                    // request completes.
                    adView.loadAd(adRequest);
                    layoutpubli.addView(adView);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Crash en agregarPublicidad:" + ex.toString());
        }
    }

    /**
     * Chooses what to hide based on connectivity at the time of this call, not on which ad was
     * shown earlier.
     */
    public static void ocultarPublicidad() {
        try {
            if (!getInitialNetworkStatus()){
                publiAlternativa.setVisibility(View.GONE);
            } else {
                if (adView != null) {
                    // Besides being hidden, the banner is destroyed and its reference nulled. A
                    // pending banner retry checks adView for null and then does nothing.
                    adView.setVisibility(View.GONE);
                    adView.destroy();
                    adView = null;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Crash en ocultarPublicidad:" + ex.toString());
        }
    }

    public static boolean isNetworkAvailable() {
        if(Wellcome.mContext == null){
            Log.e(TAG, "ERROR: mContext llamado antes de definir MainActivity.mContext");
            // With no context, it reports the network as available, so callers go on as if online.
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) Wellcome.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network counts as offline, as does one that exists but is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //###################### PUBLI ALTERNATIVA ###################//

    public static void agregarPublicidadAlt() {
        // Hides the banner container and shows the fallback. Each view is null-checked, so either
        // may be unset.
        if (!no_ads){
            Log.w(TAG, "Cargando publi alternativa...");
            try {
                if (layoutpubli != null){
                    layoutpubli.setVisibility(View.GONE);
                }
                if (publiAlternativa != null){
                    publiAlternativa.setVisibility(View.VISIBLE);
                }
            } catch (Exception e){
                Log.e(TAG, "ERROR raro agregarPublicidadAlt: " + e.toString());
            }
        }
    }

    //###################### PUBLI INTER ###################//

    public static void initInter (){
        //No cargo si no hay internet disponible; sin interstitial, mostrarPublicidaddINTER() no mostrará nada
        Log.i(TAG, "initInter - Loading...");

        // Without a context, nothing is created or loaded.
        if(Wellcome.mContext == null){
            Log.e(TAG, "ERROR: mContext llamado antes de definir MainActivity.mContext");
            return;
        }

        if (no_ads){
            return;
        }
        if (!getInitialNetworkStatus()){
            return;
        }
        // The InterstitialAd and its listener are created only on the first call. Later calls,
        // including the reloads from the listener, reuse that instance and only request a new ad.
        if (interstitial == null)
            try {
                interstitial = new InterstitialAd(Wellcome.mContext);
                dynamicID_PUBLI_INT = Wellcome.mContext.getString(R.string.ID_PUBLI_INT);
                Log.i(TAG, "Usando ID PUBLI INT="+dynamicID_PUBLI_INT);
                interstitial.setAdUnitId(dynamicID_PUBLI_INT);
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                    @Override
                    public void onAdClosed() {
                        Log.w(TAG, "Recargando inter...");
                        adLoadedDisplayed = false;
                        // Reloading right after close means the next mostrarPublicidaddINTER call
                        // can usually show a ready ad. Clearing the flag first allows that next
                        // show.
                        initInter();
                    }

                    @Override
                    public void onAdOpened() {
                        adLoadedDisplayed = true;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) { //Publi no cargada
                        Log.e(TAG, "ERROR (inter) onAdFailedToLoad - Código " + String.valueOf(errorCode));
                        // As with the banner, no fill ends the attempt. Any other code starts a new
                        // load after RETRY_DELAY_MS.
                        if (errorCode == AdRequest.ERROR_CODE_NO_FILL){
                            //NO FILL
                            Log.e(TAG, "NO FILL!");
                            super.onAdFailedToLoad(errorCode);
                        } else {
                            Log.e(TAG, "Recargando inter...");
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The retry re-enters initInter, which checks no_ads and
                                        // connectivity again before loading.
                                        initInter();
                                    } catch (Exception ex2){
                                        Log.e(TAG, "Inter imposible...");
                                    }
                                }
                            }, RETRY_DELAY_MS);
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }
                });
            } catch (Exception ex) {
                Log.e(TAG, "Crash en initInter (1):" + ex.toString());
            }
        try {
            AdRequest.Builder abuilder = new AdRequest.Builder();
            if (!finalMode){
                abuilder.addTestDevice("66D1049DF03D615DBEB671CB78096D15");abuilder.addTestDevice("60EF3AB212041CC94DBC3CD3D8097C28");abuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            }
            AdRequest adRequest = abuilder.build();
            // Each call issues one new load request on the shared instance. Any exception here is
            // logged and the method returns normally.
            interstitial.loadAd(adRequest);
        } catch (Exception ex2) {
            Log.e(TAG, "Crash en initInter:" + ex2.toString());
        }
    }

    /**
     * Shows the interstitial only when ads are enabled, none is currently open and a load has
     * finished. Otherwise it only logs and does not start a load itself.
     */
    public static void mostrarPublicidaddINTER() {
        if (!no_ads){
            if (!adLoadedDisplayed){ //Evita lanzar el inter 2 veces
                try {
                    if (interstitial != null){
                        if (interstitial.isLoaded()){
                            interstitial.show();
                        } else {
                            Log.i(TAG, "Publi no cargada aun...");
                        }
                    } else
                        Log.i(TAG, "interstitial era NULL");
                } catch (Exception ex) {
                    Log.e(TAG, "Crash en mostrarPublicidaddINTER:" + ex.toString());
                }
            }

        }

    }


}
