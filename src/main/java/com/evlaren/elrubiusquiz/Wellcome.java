/*
 * Starts the app: the activity publishes itself as a static Context, hands its two ad views to
 * API_PubliOptimizada's static fields, starts the banner and interstitial, then makes sure the
 * games database exists.
 */
package com.evlaren.elrubiusquiz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Launcher activity: sets the context that API_PubliOptimizada reads, hands it the two ad
 * containers, starts the banner and the interstitial, and creates the app's database.
 */
public class Wellcome extends Activity {
    public static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.wellcome);
        API_PubliOptimizada.layoutpubli = findViewById(R.id.layoutpubli);
        API_PubliOptimizada.publiAlternativa = findViewById(R.id.publiAlternativa);
        API_PubliOptimizada.agregarPublicidad();
        API_PubliOptimizada.initInter();

        // SQLiteOpenHelper opens lazily, so getWritableDatabase forces "juegos" to be created or
        // upgraded to version 1 now, and close releases it.
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "juegos", null, 1);
        admin.getWritableDatabase();
        admin.close();
    }
}
