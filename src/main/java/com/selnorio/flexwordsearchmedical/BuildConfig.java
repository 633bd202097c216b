package com.selnorio.flexwordsearchmedical;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
