/*
 * Callbacks through which WeiboDialog reports success, failures, load errors or cancellation.
 */
package com.rallefen.framework.weibo;

import android.os.Bundle;

public interface WeiboDialogListener {

	public void onComplete(Bundle values);

	public void onWeiboException(WeiboException e);

	public void onError(DialogError e);

	public void onCancel();

}
