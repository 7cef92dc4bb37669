package com.belbevik.sdnews.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
