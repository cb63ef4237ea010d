package wd.moneyflowpro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
