package com.wellaren.entity.forum;

/** The forum's figures; each is null when the forum does not report it. */
public class ForumStatistics {
	/**
	 * Integer rather than int, so an unreported figure stays apart from zero.
	 */
	public Integer totalThreads;
	public Integer totalPosts;
	public Integer totalMembers;
	public Integer activeMembers;
	public Integer totalOnline;
	public Integer guestOnline;
}
