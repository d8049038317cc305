/*
 * Loads the bundled asset nick_name.xml into two static maps. Both maps are keyed by the
 * lowercased key text; one maps to the name text and the other to the package text. getInstance
 * creates the single instance and parses the file again whenever the name map is null or empty, so
 * a failed or empty load is retried on the next call. The lookups lock the same class object that
 * the static synchronized getInstance uses, so they never read a map while it is being filled.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NickName {

    public static final String TAG = "NickName";

    private static Map<String, String> mNickName = null;
    /**
     * Unlike mNickName, this map is never replaced, so a reload adds or overwrites entries rather
     * than starting empty.
     */
    private static Map<String, String> mPackageName = new HashMap<String, String>();
    private static NickName mInstance = null;

    public static synchronized NickName getInstance() {
        if (null == mInstance) {
            mInstance = new NickName();
        }

        if (null == mNickName || mNickName.isEmpty()) {
            mNickName = new HashMap<String, String>();
            initNickNameMap();
        }

        return mInstance;
    }

    /**
     * An XML or I/O error is only logged, and any entries stored before the failure are kept.
     */
    private static void initNickNameMap() {
        XmlPullParser xmlpullparser;
        String apkName = null;
        String name = null;
        String pkName = null;
        InputStream inputStream = null;
        try {
            xmlpullparser = XmlPullParserFactory.newInstance().newPullParser();
            Context context = FileMgrAppImpl.getApplication();
            AssetManager am = context.getResources().getAssets();
            inputStream = am.open("nick_name.xml");
            xmlpullparser.setInput(inputStream, "UTF-8");

            int eventcode = xmlpullparser.getEventType();

            while (eventcode != XmlPullParser.END_DOCUMENT) {
                String curTag = xmlpullparser.getName();
                switch (eventcode) {
                    case XmlPullParser.START_TAG:
                        // getName is non-null only on tag events, and this switch runs only for
                        // START_TAG.
                        switch (curTag) {
                            case "nickName":
                                // A new entry clears the previous entry's values, so nothing
                                // carries over between entries.
                                name = null;
                                apkName = null;
                                pkName = null;
                                break;
                            case "key":
                                // nextText leaves the parser on this element's END_TAG, and the
                                // next() at the end of the loop steps past it, so these closing
                                // tags never reach the END_TAG branch.
                                apkName = xmlpullparser.nextText().toLowerCase();
                                break;
                            case "name":
                                name = xmlpullparser.nextText();
                                break;
                            case "package":
                                pkName = xmlpullparser.nextText();
                                break;
                            default:
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // In practice this runs at each closing nickName and again at the closing
                        // root, which stores the last entry a second time. The two maps are filled
                        // independently: an entry with a key and name but no package goes only
                        // into mNickName.
                        if (apkName != null && name != null) {
                            mNickName.put(apkName, name);
                        }

                        if (apkName != null && pkName != null) {
                            mPackageName.put(apkName, pkName);
                        }
                        break;
                    default:
                        break;
                }
                eventcode = xmlpullparser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "initNickNameMap() XmlPullParserException e=" + e);
        } catch (IOException e) {
            Log.e(TAG, "initNickNameMap() IOException e=" + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "initNickNameMap() close IOException e=" + e);
                }
            }
        }
    }


    public String getPackageName(String value) {
        synchronized (NickName.class) {
            String result = null;
            // Same rule as getNickName: only lowercase keys match, and null input returns null.
            if (value != null) {
                result = mPackageName.get(value);
            }
            return result;
        }
    }

    public String getNickName(String value) {
        synchronized (NickName.class) {
            String result = null;
            // The lookup is case-sensitive against keys that were lowercased on load, so "Camera"
            // misses where "camera" hits.
            if (value != null) {
                result = mNickName.get(value);
            }
            return result;
        }
    }
}
