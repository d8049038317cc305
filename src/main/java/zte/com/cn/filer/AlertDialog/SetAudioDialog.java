/*
 * Offers a chooser that sets one audio file as the phone ringtone, the second SIM's ringtone or
 * the notification sound. The constructor reads the device flags and shows the dialog at once.
 * Tapping an entry maps its position to a ringtone type in setAudio, which calls setRingtone(int).
 * That method finds the file's MediaStore row by path, stores the matching content URI as the
 * default for the type and shows a toast. showFailMessage reports a missed lookup or a thrown
 * exception, and setRingtone(int, int) writes the Settings.System keys directly instead.
 */
package zte.com.cn.filer.AlertDialog;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talletia.mifavor.widget.AlertDialog;

import zte.com.cn.filer.DataService;
import zte.com.cn.filer.R;
import zte.com.cn.filer.utils.DifferenceInterface;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.gallary.Utils;

public class SetAudioDialog {
    public static final String TAG = "SetAudioDialog";
    /**
     * Type value for the second SIM's ringtone; setRingtone(int, int) maps it to a per-slot
     * settings key rather than to a RingtoneManager type.
     */
    private static final int SIM_RINGTONE_TYPE_RINGTONE_SECOND = 16;
    private Context mContext;
    private boolean mIsDoubleCardProject = false;
    private boolean mIsVoiceCapable;
    private String mAudioPath;

    public SetAudioDialog(Context aActivity, String aFilePath) {
        mContext = aActivity;
        mAudioPath = aFilePath;
        // These two flags decide which item array is shown and also how setAudio reads a tapped
        // position, so both must stay in step.
        mIsDoubleCardProject = FileUtils.isDoubleCardProjectEx();
        mIsVoiceCapable = FileUtils.isVoiceCapable();
        showSetAudioDialog();
    }

    private void showSetAudioDialog() {
        // Three item layouts: devices without voice get the tablet list, and voice devices get the
        // double-card list or the default list.
        int id = R.array.set_audio_as;
        if (!mIsVoiceCapable) {
            id = R.array.set_audio_as_tablet;
        } else {
            if (mIsDoubleCardProject) {
                id = R.array.set_audio_as_double_card;
            }
        }

        new AlertDialog.Builder(mContext).setTitle(
                mContext.getString(R.string.set_as)).setItems(
                mContext.getResources().getStringArray(id),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position in the array chosen in showSetAudioDialog.
                        setAudio(which);
                        dialog.dismiss();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Only Back is consumed: it dismisses the dialog. Other keys reach the list.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dialog.dismiss();
                        return true;
                }
                return false;
            }
        }).create().show();
    }

    /**
     * On double-card voice devices 0 is ringtone, 1 is the second SIM (16) and anything else is
     * notification. On single-card voice devices 0 is ringtone and the rest notification, and on
     * devices without voice every item is notification. Any exception from setRingtone shows the
     * failure toast for that type.
     */
    private void setAudio(int item) {
        int type;
        if (mIsVoiceCapable) {
            if (mIsDoubleCardProject) {
                if (item == 0) {
                    type = RingtoneManager.TYPE_RINGTONE;
                } else if (item == 1) {
                    type = SIM_RINGTONE_TYPE_RINGTONE_SECOND;
                } else {
                    type = RingtoneManager.TYPE_NOTIFICATION;
                }
            } else {
                if (item == 0) {
                    type = RingtoneManager.TYPE_RINGTONE;
                } else {
                    type = RingtoneManager.TYPE_NOTIFICATION;
                }
            }
        } else {
            type = RingtoneManager.TYPE_NOTIFICATION;
        }
        try {
            setRingtone(type);
        } catch (Exception e) {
            showFailMessage(type);
            e.printStackTrace();
        }

    }

    /**
     * Walks the music cursor until the path computed for a row equals mAudioPath and takes that
     * row's _ID; with no match dataId stays -1 and the failure toast is shown. On a match the loop
     * breaks, so the cursor stays on that row and column 2, read for the toast, belongs to the
     * chosen file.
     */
    public void setRingtone(int type) {
        long dataId = -1;
        Cursor cursor = DataService.getCursor(mContext.getApplicationContext(),
                DataService.ViewType.VIEW_MUSIC);
        if (cursor != null) {
            try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String path = Utils.getPathByMediaCursor(cursor);
                    if (path.equals(mAudioPath)) {
                        dataId = cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        break;
                    }
                } while (cursor.moveToNext());
            }
            Log.d(TAG, "setRingtoneDoubleCard() data id =" + String.valueOf(dataId));
            if (dataId < 0) {
                showFailMessage(type);
            } else {
                // For example, _ID 42 gives the external audio URI ending in /42, which becomes
                // the default sound for the given type.
                Uri uri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, dataId);
                RingtoneManager.setActualDefaultRingtoneUri(mContext, type, uri);
                DifferenceInterface.updateRingtone(type, uri);
                String message;
                // Toast wording: notification first, then SIM1 for TYPE_RINGTONE or SIM2 for type
                // 16 on double-card devices, otherwise the plain ringtone text.
                if (type == RingtoneManager.TYPE_NOTIFICATION) {
                    message = mContext.getString(R.string.notification_ringtone_set,
                            cursor.getString(2));
                } else if (mIsDoubleCardProject) {
                    if (type == RingtoneManager.TYPE_RINGTONE) {
                        message = mContext.getString(R.string.sim1_phone_ringtone_set,
                                cursor.getString(2));
                    } else {
                        message = mContext.getString(R.string.sim2_phone_ringtone_set,
                                cursor.getString(2));
                    }
                } else {
                    message = mContext.getString(R.string.ringtone_set,
                            cursor.getString(2));
                }
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
            } finally {
                // The finally closes the cursor even when a row read or the ringtone update
                // throws; the exception still reaches setAudio.
                cursor.close();
            }
        } else {
            showFailMessage(type);
        }
    }

    /**
     * Uses the same path lookup as setRingtone(int), but puts the URI string straight into
     * Settings.System instead of going through RingtoneManager.
     */
    public void setRingtone(int type, int slotId) {
        long dataId = -1;
        Cursor cursor = DataService.getCursor(mContext.getApplicationContext(),
                DataService.ViewType.VIEW_MUSIC);
        ContentResolver resolver = mContext.getContentResolver();
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String path = Utils.getPathByMediaCursor(cursor);
                    if (path.equals(mAudioPath)) {
                        dataId = cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        break;
                    }
                } while (cursor.moveToNext());
            }
            Log.d(TAG, "setRingtoneDoubleCard() data id =" + String.valueOf(dataId));
            if (dataId < 0) {
                showFailMessage(type);
            } else {
                String message;
                String setting;
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, dataId);
                if (type == RingtoneManager.TYPE_RINGTONE) {
                    message = mContext.getString(R.string.sim1_phone_ringtone_set,
                            cursor.getString(2));
                    setting = Settings.System.RINGTONE;
                } else if (type == SIM_RINGTONE_TYPE_RINGTONE_SECOND) {
                    message = mContext.getString(R.string.sim2_phone_ringtone_set,
                            cursor.getString(2));
                    // slotId is zero-based, so slot 1 writes the key "ringtone_2".
                    setting = Settings.System.RINGTONE + "_" + (slotId + 1);
                } else {
                    message = mContext.getString(R.string.notification_ringtone_set,
                            cursor.getString(2));
                    setting = Settings.System.NOTIFICATION_SOUND;
                }

                Settings.System.putString(resolver, setting, uri != null ? uri.toString() : null);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        } else {
            showFailMessage(type);
        }
    }

    /**
     * Only TYPE_NOTIFICATION gets the notification wording; the ringtone and second-SIM types
     * share the ringtone failure text, and both show the raw file path.
     */
    private void showFailMessage(int type) {
        String message;
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            message = mContext.getString(R.string.notification_ringtone_set_failure, mAudioPath);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        } else {
            message = mContext.getString(R.string.ringtone_set_failure, mAudioPath);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
