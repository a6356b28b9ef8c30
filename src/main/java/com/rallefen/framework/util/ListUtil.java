/*
 * Makes deep copies of lists and other objects by writing them to an in-memory byte array with
 * Java serialization and reading them back, so the copy shares no mutable objects with the source.
 * Both methods catch IO and class-lookup failures, log a warning and return null. Every object
 * reachable from the argument must be Serializable, or writing fails with an IOException that is
 * caught the same way.
 */
package com.rallefen.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ListUtil {

    private static final String TAG = "ListUtil";

    /**
     * Deep copies a list by serializing and deserializing it.
     * 
     * @return the copied list, or null if copying fails
     */
    public static List deepCopy(List resourceList) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream objOut = null;
        ByteArrayInputStream byteInput = null;
        ObjectInputStream objIn = null;
        try {
            objOut = new ObjectOutputStream(byteOut);
            objOut.writeObject(resourceList);
            byteInput = new ByteArrayInputStream(byteOut.toByteArray());
            objIn = new ObjectInputStream(byteInput);
            // The result has whatever list class was serialized. A null argument is written and
            // read back as null.
            return (List) objIn.readObject();
        } catch (IOException e) {
            EvtLog.w(TAG, "deepCopy error:" + e);
        } catch (ClassNotFoundException e) {
            EvtLog.w(TAG, "deepCopy error:" + e);
        } finally {
            // A close failure is caught here and only logged, so it never replaces the copy
            // already returned from the try block.
            try {
                if (objIn != null) {
                    objIn.close();
                }
                if (byteInput != null) {
                    byteInput.close();
                }
                if (objOut != null) {
                    objOut.close();
                }

            } catch (IOException e) {
                EvtLog.w(TAG, "close error:" + e);
            }
        }
        return null;
    }

    /**
     * Deep copies an object by serializing and deserializing it.
     * 
     * @return the copied object, or null if copying fails
     */
    public static Object depthClone(Object obj) {
        // Stays null when either step throws, so callers cannot tell a failure from copying a null
        // argument.
        Object cloneObj = null;

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(out);
            oo.writeObject(obj);

            ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(in);
            cloneObj = oi.readObject();
        } catch (IOException e) {
            EvtLog.w(TAG, "depthClone error:" + e);
        } catch (ClassNotFoundException e) {
            EvtLog.w(TAG, "depthClone error:" + e);
        }
        return cloneObj;
    }
}
