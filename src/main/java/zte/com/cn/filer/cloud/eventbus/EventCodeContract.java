/*
 * Defines the integer codes carried in Message.what on the event bus. Bus-control codes are small
 * values in module 0, while cloud codes are offsets from a module base of EVENT_CODE_BASE times 7,
 * so each module has its own band of codes. A static table, filled once when the class loads, maps
 * most cloud codes to their constant names, and getEventName reads it, returning null for any code
 * not in the table.
 */
package zte.com.cn.filer.cloud.eventbus;

import java.util.HashMap;
import java.util.Map;

public class EventCodeContract {
	/**
	 * 0x2710 is 10000 in decimal; a module's codes start at a multiple of it.
	 */
	public final static int EVENT_CODE_BASE = 0x2710;

	/**
	 * Module 0 covers the bus's own control codes, 1 and 2, which lie below EVENT_CODE_BASE.
	 */
	public final static int MODULE_EVENT_BUS = 0;
	/**
	 * The cloud band starts at 10000 × 7 = 70000, so the cloud codes below run from 70001 to
	 * 70043.
	 */
	public final static int MOUDLE_CLOUD = EVENT_CODE_BASE * 7;

	/**
	 * EventBusMgr handles this code itself instead of broadcasting it, and msg.obj must hold the
	 * ISubscriber to add.
	 */
	public final static int EVENT_BUS_ADD_SUBSCRIBER = 1;
	/**
	 * EventBusMgr unregisters msg.obj and then posts this code to that subscriber; a
	 * BaseSubscriber quits its thread when obj is itself.
	 */
	public final static int EVENT_BUS_REMOVE_SUBSCRIBER = 2;

	/**
	 * The upload group uses offsets 1 to 4 (request, progress, failure, completion); for example,
	 * UPLOAD_FILE_COMPLETED = 70000 + 4 = 70004.
	 */
	public final static int MOUDLE_CLOUD_UPLOAD_FILE = MOUDLE_CLOUD + 1;
	public final static int MOUDLE_CLOUD_UPLOADING_FILE = MOUDLE_CLOUD + 2;
	public final static int MOUDLE_CLOUD_UPLOAD_FILE_FAILED = MOUDLE_CLOUD + 3;
	public final static int MOUDLE_CLOUD_UPLOAD_FILE_COMPLETED = MOUDLE_CLOUD + 4;

	/**
	 * New folder uses offsets 5 to 7: the request, then failure, then completion.
	 */
	public final static int MOUDLE_CLOUD_MAKE_NEW_FOLDER = MOUDLE_CLOUD + 5;
	public final static int MOUDLE_CLOUD_MAKE_NEW_FOLDER_FAILED = MOUDLE_CLOUD + 6;
	public final static int MOUDLE_CLOUD_MAKE_NEW_FOLDER_COMPLETED = MOUDLE_CLOUD + 7;

	/**
	 * Offset 8 is a single code with no result codes.
	 */
	public final static int MOUDLE_CLOUD_SWITCH_TRANSFER_PAGE = MOUDLE_CLOUD + 8;

	/**
	 * Offsets 9 to 11; the failure code, 70010, has no entry in the name table.
	 */
	public final static int MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST = MOUDLE_CLOUD + 9;
	public final static int MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST_FAILED = MOUDLE_CLOUD + 10;
	public final static int MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST_COMPLETED = MOUDLE_CLOUD + 11;

	/**
	 * The download group spans offsets 12 to 16, with three different failure codes before
	 * completion; neither the request code 70012 nor the count-limit code 70014 is in the name
	 * table.
	 */
	public final static int MOUDLE_CLOUD_DOWNLOAD_FILES = MOUDLE_CLOUD + 12;
	public final static int MOUDLE_CLOUD_DOWNLOAD_FILES_FAILED_CAN_NOT_DOWNLOAD_DIR = MOUDLE_CLOUD + 13;
	public final static int MOUDLE_CLOUD_DOWNLOAD_FILES_FAILED_DOWNLOAD_NUM_LIMIT = MOUDLE_CLOUD + 14;
	public final static int MOUDLE_CLOUD_DOWNLOAD_FILES_FAILED = MOUDLE_CLOUD + 15;
	public final static int MOUDLE_CLOUD_DOWNLOAD_FILES_COMPLETED = MOUDLE_CLOUD + 16;

	/**
	 * The move group uses offsets 17 to 19, and here completion comes before failure, so compare
	 * codes by name rather than by their relative order.
	 */
	public final static int MOUDLE_CLOUD_MOVE_FILE = MOUDLE_CLOUD + 17;
	public final static int MOUDLE_CLOUD_MOVE_FILE_COMPLETED = MOUDLE_CLOUD + 18;
	public final static int MOUDLE_CLOUD_MOVE_FILE_FAILED = MOUDLE_CLOUD + 19;

	/**
	 * The delete group uses offsets 20 to 22, in the same completed-then-failed order as move.
	 */
	public final static int MOUDLE_CLOUD_DELETE_FILE = MOUDLE_CLOUD + 20;
	public final static int MOUDLE_CLOUD_DELETE_FILE_COMPLETED = MOUDLE_CLOUD + 21;
	public final static int MOUDLE_CLOUD_DELETE_FILE_FAILED = MOUDLE_CLOUD + 22;

	/**
	 * The rename group uses offsets 23 to 26, with a separate failure for an existing file name
	 * ahead of the generic failure.
	 */
	public final static int MOUDLE_CLOUD_RENAME_FILE = MOUDLE_CLOUD + 23;
	public final static int MOUDLE_CLOUD_RENAME_FILE_FAILED_FILE_EXISTS = MOUDLE_CLOUD + 24;
	public final static int MOUDLE_CLOUD_RENAME_FILE_FAILED = MOUDLE_CLOUD + 25;
	public final static int MOUDLE_CLOUD_RENAME_FILE_COMPLETED = MOUDLE_CLOUD + 26;

	/**
	 * Thumbnail load and its completion take offsets 27 and 28.
	 */
	public final static int MOUDLE_CLOUD_LOAD_THUMBNAI = MOUDLE_CLOUD + 27;
	public final static int MOUDLE_CLOUD_LOAD_THUMBNAI_COMPLETE = MOUDLE_CLOUD + 28;

	/**
	 * Offset 29 is a download-progress code placed after the thumbnail pair; offsets 30 and 31
	 * form a local-file pair with no entries in the name table.
	 */
	public final static int MOUDLE_CLOUD_DOWNLOADING_FILES = MOUDLE_CLOUD + 29;
	public final static int MOUDLE_CLOUD_SHOW_LOCAL_FILES = MOUDLE_CLOUD + 30;
	public final static int MOUDLE_CLOUD_SHOW_LOCAL_FILES_COMPLETED = MOUDLE_CLOUD + 31;

	/**
	 * The trash, restore, clear-bin and query-bin groups each take three consecutive offsets in
	 * the order request, completed, failed, covering 32 to 43.
	 */
	public final static int MOUDLE_CLOUD_TRASH_FILES = MOUDLE_CLOUD + 32;
	public final static int MOUDLE_CLOUD_TRASH_FILES_COMPLETED = MOUDLE_CLOUD + 33;
	public final static int MOUDLE_CLOUD_TRASH_FILES_FAILED = MOUDLE_CLOUD + 34;

	public final static int MOUDLE_CLOUD_RESTORE_FILES = MOUDLE_CLOUD + 35;
	public final static int MOUDLE_CLOUD_RESTORE_FILES_COMPLETED = MOUDLE_CLOUD + 36;
	public final static int MOUDLE_CLOUD_RESTORE_FILES_FAILED = MOUDLE_CLOUD + 37;

	public final static int MOUDLE_CLOUD_CLEAR_CLOUD_BIN = MOUDLE_CLOUD + 38;
	public final static int MOUDLE_CLOUD_CLEAR_CLOUD_BIN_COMPLETED = MOUDLE_CLOUD + 39;
	public final static int MOUDLE_CLOUD_CLEAR_CLOUD_BIN_FAILED = MOUDLE_CLOUD + 40;

	public final static int MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES = MOUDLE_CLOUD + 41;
	public final static int MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_COMPLETED = MOUDLE_CLOUD + 42;
	public final static int MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_FAILED = MOUDLE_CLOUD + 43;

	/**
	 * This value is negative, so it never equals any event code above, all of which are
	 * non-negative.
	 */
	public final static int ERROR_CODE_SPACE_NOT_ENOUGH = -2011;

	/**
	 * Filled once by the static block below, and nothing in this class writes to it after that.
	 */
	private static Map<Integer, String> s_event_map = new HashMap<Integer, String>();

	static {
		// The order of registration does not affect lookups, because each name is keyed by its
		// code.
		addEventCodeName(MOUDLE_CLOUD_DOWNLOADING_FILES,
				"MOUDLE_CLOUD_DOWNLOADING_FILES");
		addEventCodeName(MOUDLE_CLOUD_LOAD_THUMBNAI,
				"MOUDLE_CLOUD_LOAD_THUMBNAI");

		addEventCodeName(MOUDLE_CLOUD_LOAD_THUMBNAI_COMPLETE,
				"MOUDLE_CLOUD_LOAD_THUMBNAI_COMPLETE");
		addEventCodeName(MOUDLE_CLOUD_RENAME_FILE_COMPLETED,
				"MOUDLE_CLOUD_RENAME_FILE_COMPLETED");
		addEventCodeName(MOUDLE_CLOUD_RENAME_FILE_FAILED,
				"MOUDLE_CLOUD_RENAME_FILE_FAILED");

		addEventCodeName(MOUDLE_CLOUD_RENAME_FILE_FAILED_FILE_EXISTS,
				"MOUDLE_CLOUD_RENAME_FILE_FAILED_FILE_EXISTS");
		addEventCodeName(MOUDLE_CLOUD_RENAME_FILE, "MOUDLE_CLOUD_RENAME_FILE");
		addEventCodeName(MOUDLE_CLOUD_DELETE_FILE_FAILED,
				"MOUDLE_CLOUD_DELETE_FILE_FAILED");
		addEventCodeName(MOUDLE_CLOUD_DELETE_FILE_COMPLETED,
				"MOUDLE_CLOUD_DELETE_FILE_COMPLETED");
		addEventCodeName(MOUDLE_CLOUD_DELETE_FILE, "MOUDLE_CLOUD_DELETE_FILE");
		addEventCodeName(MOUDLE_CLOUD_MOVE_FILE_FAILED,
				"MOUDLE_CLOUD_MOVE_FILE_FAILED");
		addEventCodeName(MOUDLE_CLOUD_MOVE_FILE_COMPLETED,
				"MOUDLE_CLOUD_MOVE_FILE_COMPLETED");
		addEventCodeName(MOUDLE_CLOUD_MOVE_FILE, "MOUDLE_CLOUD_MOVE_FILE");
		addEventCodeName(MOUDLE_CLOUD_DOWNLOAD_FILES_COMPLETED,
				"MOUDLE_CLOUD_DOWNLOAD_FILES_COMPLETED");
		addEventCodeName(MOUDLE_CLOUD_DOWNLOAD_FILES_FAILED,
				"MOUDLE_CLOUD_DOWNLOAD_FILES_FAILED");
		addEventCodeName(
				MOUDLE_CLOUD_DOWNLOAD_FILES_FAILED_CAN_NOT_DOWNLOAD_DIR,
				"MOUDLE_CLOUD_DOWNLOAD_FILES_FAILED_CAN_NOT_DOWNLOAD_DIR");
		addEventCodeName(MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST_COMPLETED,
				"MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST_COMPLETED");
		addEventCodeName(MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST,
				"MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST");

		addEventCodeName(MOUDLE_CLOUD_SWITCH_TRANSFER_PAGE,
				"MOUDLE_CLOUD_SWITCH_TRANSFER_PAGE");
		addEventCodeName(MOUDLE_CLOUD_MAKE_NEW_FOLDER_FAILED,
				"MOUDLE_CLOUD_MAKE_NEW_FOLDER_FAILED");
		addEventCodeName(MOUDLE_CLOUD_MAKE_NEW_FOLDER_COMPLETED,
				"MOUDLE_CLOUD_MAKE_NEW_FOLDER_COMPLETED");
		addEventCodeName(MOUDLE_CLOUD_MAKE_NEW_FOLDER,
				"MOUDLE_CLOUD_MAKE_NEW_FOLDER");

		addEventCodeName(MOUDLE_CLOUD_UPLOAD_FILE_FAILED,
				"MOUDLE_CLOUD_UPLOAD_FILE_FAILED");
		addEventCodeName(MOUDLE_CLOUD_UPLOAD_FILE_COMPLETED,
				"MOUDLE_CLOUD_UPLOAD_FILE_COMPLETED");
		addEventCodeName(MOUDLE_CLOUD_UPLOADING_FILE,
				"MOUDLE_CLOUD_UPLOADING_FILE");
		addEventCodeName(MOUDLE_CLOUD_UPLOAD_FILE, "MOUDLE_CLOUD_UPLOAD_FILE");

		addEventCodeName(MOUDLE_CLOUD_TRASH_FILES, "MOUDLE_CLOUD_TRASH_FILES");
		addEventCodeName(MOUDLE_CLOUD_TRASH_FILES_COMPLETED,
				"MOUDLE_CLOUD_TRASH_FILES_COMPLETED");
		addEventCodeName(MOUDLE_CLOUD_TRASH_FILES_FAILED,
				"MOUDLE_CLOUD_TRASH_FILES_FAILED");
		addEventCodeName(MOUDLE_CLOUD_RESTORE_FILES,
				"MOUDLE_CLOUD_RESTORE_FILES");
		addEventCodeName(MOUDLE_CLOUD_RESTORE_FILES_COMPLETED,
				"MOUDLE_CLOUD_RESTORE_FILES_COMPLETED");
		addEventCodeName(MOUDLE_CLOUD_RESTORE_FILES_FAILED,
				"MOUDLE_CLOUD_RESTORE_FILES_FAILED");
		addEventCodeName(MOUDLE_CLOUD_CLEAR_CLOUD_BIN,
				"MOUDLE_CLOUD_CLEAR_CLOUD_BIN");
		addEventCodeName(MOUDLE_CLOUD_CLEAR_CLOUD_BIN_COMPLETED,
				"MOUDLE_CLOUD_CLEAR_CLOUD_BIN_COMPLETED");
		addEventCodeName(MOUDLE_CLOUD_CLEAR_CLOUD_BIN_FAILED,
				"MOUDLE_CLOUD_CLEAR_CLOUD_BIN_FAILED");

		addEventCodeName(MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES,
				"MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES");
		addEventCodeName(MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_COMPLETED,
				"MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_COMPLETED");
		addEventCodeName(MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_FAILED,
				"MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_FAILED");

	}

	/**
	 * put replaces any earlier name for the same code, so the last registration for a code wins.
	 */
	private static void addEventCodeName(int what, String name) {
		s_event_map.put(what, name);
	}

	/**
	 * what is autoboxed to an Integer key; codes with no entry return null, for example the bus
	 * codes 1 and 2, or 70010.
	 */
	public static String getEventName(int what) {
		return s_event_map.get(what);
	}
}
