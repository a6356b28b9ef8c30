/*
 * Declares a recorder contract: starting yields a media part, audio buffers and errors are passed
 * in, then recording stops.
 */
package com.rallefen.framework.camera;

import com.rallefen.framework.camera.model.MediaObject;

public interface IMediaRecorder {

	// 开始正式录制视频
	public MediaObject.MediaPart startRecord();
	
	// 录音数据回调
	public void receiveAudioData(byte[] buffer, int size);
	
	public void onAudioError(int what, String msg);
	
	public void stopRecord();
	

}
