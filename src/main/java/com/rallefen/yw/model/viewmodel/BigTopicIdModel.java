package com.rallefen.yw.model.viewmodel;

import java.io.Serializable;

/**
 * Id of the newest topic in the topic index (big_topic).
 */
public class BigTopicIdModel implements Serializable {
	/**
	 * Kept fixed so serialized copies stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String topic_id;

	public String getTopic_id() {
		return topic_id;
	}

}
