// Stand-in for Google+ sign-in of Play services (not served by any registry): nobody is signed in unless a test calls AccountApi.setDefaultAccount.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final Api API = new Api();
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static final class Account {

		private volatile Person defaultAccount;

		/** Signs a person in; only a test calls this. */
		public void setDefaultAccount(Person person) {
			defaultAccount = person;
		}

		public Person getDefaultAccount() {
			return defaultAccount;
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			defaultAccount = null;
		}
	}
}
