package net.tellerex.hastane;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
