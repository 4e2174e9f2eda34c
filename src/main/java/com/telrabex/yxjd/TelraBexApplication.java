package com.telrabex.yxjd;

import android.app.Application;

public class TelraBexApplication extends Application {
    public void onCreate() {
        System.loadLibrary("megjb");
    }
}
