/*
 * Carries one user's auth token, login name, display name and email addresses, and passes them
 * between screens as a Parcelable. The static fields hold app-wide state that every instance
 * shares. writeToParcel and CREATOR must write and read the same four values in the same order, or
 * a rebuilt user gets its fields mixed up.
 */
package com.zoho.creator.jframework;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user. The auth token is kept through the app's UserStorage; the signed-in user and
 * the profile picture are held once for the whole app.
 */
public class ZOHOUser implements Parcelable {

	private static UserStorage userStorage = null;
	/**
	 * Shared by all callers; setUserCredentialNull clears only this field, leaving the storage and
	 * the picture in place.
	 */
	private static ZOHOUser currentUser = null;
	private static Bitmap bitmap = null;

	private String authToken = null;
	private String loginName = "";
	private String displayName = "";
	/**
	 * A user built by the no-argument constructor starts with an empty list, which
	 * createFromParcel fills in place, so this must not start as null.
	 */
	private List<String> emailAddresses = new ArrayList<String>();

	public ZOHOUser() {
	}

	ZOHOUser(String authToken, String loginName, String displayName, List<String> emailAddresses) {
		this.authToken = authToken;
		this.loginName = loginName;
		this.displayName = displayName;
		// Keeps the caller's list itself, so later changes to that list show through
		// getEmailAddresses.
		this.emailAddresses = emailAddresses;
	}

	public static void setUserStorage(UserStorage storage) {
		userStorage = storage;
	}

	static UserStorage getUserStorage() {
		return userStorage;
	}

	static ZOHOUser getCurrentUser() {
		return currentUser;
	}

	static void setCurrentUser(ZOHOUser user) {
		currentUser = user;
	}

	/**
	 * Forgets the signed-in user, so the next ZOHOCreator.getZohoUser asks the server again.
	 */
	public static void setUserCredentialNull() {
		currentUser = null;
	}

	public static Bitmap getBitmap() {
		return bitmap;
	}

	public static void setBitmap(Bitmap userBitmap) {
		bitmap = userBitmap;
	}

	public String getAuthToken() {
		return authToken;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<String> getEmailAddresses() {
		return emailAddresses;
	}

	@Override
	public String toString() {
		// With loginName "ab" and displayName "Ab C" this gives "ab (Ab C)"; a null field prints
		// as "null".
		return loginName + " (" + displayName + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(authToken);
		dest.writeString(loginName);
		dest.writeString(displayName);
		dest.writeStringList(emailAddresses);
	}

	public static final Parcelable.Creator<ZOHOUser> CREATOR = new Parcelable.Creator<ZOHOUser>() {
		@Override
		public ZOHOUser createFromParcel(Parcel source) {
			ZOHOUser user = new ZOHOUser();
			user.authToken = source.readString();
			user.loginName = source.readString();
			user.displayName = source.readString();
			// Fills the list made by the field initializer, and must stay last to match the order
			// in writeToParcel.
			source.readStringList(user.emailAddresses);
			return user;
		}

		@Override
		public ZOHOUser[] newArray(int size) {
			return new ZOHOUser[size];
		}
	};
}
