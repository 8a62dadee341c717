/*
 * Keeps app settings and Java-serialized objects in one private SharedPreferences store that is
 * shared by the whole process. init must receive the Application before the first getInstance
 * call, because the constructor opens the store through that static field. The instance is then
 * reused for every later call. Primitive values are written with apply, while strings are written
 * with commit. Objects are serialized to bytes and turned into text in one of two ways:
 * putPreferencesObj/getPreferencesObj use BinaryTextCodec, and putObject/getObject use Android
 * Base64. A key should be read back by the partner of the method that wrote it.
 */
package com.zalrilio.hotel.db;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrilio.hotel.utils.BinaryTextCodec;
import com.zalrilio.hotel.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

@SuppressWarnings("unused")
public class TaiUSP {

    /**
     * The single store behind every getter and setter, opened once in the constructor.
     */
    private SharedPreferences mPreferences;
    private static TaiUSP mInstance;
    private static Application application;

    /**
     * Lazily builds the one instance. The outer check skips the lock once the instance exists. The
     * inner check ensures that two threads racing past the outer check still create only one
     * instance.
     */
    public static TaiUSP getInstance() {
        if (null == mInstance) {
            synchronized (TaiUSP.class) {
                if (null == mInstance) {
                    mInstance = new TaiUSP();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run before the first getInstance. After the instance exists, calling this again changes
     * the field but not the store already opened.
     */
    public static void init(Application app) {
        application = app;
    }

    private TaiUSP() {
        // MODE_PRIVATE limits the file to this app. Every key of every type shares this one file,
        // so a key reused with a different type can break a typed getter.
        mPreferences = application.getSharedPreferences("TaiUPreferences", Context.MODE_PRIVATE);
    }

    /**
     * apply queues the disk write and returns at once. A read right after it still sees the new
     * value, because the in-memory map is updated first.
     */
    public void putPreferencesVal(String key, boolean value) {
        SharedPreferences.Editor preEdit = mPreferences.edit();
        preEdit.putBoolean(key, value);
        preEdit.apply();
    }

    public boolean getPreferencesVal(String key, boolean defRet) {
        return this.mPreferences.getBoolean(key, defRet);
    }

    public void putPreferencesVal(String key, int value) {
        SharedPreferences.Editor preEdit = mPreferences.edit();
        preEdit.putInt(key, value);
        preEdit.apply();
    }

    public int getPreferencesVal(String key, int defRet) {
        return this.mPreferences.getInt(key, defRet);
    }

    public void putPreferencesVal(String key, long value) {
        SharedPreferences.Editor preEdit = mPreferences.edit();
        preEdit.putLong(key, value);
        preEdit.apply();
    }

    public long getPreferencesVal(String key, long defRet) {
        return this.mPreferences.getLong(key, defRet);
    }

    public void putPreferencesVal(String key, float value) {
        SharedPreferences.Editor preEdit = mPreferences.edit();
        preEdit.putFloat(key, value);
        preEdit.apply();
    }

    public float getPreferencesVal(String key, float defRet) {
        return this.mPreferences.getFloat(key, defRet);
    }

    /**
     * Unlike the other setters, this uses commit, which writes to disk before returning.
     * putPreferencesObj also goes through here, so stored objects are written synchronously as
     * well.
     */
    public void putPreferencesVal(String key, String value) {
        SharedPreferences.Editor preEdit = mPreferences.edit();
        preEdit.putString(key, value);
        preEdit.commit();
    }

    public String getPreferencesVal(String key, String defRet) {
        return this.mPreferences.getString(key, defRet);
    }

    /**
     * A null object is ignored and leaves any earlier value under the key. If serialization throws
     * an IOException, for example a NotSerializableException, it is logged and nothing is stored.
     */
    public void putPreferencesObj(String key, Object object) {
        if (object == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream objOut = null;
        try {
            objOut = new ObjectOutputStream(out);
            objOut.writeObject(object);
            byte[] buf = BinaryTextCodec.encode(out.toByteArray());
            // Converts the encoded bytes to a String with the platform default charset before
            // storing.
            putPreferencesVal(key, new String(buf));

        } catch (IOException e) {
            LogUtils.error("putPreferencesObj", e);
        } finally {
            // Each stream is closed in its own try, so a failure closing the first one does not
            // skip the second.
            try {
                out.close();
            } catch (IOException e) {
                LogUtils.error("putPreferencesObj", e);
            }
            try {
                if (objOut != null) {
                    objOut.close();
                }
            } catch (IOException e) {
                LogUtils.error("putPreferencesObj", e);
            }
        }
    }

    /**
     * Returns null when the key is missing or holds an empty string, and also when the stream is
     * corrupt, unreadable, or names a class that cannot be loaded.
     */
    public Object getPreferencesObj(String key) {
        String objBase64 = getPreferencesVal(key, "");
        if (TextUtils.isEmpty(objBase64)) {
            return null;
        }
        // Decodes with BinaryTextCodec, the same codec putPreferencesObj encodes with.
        byte[] base64Bytes = BinaryTextCodec.decode(objBase64);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        Object obj = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            try {
                obj = ois.readObject();
            } catch (ClassNotFoundException e) {
                LogUtils.error("getPreferencesObj", e);
            }

            ois.close();
            bais.close();
        } catch (StreamCorruptedException e) {
            LogUtils.error("getPreferencesObj", e);
        } catch (IOException e) {
            LogUtils.error("getPreferencesObj", e);
        }
        return obj;
    }

    /**
     * Rejects an empty key as well as a null object. Apart from that it matches putPreferencesObj,
     * except that it uses Base64.DEFAULT, which adds line breaks, and it writes with apply.
     */
    public void putObject(String key, Object object) {
        if (TextUtils.isEmpty(key) || object == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream objOut = null;
        try {
            objOut = new ObjectOutputStream(out);
            objOut.writeObject(object);
            byte[] objBytes = out.toByteArray();
            String objBase64 = new String(Base64.encode(objBytes, Base64.DEFAULT));
            SharedPreferences.Editor preEdit = mPreferences.edit();
            preEdit.putString(key, objBase64);
            preEdit.apply();
        } catch (IOException e) {
            LogUtils.error("putObject", e);
        } finally {
            try {
                out.close();
                if (objOut != null) {
                    objOut.close();
                }
            } catch (IOException e) {
                LogUtils.error("putObject", e);
            }
        }
    }

    /**
     * T is inferred from the caller's target type, and the cast is unchecked because of erasure. A
     * stored object of the wrong class therefore fails with a ClassCastException at the caller's
     * assignment, not inside this method.
     */
    public <T> T getObject(String key) {
        String objBase64 = mPreferences.getString(key, null);
        if (TextUtils.isEmpty(objBase64)) {
            return null;
        }
        // Reverses the Base64.DEFAULT encoding from putObject. Android's Base64.decode throws
        // IllegalArgumentException on malformed input, and that exception is not among those
        // caught below.
        byte[] base64Bytes = Base64.decode(objBase64, Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        ObjectInputStream ois = null;
        T returnVal = null;
        try {
            ois = new ObjectInputStream(bais);
            @SuppressWarnings("unchecked")
            T obj = (T) ois.readObject();
            returnVal = obj;
        } catch (StreamCorruptedException e) {
            LogUtils.error("getObject", e);
        } catch (IOException e) {
            LogUtils.error("getObject", e);
        } catch (ClassNotFoundException e) {
            LogUtils.error("getObject", e);
        } finally {
            try {
                bais.close();
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                LogUtils.error("getObject", e);
            }
        }
        return returnVal;
    }

}
