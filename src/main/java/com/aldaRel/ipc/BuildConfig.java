package com.aldaRel.ipc;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
