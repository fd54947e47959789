/*
 * Stand-in for Google Play services sign-in (Google+ sign-in needs Google Play services and a
 * Google account, which can't run here): the Google+ API. It signs in as the account a run or test set with
 * setTestAccount; with none set, a client with Plus.API fails to connect.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public interface People {

        Person getCurrentPerson(GoogleApiClient googleApiClient);
    }

    public interface Account {

        void clearDefaultAccount(GoogleApiClient googleApiClient);

        String getAccountName(GoogleApiClient googleApiClient);
    }

    private static volatile Person testAccount;
    private static volatile String testAccountName;

    public static final Api API = new Api() {
        @Override
        protected boolean isAvailable() {
            return testAccount != null;
        }
    };

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient googleApiClient) {
            return googleApiClient.isConnected() ? testAccount : null;
        }
    };

    /**
     * Clearing the default account makes the next sign-in ask for an account again; the stand-in
     * then signs in as the set account again, so there is nothing to clear.
     */
    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient googleApiClient) {
        }

        /** The signed-in account's e-mail address. */
        @Override
        public String getAccountName(GoogleApiClient googleApiClient) {
            return googleApiClient.isConnected() ? testAccountName : null;
        }
    };

    private Plus() {
    }

    /**
     * Stand-in only: the Google account sign-in gives from now on, its person and its e-mail address;
     * null for none (sign-in fails).
     */
    public static void setTestAccount(Person person, String accountName) {
        testAccount = person;
        testAccountName = accountName;
    }
}
