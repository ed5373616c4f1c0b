/*
 * Robolectric tests that start Wellcome and check the banner, fallback view and interstitial
 * through API_PubliOptimizada's static fields. They cover online, offline and no_ads runs, and
 * also the rows of the games database. The stub ad classes always fill at once, so the tests drive
 * failures by calling the captured AdListener directly. Retries are delayed work on the main
 * looper, which the tests advance with idleFor.
 */
package com.evlaren.elrubiusquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WellcomeTest {

    /**
     * These statics belong to no activity, so without this reset, values left by an earlier test
     * would still be set when the next one starts.
     */
    @Before
    public void resetAdState() {
        Wellcome.mContext = null;
        API_PubliOptimizada.layoutpubli = null;
        API_PubliOptimizada.publiAlternativa = null;
        API_PubliOptimizada.no_ads = false;
        API_PubliOptimizada.adView = null;
        API_PubliOptimizada.interstitial = null;
        API_PubliOptimizada.adLoadedDisplayed = false;
    }

    /**
     * Runs only create(), so onCreate has run but the activity is neither started nor resumed;
     * everything checked here is set up in onCreate.
     */
    private static Wellcome start() {
        return Robolectric.buildActivity(Wellcome.class).create().get();
    }

    /**
     * With no active network info, the ConnectivityManager shadow reports no connection, which is
     * how the offline cases are produced.
     */
    private static void goOffline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * Opens the database file read-only by path, apart from the app's helper, and returns the
     * first column of the first row. The query must return a row, which count(*) always does.
     */
    private static long count(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("juegos").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            db.close();
        }
    }

    /**
     * Counts log entries with this exact message under the API_PubliOptimizada tag, one per
     * interstitial load request. Tests compare the count before and after an action, not its
     * absolute value.
     */
    private static int interLoads() {
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("API_PubliOptimizada")) {
            if (item.msg.equals("initInter - Loading...")) {
                loads++;
            }
        }
        return loads;
    }

    @Test
    public void startOnlineAttachesBannerLoadsInterstitialAndCreatesGames() {
        Wellcome wellcome = start();

        assertSame(wellcome, Wellcome.mContext);
        assertEquals(1, API_PubliOptimizada.layoutpubli.getChildCount());
        AdView banner = (AdView) API_PubliOptimizada.layoutpubli.getChildAt(0);
        assertSame(API_PubliOptimizada.adView, banner);
        assertEquals(wellcome.getString(R.string.ID_PUBLI), banner.getAdUnitId());
        assertEquals(View.GONE, API_PubliOptimizada.publiAlternativa.getVisibility());
        assertEquals(wellcome.getString(R.string.ID_PUBLI_INT), API_PubliOptimizada.interstitial.getAdUnitId());
        assertTrue(API_PubliOptimizada.interstitial.isLoaded());

        // Expects 443 rows with ids 1 to 443, each imagen one less than its id (id 1 has imagen
        // 0), and every ultima_partida at 0.
        assertEquals(443, count("select count(*) from Juego"));
        assertEquals(443, count("select count(*) from Juego where id = imagen + 1 and id between 1 and 443"));
        assertEquals(0, count("select count(*) from Juego where ultima_partida <> 0"));
    }

    @Test
    public void startOfflineShowsFallbackInstead() {
        goOffline();
        start();

        assertEquals(View.GONE, API_PubliOptimizada.layoutpubli.getVisibility());
        assertEquals(View.VISIBLE, API_PubliOptimizada.publiAlternativa.getVisibility());
        assertEquals(0, API_PubliOptimizada.layoutpubli.getChildCount());
        assertNull(API_PubliOptimizada.adView);
        assertNull(API_PubliOptimizada.interstitial);
    }

    @Test
    public void bannerIsReplacedAndRebuiltOnFailureExceptNoFill() {
        start();
        AdView first = API_PubliOptimizada.adView;

        API_PubliOptimizada.agregarPublicidad();
        AdView second = API_PubliOptimizada.adView;
        assertNotSame(first, second);
        assertEquals(1, API_PubliOptimizada.layoutpubli.getChildCount());
        assertSame(second, API_PubliOptimizada.layoutpubli.getChildAt(0));

        second.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertSame(second, API_PubliOptimizada.adView);

        // Any code other than NO_FILL keeps the banner until a minute of main-looper time passes.
        // idleFor then runs the delayed rebuild, which leaves a new AdView as the container's only
        // child.
        second.getAdListener().onAdFailedToLoad(0);
        assertSame(second, API_PubliOptimizada.adView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNotSame(second, API_PubliOptimizada.adView);
        assertEquals(1, API_PubliOptimizada.layoutpubli.getChildCount());
        assertSame(API_PubliOptimizada.adView, API_PubliOptimizada.layoutpubli.getChildAt(0));

        // When ocultarPublicidad runs after a failure but before the minute is up, the delayed
        // rebuild must not bring a banner back.
        API_PubliOptimizada.adView.getAdListener().onAdFailedToLoad(0);
        API_PubliOptimizada.ocultarPublicidad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNull(API_PubliOptimizada.adView);
    }

    @Test
    public void hideDestroysBannerOnlineAndHidesFallbackOffline() {
        start();
        AdView banner = API_PubliOptimizada.adView;
        API_PubliOptimizada.ocultarPublicidad();
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(API_PubliOptimizada.adView);

        goOffline();
        API_PubliOptimizada.agregarPublicidad();
        assertEquals(View.VISIBLE, API_PubliOptimizada.publiAlternativa.getVisibility());
        API_PubliOptimizada.ocultarPublicidad();
        assertEquals(View.GONE, API_PubliOptimizada.publiAlternativa.getVisibility());
    }

    @Test
    public void interstitialShowsOnceAndReloadsAfterCloseOrFailureExceptNoFill() {
        start();

        API_PubliOptimizada.mostrarPublicidaddINTER();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // A second call while the first dialog is open shows nothing new, so exactly one dialog
        // has been shown.
        API_PubliOptimizada.mostrarPublicidaddINTER();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        int loads = interLoads();
        // Dismissing the stub dialog calls onAdClosed. After idle() runs posted work, the shown
        // flag is cleared and one more load has been logged.
        shown.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(API_PubliOptimizada.adLoadedDisplayed);
        assertEquals(loads + 1, interLoads());
        assertTrue(API_PubliOptimizada.interstitial.isLoaded());

        API_PubliOptimizada.interstitial.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertEquals(loads + 1, interLoads());
        // A failure other than NO_FILL reloads only after a one-minute delay, so the count stays
        // the same until idleFor passes it.
        API_PubliOptimizada.interstitial.getAdListener().onAdFailedToLoad(0);
        assertEquals(loads + 1, interLoads());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(loads + 2, interLoads());
    }

    @Test
    public void noAdsAttachesShowsAndLoadsNothing() {
        API_PubliOptimizada.no_ads = true;
        start();
        API_PubliOptimizada.mostrarPublicidaddINTER();

        assertEquals(0, API_PubliOptimizada.layoutpubli.getChildCount());
        assertNull(API_PubliOptimizada.adView);
        assertNull(API_PubliOptimizada.interstitial);
        assertNull(ShadowDialog.getLatestDialog());

        // With no_ads set, going offline shows no fallback either: the banner container stays
        // visible and the fallback stays gone.
        goOffline();
        API_PubliOptimizada.agregarPublicidad();
        assertEquals(View.VISIBLE, API_PubliOptimizada.layoutpubli.getVisibility());
        assertEquals(View.GONE, API_PubliOptimizada.publiAlternativa.getVisibility());
    }

    @Test
    public void upgradeResetsStoredGamesToTheGivenRows() {
        Wellcome wellcome = start();
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(wellcome, "juegos", null, 1);
        admin.getWritableDatabase().execSQL("update Juego set ultima_partida = ? where id = ?", new Object[] {7, 1});
        admin.close();
        assertEquals(1, count("select count(*) from Juego where ultima_partida <> 0"));

        // Opening the version-1 file with version 2 makes SQLiteOpenHelper call onUpgrade. The
        // checks below expect it to restore all 443 rows and clear the ultima_partida of 7 set
        // above.
        admin = new AdminSQLiteOpenHelper(wellcome, "juegos", null, 2);
        admin.getWritableDatabase();
        admin.close();

        assertEquals(0, count("select count(*) from Juego where ultima_partida <> 0"));
        assertEquals(443, count("select count(*) from Juego where id = imagen + 1 and id between 1 and 443"));
    }
}
