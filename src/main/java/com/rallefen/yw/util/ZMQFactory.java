/*
 * Keeps a shared Commons Pool of ZMQUtil objects; borrowing is guarded by the class lock, and
 * ZMQUtil hands itself back through returnObject.
 */
package com.rallefen.yw.util;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class ZMQFactory {

    private static final String TAG = "ZMQFactory";

    /**
     * Uses default pool settings; makeObject only constructs, so a new instance has no socket
     * until its first send or receive connects it.
     */
    private static GenericObjectPool<ZMQUtil> poolGeneric =
            new GenericObjectPool<ZMQUtil>(new BasePoolableObjectFactory<ZMQUtil>() {
                public ZMQUtil makeObject() throws Exception {
                    return new ZMQUtil();
                }
            });

    private synchronized static ZMQUtil createZMQUtil() {
        ZMQUtil zmqUtil = null;
        try {
            zmqUtil = poolGeneric.borrowObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zmqUtil;
    }

    public static void returnObject(ZMQUtil obj) {
        try {
            poolGeneric.returnObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
