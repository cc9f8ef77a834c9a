package com.ld.smb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
