package com.telvivo.brw;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
