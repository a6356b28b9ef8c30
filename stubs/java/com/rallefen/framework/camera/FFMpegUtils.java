/*
 * Stand-in for the VCamera SDK's FFmpeg bindings (native libraries that cannot load here). It does
 * no transcoding, cropping or audio mixing: importVideo copies the imported clip to its part file,
 * videoTranscoding writes the output by joining the part files (or copying the joined video).
 */
package com.rallefen.framework.camera;

import com.rallefen.framework.camera.model.MediaObject;
import com.rallefen.framework.camera.model.MediaObject.MediaPart;
import com.rallefen.framework.util.EvtLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FFMpegUtils {
	private static final String TAG = "FFMpegUtils";

	/**
	 * 导入视频：把来源文件（part.tempPath）截成分段文件（part.mediaPath）
	 */
	public static boolean importVideo(MediaPart part, int cropWidth, int cropHeight, int outputSize, int cropX,
			int cropY, boolean hasAudio) {
		// 截取的起止位置决定分段的时长
		if (part.endTime > part.startTime && part.endTime - part.startTime < part.duration) {
			part.duration = (int) (part.endTime - part.startTime);
		}
		List<String> inputs = new ArrayList<String>();
		inputs.add(part.tempPath);
		return concat(inputs, part.mediaPath);
	}

	/**
	 * 转码输出
	 * 
	 * @param fromParts 为真时由各分段合成，否则由已合成的视频输出
	 */
	public static boolean videoTranscoding(MediaObject mediaObject, String output, int width, boolean hasAudio,
			boolean fromParts) {
		List<String> inputs = new ArrayList<String>();
		if (fromParts) {
			for (MediaPart part : mediaObject.getMediaParts()) {
				inputs.add(part.mediaPath);
			}
		} else {
			String video = mediaObject.getOutputTempVideoPath();
			if (new File(video).getAbsolutePath().equals(new File(output).getAbsolutePath())) {
				return new File(output).exists();
			}
			inputs.add(video);
		}
		return concat(inputs, output);
	}

	/** 把输入文件依次写到输出文件 */
	static boolean concat(List<String> inputs, String output) {
		if (inputs.isEmpty()) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(output);
			byte[] buffer = new byte[8192];
			for (String input : inputs) {
				InputStream in = new FileInputStream(input);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
			}
			return true;
		} catch (IOException e) {
			EvtLog.e(TAG, "write " + output + " failed: " + e.getMessage());
			new File(output).delete();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
