package app.flags;

import com.obnevio.mindmap.BitUtils;

import logging.Logger2;

public final class SpaceRoleFlags
{

	static
	{
		Logger2.init(SpaceRoleFlags.class);
	}

	/**
	 * Each constant is a single bit, so roles combine into one int with bitwise OR.
	 */
	private static final int FLAG_READABLE = 0x1;
	private static final int FLAG_ORGANIZATION_AUTH = 0x2;
	private static final int FLAG_COMMONWEAL = 0x4;
	private static final int FLAG_ALLOW_WRITE = 0x8;
	private static final int FLAG_GRANT_ADMIN = 0x10;
	private static final int FLAG_OPT_EDITOR = 0x20;

	/**
	 * orFlags runs first and clearFlags second, so for a bit present in both masks the clear step
	 * decides.
	 */
	public static int applyMask(int flags, int orMask, int andNotMask)
	{
		return BitUtils.clearFlags(BitUtils.orFlags(flags, orMask), andNotMask);
	}

	/**
	 * True if any of 0x1, 0x4, 0x8, 0x10, 0x20 or 0x40 is set. 0x2 is not checked, so an input of
	 * only 0x2 gives false.
	 */
	public static boolean hasAnyFlag(int flags)
	{
		return hasFlag1(flags) || hasFlag8(flags) || hasFlag4(flags)
				|| hasFlag16(flags) || hasFlag32(flags)
				|| BitUtils.hasAnyFlag(flags, 0x40);
	}

	/**
	 * 是否可读
	 */
	public static boolean hasFlag1(int keys)
	{
		return BitUtils.hasAnyFlag(keys, FLAG_READABLE);
	}

	public static boolean hasFlag16(int keys)
	{
		return BitUtils.hasAnyFlag(keys, FLAG_GRANT_ADMIN);
	}

	public static boolean hasFlag32(int keys)
	{
		return BitUtils.hasAnyFlag(keys, FLAG_OPT_EDITOR);
	}

	/**
	 * 是否可写
	 */
	public static boolean hasFlag8(int keys)
	{
		return BitUtils.hasAnyFlag(keys, FLAG_ALLOW_WRITE);
	}

	/**
	 * 是否可授予用户 managerfull or partial
	 */
	public static boolean hasFlag4(int keys)
	{
		return BitUtils.hasAnyFlag(keys, FLAG_COMMONWEAL);
	}

	/**
	 * 是否是组织成员
	 */
	public static boolean hasFlag2(int keys)
	{
		return BitUtils.hasAnyFlag(keys, FLAG_ORGANIZATION_AUTH);
	}

	/**
	 * Whether the role lifts the note-size warning: a space administrator (0x10) may keep notes
	 * over the size limit without the warning dialog.
	 */
	public static boolean isPrivileged(int roleFlags)
	{
		return hasFlag16(roleFlags);
	}

	/**
	 * Note state mask (notes.state_mask): the note's content had to be repaired (0x1, set when a
	 * draft is saved over broken content), so opening it shows the repair dialog.
	 */
	public static boolean requiresDialog(int state)
	{
		return BitUtils.hasAnyFlag(state, 0x1);
	}

	/** Note state mask: the note is larger than the account allows (0x4). */
	public static boolean requiresBanner(int state)
	{
		return BitUtils.hasAnyFlag(state, 0x4);
	}

	/** Note state mask: the note is over a limit of the account (0x10). */
	public static boolean requiresAccountPrompt(int state)
	{
		return BitUtils.hasAnyFlag(state, 0x10);
	}

	/** Note state mask: the note holds more resources than allowed (0x20). */
	public static boolean requiresStateNotice(int state)
	{
		return BitUtils.hasAnyFlag(state, 0x20);
	}

}
