/*
 * Callback interface that receives a parse status flag and a frame index.
 */
package com.rallefen.framework.widget.gifview;

public interface GifAction
	{
			/**
			 * 解码过程中执行parseOk方法
			 */
			void parseOk(boolean parseStatus, int frameIndex);
	}
