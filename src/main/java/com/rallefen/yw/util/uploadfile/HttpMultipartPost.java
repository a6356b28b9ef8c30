/*
 * Uploads one file in the background as a multipart POST and reports progress and outcome to an
 * optional listener. The entity counts bytes as they are written, and that count is turned into a
 * percentage against the entity's full length. The task returns the response body for a 2xx
 * status; any other status or exception yields null. The result then picks success or exception on
 * the UI thread.
 */
package com.rallefen.yw.util.uploadfile;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

	private Context context;
	private String filePath;
	private UploadFileListener mUploadFileListener;
	/**
	 * Byte length of the whole multipart entity, read by the progress callback to compute
	 * percentages.
	 */
	private long totalSize;

	public HttpMultipartPost(Context context, String filePath) {
		this.context = context;
		this.filePath = filePath;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {
		String responseMsg = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost("http://upload.example/uploadServlet?dir=appImage");
		try {

			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// report progress as a percentage of the whole entity
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});

			multipartContent.addPart("data", new FileBody(new File(filePath)));

			// Must be set before execute, because the progress callback reads it while bytes are
			// sent.
			totalSize = multipartContent.getContentLength();

			httpPost.setEntity(multipartContent);

			HttpResponse response = httpClient.execute(httpPost, localContext);

			int statusCode = response.getStatusLine().getStatusCode();
			// A non-2xx status leaves the result null, so it is reported the same way as an
			// exception.
			if (statusCode >= 200 && statusCode < 300) {
				responseMsg = EntityUtils.toString(response.getEntity());
			}

		} catch (Exception e) {
			e.printStackTrace();
			responseMsg = null;
		}
		return responseMsg;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mUploadFileListener != null) {
			mUploadFileListener.onProcessUpate(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result covers both a thrown exception and a non-2xx status.
		if (result == null) {
			if (mUploadFileListener != null) {
				mUploadFileListener.onException();
			}
		} else {
			if (mUploadFileListener != null) {
				mUploadFileListener.onSuccess(result);
			}
		}
	}

	/**
	 * AsyncTask calls this instead of onPostExecute once the task is cancelled.
	 */
	@Override
	protected void onCancelled() {
		if (mUploadFileListener != null) {
			mUploadFileListener.onCancle();
		}
	}

	/**
	 * Set before execute to receive callbacks; with no listener every callback is skipped.
	 */
	public void setOnUploadFileListener(UploadFileListener uploadFileListener) {
		this.mUploadFileListener = uploadFileListener;
	}

	public interface UploadFileListener {

		void onProcessUpate(Integer value);

		void onSuccess(String resultStr);

		void onCancle();

		void onException();
	}

}
