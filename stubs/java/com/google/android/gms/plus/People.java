// Stand-in for Google+ people of Play services (not served by any registry): the signed-in person, and an empty list of visible people.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;

/**
 * Loading visible people always gives an empty list here, unlike Play services, which loads the
 * user's visible people.
 */
public class People {

	public interface LoadPeopleResult {
		Status getStatus();

		PersonBuffer getPersonBuffer();
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		final Status status = new Status(client.isConnected() ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public PersonBuffer getPersonBuffer() {
				return new PersonBuffer(new ArrayList<Person>());
			}
		});
	}

	public Person getCurrentPerson(GoogleApiClient client) {
		return client.isConnected() ? Plus.AccountApi.getDefaultAccount() : null;
	}
}
