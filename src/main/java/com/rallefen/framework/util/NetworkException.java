/*
 * Checked exception that signals an unavailable network. The no-argument form uses a localized
 * message that is looked up once, when the class is initialised.
 */
package com.rallefen.framework.util;

import com.rallefen.framework.R;

public class NetworkException extends Exception {

    private static final long serialVersionUID = 4521612743569217432L;
    
    private static String MESSAGE = PackageUtil.getString(R.string.network_is_not_available);

    public NetworkException() {
        super(MESSAGE);
    }

    public NetworkException(String message) {
        super(message);
    }
}
