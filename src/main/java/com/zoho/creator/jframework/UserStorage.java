/*
 * Declares the calls for storing and loading an auth token and data center.
 */
package com.zoho.creator.jframework;

public interface UserStorage {
    String loadAuthToken();
    void saveAuthToken(String authToken);
    String loadDataCenter();
    void saveDataCenter(String dataCenter);
    void removeAuthToken();
}
