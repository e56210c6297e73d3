package com.wellaren.entity.forum;

/** A forum module's account: the forum's settings, and the member when signed in. */
public class ForumAccount {

	public final long moduleId;
	public Settings settings;
	public User user;

	public ForumAccount(long moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * Signed in means the member has been fetched. A session token without a fetched user still
	 * counts as signed out.
	 */
	public boolean isSignedIn() {
		return user != null;
	}

	public boolean canSearch() {
		// Only the exact string "1" allows it. Missing settings, or any other value, give false.
		return settings != null && "1".equals(settings.guestCanSearch);
	}

	public boolean canUseMessages() {
		return user != null && user.canUseMessages;
	}

	public boolean canUseConversations() {
		return user != null && user.canUseConversations;
	}

	public boolean isRestricted() {
		return user != null && user.restricted;
	}

	/** The forum's settings, each "1" or "0" as the forum gives them. */
	public static class Settings {
		public String signUpEnabled;
		public String guestCanViewMembers;
		public String guestCanSearch;
	}

	/**
	 * Filled by ForumRepository.fetchUser and null until then.
	 */
	public static class User {
		public String userName;
		public long userId;
		public String avatarUrl;
		public boolean canUseMessages;
		public boolean canUseConversations;
		public boolean restricted;
	}
}
