/*
 * Sets up process-wide services when the app starts: a static application context, Firebase, Parse
 * with its user subclass, default access rules, Facebook login, a push channel subscription and a
 * process lifecycle observer.
 */
package com.wl.usrapp;

import app.order.ParseUserAccount;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;

import app.backend.AppUtils;

import com.google.firebase.FirebaseApp;

public class App extends Application {

	/**
	 * Set in onCreate, so getAppContext returns null until the application has been created.
	 */
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = getApplicationContext();
		FirebaseApp.initializeApp(this);

		// Parse requires subclasses to be registered before Parse.initialize.
		ParseObject.registerSubclass(ParseUserAccount.class);
		Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(AppUtils.getAppId())
                .server(AppUtils.getServerUrl()).build());

        // Automatic users give the app an anonymous current user when nobody is logged in.
        ParseUser.enableAutomaticUser();
        ParseACL defaultACL = new ParseACL();

        // The true flag gives the current user read and write access on each new object; the empty
        // ACL adds no public access.
        ParseACL.setDefaultACL(defaultACL, true);
        // Facebook utilities rely on Parse, so they are set up after it.
        ParseFacebookUtils.initialize(getApplicationContext());

        ParsePush.subscribeInBackground("freshbytes.sliceeat");
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationLifeCycle());
	}
}
