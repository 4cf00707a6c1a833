/* Stand-in for the Backendless sign-in service (not rebuilt here): users kept in memory, callbacks answered at once on the calling thread. */
package com.backendless;

import android.app.Activity;

import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService {
    private final Map<String, BackendlessUser> usersByEmail = new HashMap<String, BackendlessUser>();
    private BackendlessUser facebookUser;
    private BackendlessUser currentUser;
    private int nextId = 1;

    UserService() {
    }

    /**
     * Stores the user under its email and answers with the stored record as a server sends it back,
     * without the password; an email missing or already taken is a fault.
     */
    public void register(BackendlessUser user, AsyncCallback<BackendlessUser> callback) {
        String email = user.getEmail();
        if (email == null || email.isEmpty()) {
            callback.handleFault(new BackendlessFault("An email is required."));
        } else if (usersByEmail.containsKey(email)) {
            callback.handleFault(new BackendlessFault("User already exists: " + email));
        } else {
            user.setObjectId("user-" + nextId++);
            usersByEmail.put(email, user);
            BackendlessUser registered = new BackendlessUser();
            registered.setEmail(email);
            registered.setObjectId(user.getObjectId());
            registered.properties.putAll(user.properties);
            callback.handleResponse(registered);
        }
    }

    /** Signs in a registered user whose password matches and makes it current; otherwise a fault. */
    public void login(String email, String password, AsyncCallback<BackendlessUser> callback,
                      boolean stayLoggedIn) {
        BackendlessUser user = usersByEmail.get(email);
        if (user == null || password == null || !password.equals(user.getPassword())) {
            callback.handleFault(new BackendlessFault("Invalid login or password."));
        } else {
            currentUser = user;
            callback.handleResponse(user);
        }
    }

    /** Signs in the single in-memory Facebook user (made once, then reused) and makes it current. */
    public void loginWithFacebookSdk(Activity activity, Map<String, String> facebookFieldMappings,
                                     List<String> permissions, CallbackManager callbackManager,
                                     AsyncCallback<BackendlessUser> callback, boolean stayLoggedIn) {
        if (facebookUser == null) {
            facebookUser = new BackendlessUser();
            facebookUser.setObjectId("facebook-user");
        }
        currentUser = facebookUser;
        callback.handleResponse(facebookUser);
    }

    /** Clears the current user and answers with null. */
    public void logout(AsyncCallback<Void> callback) {
        currentUser = null;
        callback.handleResponse(null);
    }

    /** Answers null for a registered email, a fault for an unknown one. */
    public void restorePassword(String email, AsyncCallback<Void> callback) {
        if (usersByEmail.containsKey(email)) {
            callback.handleResponse(null);
        } else {
            callback.handleFault(new BackendlessFault("User not found: " + email));
        }
    }

    /** Makes the given user current (null signs out); a user without an id is given one. */
    public void setCurrentUser(BackendlessUser user) {
        if (user != null && user.getObjectId() == null) {
            user.setObjectId("user-" + nextId++);
        }
        currentUser = user;
    }

    /** The current user's id, or "" when nobody is signed in. */
    public String loggedInUser() {
        return currentUser == null ? "" : currentUser.getObjectId();
    }
}
