/* Stand-in for a Backendless user record (not rebuilt here): email, password, free-form properties and an id. */
package com.backendless;

import java.util.HashMap;
import java.util.Map;

public class BackendlessUser {
    final Map<String, Object> properties = new HashMap<String, Object>();
    private String email;
    private String password;
    private String objectId;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    /** The id given when the user is registered or signed in; null before that. */
    public String getObjectId() {
        return objectId;
    }

    void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
