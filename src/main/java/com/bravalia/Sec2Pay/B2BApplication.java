/*
 * Initializes Paper storage with this application and stores the application as AppState.context
 * when the process starts.
 */
package com.bravalia.Sec2Pay;

import android.app.Application;

import io.paperdb.Paper;

public final class B2BApplication extends Application {
	@Override // android.app.Application
	public final void onCreate() {
		super.onCreate();
		Paper.init(this);
		appstate.AppState.context = this;
	}
}
