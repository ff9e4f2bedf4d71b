package com.alsavo.stubs;

import android.content.Context;

import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;

/**
 * Stand-in for the account service's sign-in (not the real service): stores the member and the
 * token where DDUserSharePreference reads them, as a sign-in would.
 */
public class StubSignIn {
	public static void signIn(StubApiServer server, StubApiServer.Member member) {
		DDUIApplication.getContext().getSharedPreferences(DDUserSharePreference.NAME, Context.MODE_PRIVATE).edit()
				.putString(DDUserSharePreference.KEY_USER, server.memberJson(member))
				.putString(DDUserSharePreference.KEY_TOKEN, member.token).commit();
	}
}
