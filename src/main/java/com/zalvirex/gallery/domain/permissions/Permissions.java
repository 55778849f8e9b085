/*
 * Decides which actions a user may take on each kind of object in an album or group, using a table
 * of rights per album type. newInstance picks one of seven static tables from the album type and
 * whether the user is anonymous, and the instance answers create and update from that table. A
 * member in their own album gets a subclass that grants everything instead. The tables are filled
 * once in the static initializer, and each instance holds a reference to one of them, so all
 * instances of a kind share the same map.
 */
package com.zalvirex.gallery.domain.permissions;

import com.zalvirex.gallery.domain.Anonymity;
import com.zalvirex.gallery.domain.PcType;
import com.zalvirex.gallery.domain.User;

import java.util.HashMap;
import java.util.Map;

public class Permissions {
	private final Anonymity user;
	private final Map<ObjectType, String> perms;
	/**
	 * Each table maps an object type to a rights string: "X", or letters where upper case covers
	 * any object and lower case only the user's own. A type absent from a table gets false from
	 * both create and update.
	 */
	private static Map<Permissions.ObjectType, String> anonMyAlbumsPermissions = new HashMap<Permissions.ObjectType, String>();
	private static Map<Permissions.ObjectType, String> anonFriendsPermissions;
	private static Map<Permissions.ObjectType, String> memberFriendsPermissions;
	private static Map<Permissions.ObjectType, String> anonGroupsPermissions;
	private static Map<Permissions.ObjectType, String> memberGroupsPermissions;
	private static Map<Permissions.ObjectType, String> favoritesPermissions;
	private static Map<Permissions.ObjectType, String> unknownTypePermissions;
	static {
		anonMyAlbumsPermissions.put(ObjectType.ALBUM,    			"X");
		anonMyAlbumsPermissions.put(ObjectType.LIKE,    			"X");
		anonMyAlbumsPermissions.put(ObjectType.COMMENT, 			"Cu");
		anonMyAlbumsPermissions.put(ObjectType.DOWNLOAD, 			"X");
		anonMyAlbumsPermissions.put(ObjectType.SHARE, 				"X");
		anonMyAlbumsPermissions.put(ObjectType.OUTPUT, 				"X");
		anonFriendsPermissions = new HashMap<Permissions.ObjectType, String>();
		anonFriendsPermissions.put(ObjectType.ROTATE, 				"X");
		anonFriendsPermissions.put(ObjectType.LIKE, 				"X");
		anonFriendsPermissions.put(ObjectType.COMMENT, 				"Cu");
		anonFriendsPermissions.put(ObjectType.DOWNLOAD, 			"X");
		anonFriendsPermissions.put(ObjectType.SHARE, 				"X");
		anonFriendsPermissions.put(ObjectType.OUTPUT, 				"X");
		memberFriendsPermissions = new HashMap<Permissions.ObjectType, String>();
		memberFriendsPermissions.put(ObjectType.ROTATE, 			"X");
		memberFriendsPermissions.put(ObjectType.LIKE, 				"X");
		memberFriendsPermissions.put(ObjectType.COMMENT, 			"Cu");
		memberFriendsPermissions.put(ObjectType.DOWNLOAD, 			"X");
		memberFriendsPermissions.put(ObjectType.SHARE, 				"X");
		memberFriendsPermissions.put(ObjectType.OUTPUT, 			"X");
		anonGroupsPermissions = new HashMap<Permissions.ObjectType, String>();
		anonGroupsPermissions.put(ObjectType.ALBUM, 				"X");
		anonGroupsPermissions.put(ObjectType.EDIT, 					"c");
		anonGroupsPermissions.put(ObjectType.ROTATE, 				"X");
		anonGroupsPermissions.put(ObjectType.LIKE, 					"X");
		anonGroupsPermissions.put(ObjectType.CAPTION, 				"cu");
		anonGroupsPermissions.put(ObjectType.COMMENT, 				"Cud");
		anonGroupsPermissions.put(ObjectType.DOWNLOAD, 				"X");
		anonGroupsPermissions.put(ObjectType.SHARE,  				"X");     
		anonGroupsPermissions.put(ObjectType.OUTPUT,  				"X");     
		memberGroupsPermissions = new HashMap<Permissions.ObjectType, String>();
		memberGroupsPermissions.put(ObjectType.ALBUM,  				"X");
		memberGroupsPermissions.put(ObjectType.ROTATE,  			"X");
		memberGroupsPermissions.put(ObjectType.LIKE,  				"X");
		memberGroupsPermissions.put(ObjectType.COMMENT,  			"Cu");
		memberGroupsPermissions.put(ObjectType.DOWNLOAD,  			"X");
		memberGroupsPermissions.put(ObjectType.SHARE,  				"X");
		memberGroupsPermissions.put(ObjectType.OUTPUT,  			"X");
		favoritesPermissions = new HashMap<Permissions.ObjectType, String>();
		favoritesPermissions.put(ObjectType.LIKE, 		"X");
		favoritesPermissions.put(ObjectType.COMMENT, 	"X"); 
		favoritesPermissions.put(ObjectType.DOWNLOAD, 	"X");
		// Left empty, so every create and update check on an unrecognised album type returns
		// false.
		unknownTypePermissions = new HashMap<Permissions.ObjectType, String>();
	}
	
	/**
	 * Package-private, so callers outside the package go through newInstance; the map is kept by
	 * reference, not copied.
	 */
	Permissions(Anonymity user, Map<ObjectType, String> perms) {
		this.user = user;
		this.perms = perms;
	}

	public static Permissions newInstance(Anonymity user, PcType pcType) {
		// A null pcType throws NullPointerException from the switch. Example: an anonymous user on
		// a GROUP album gets anonGroupsPermissions, where COMMENT is "Cud".
		switch (pcType) {
			case MY_ALBUM:
				return user.isAnon() ? new Permissions(user, anonMyAlbumsPermissions) : new MemberAlbumPermissions(user);
			case FRIENDS_ALBUM:
				return user.isAnon() ? new Permissions(user, anonFriendsPermissions) : new Permissions(user, memberFriendsPermissions);
			case GROUP:
				return user.isAnon() ? new Permissions(user, anonGroupsPermissions) : new Permissions(user, memberGroupsPermissions);
			case FAVORITES:
				return new Permissions(user, favoritesPermissions);
			default:
				return new Permissions(user, unknownTypePermissions);
		}
	}

	/**
	 * Traced through the current tables, this is true for both kinds of user. An anonymous user
	 * has ALBUM "X" in both the anonymous my-album table and the anonymous group table. A member
	 * gets MemberAlbumPermissions, whose create is always true, plus ALBUM "X" in the member group
	 * table.
	 */
	public static boolean bothMyAlbumAndGroupCreateAllowed(User user) {
		return newInstance(user, PcType.MY_ALBUM).albumCreateAllowed() &&
				newInstance(user, PcType.GROUP).albumCreateAllowed();
	}

	public boolean albumCreateAllowed() {
		return create(ObjectType.ALBUM);
	}

	// "X" grants every right; otherwise the letters list the granted CRUD rights
	public boolean create(ObjectType objectType) {
		String crud = perms.get(objectType);
		// Example: COMMENT "Cu" gives true, ALBUM "X" gives true, and PHOTO, which no table lists,
		// gives false.
		return crud != null && ("X".equals(crud) || crud.contains("C"));
	}

	// Upper case applies to any object, lower case only to the user's own
	public boolean update(ObjectType objectType, boolean own) {
		String crud = perms.get(objectType);
		// && binds tighter than ||, so the lower-case "u" counts only when own is true. Example:
		// COMMENT "Cu" is true only for the user's own comment, while "X" is true either way.
		return crud != null && ("X".equals(crud) || crud.contains("U") || crud.contains("u") && own); 
	}

	/**
	 * Built without a map. Create and update are answered here, and return true for every object
	 * type.
	 */
	static class MemberAlbumPermissions extends Permissions {
		MemberAlbumPermissions(Anonymity user) {
			// The null map is never read, because both methods that read perms are overridden
			// below.
			super(user, null);
		}
		
		@Override
		public boolean create(ObjectType objectType) {
			return true;
		}

		@Override
		public boolean update(ObjectType objectType, boolean own) {
			return true;
		}

	}
	
	/**
	 * Several constants, such as PHOTO, REARRANGE, INVITE and PUBLISH_TO_URL, appear in no table,
	 * so only MemberAlbumPermissions grants create or update on them.
	 */
	public enum ObjectType {
		ALBUM,		
		PHOTO,
		REARRANGE,
		EDIT,
		ROTATE,
		LIKE,
		CAPTION,
		COMMENT,
		DOWNLOAD,
		SIGNIN_RESTRICTION,
		SHARE,
		INVITE,
		OUTPUT,
		COPY_TO_EVA,
		PUBLISH_TO_URL
	}
	
}
