/*
 * Application subclass whose onCreate only calls the platform default.
 */
package com.dorraro.saver;

import android.app.Application;

public class MainApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
  }

}
