/*
 * Holds one PrefStore per preference file in a single shared instance. getInstance(Context)
 * creates it, tied to the application context, and replaces it when that context differs. The
 * no-argument getInstance only returns an existing instance and throws otherwise, so a call with a
 * Context must come first.
 */
package com.melrelix.easyfinder.core;

import android.content.Context;

import lombok.SneakyThrows;

public class PrefsRegistry
{
    /**
     * Written only by the synchronized getInstance(Context).
     */
    private static PrefsRegistry instance = null;

    public final PrefStore accountPrefs;
    public final PrefStore cmdPrefs;
    public final PrefStore defaultPrefs;
    public final PrefStore guidePrefs;
    public final PrefStore getJarPrefs;
    public final PrefStore payPrefs;
    public final PrefStore netqinPrefs;
    public final PrefStore contactPrefs;
    public final PrefStore antilostPrefs;
    public final PrefStore smartPrefs;
    public final PrefStore imConfigPrefs;
    public final PrefStore settingPrefs;
    // The UserInfoKey store (netqinPrefs) under the other names its callers use.
    public final PrefStore userInfoPrefs;
    public final PrefStore userPrefs;
    public final PrefStore mainPrefs;
    public final PrefStore prefs;

    /**
     * Kept so the next getInstance(Context) can spot a different application context.
     */
    private Context appContext = null;

    private PrefsRegistry(Context context)
    {
        this.appContext = context;
        this.netqinPrefs = new PrefStore(this.appContext, "netqin");
        this.antilostPrefs = new PrefStore(this.appContext, "nq_antilost");
        this.contactPrefs = new PrefStore(this.appContext, "nq_contact");
        this.imConfigPrefs = new PrefStore(this.appContext, "imconfig");
        this.settingPrefs = new PrefStore(this.appContext, "setting_tag");
        this.smartPrefs = new PrefStore(this.appContext, "smart_tag");
        this.defaultPrefs = new PrefStore(this.appContext, "default");
        this.payPrefs = new PrefStore(this.appContext, "pay");
        this.guidePrefs = new PrefStore(this.appContext, "guide_register");
        this.getJarPrefs = new PrefStore(this.appContext, "getjarinfo");
        this.cmdPrefs = new PrefStore(this.appContext, "cmdinfo");
        this.accountPrefs = new PrefStore(this.appContext, "account");
        // Aliases, not copies: a write or clear() through any of these five names is seen through
        // all of them.
        this.userInfoPrefs = this.userPrefs = this.mainPrefs = this.prefs = this.netqinPrefs;
    }

    @SneakyThrows
    public static PrefsRegistry getInstance()
    {
        if (instance == null)
        {
            // @SneakyThrows lets this checked Exception escape without a throws clause, so callers
            // are not forced to handle it.
            throw new Exception("please call getInstance(Context context) first");
        }
        return instance;

    }

    public synchronized static PrefsRegistry getInstance(Context context)
    {
        // One registry per application: a new application (a new process) gets fresh stores.
        if (instance == null || instance.appContext != context.getApplicationContext())
        {
            // Contexts are compared by reference; only the application context is stored, never
            // the caller's activity.
            instance = new PrefsRegistry(context.getApplicationContext());
        }
        return instance;
    }

    public static PrefsRegistry getInstance2(Context context)
    {
        return getInstance(context);
    }
}
