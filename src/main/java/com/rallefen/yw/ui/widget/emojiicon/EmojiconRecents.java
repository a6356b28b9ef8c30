/*
 * Contract for recording an emoji as recently used.
 */
package com.rallefen.yw.ui.widget.emojiicon;

import android.content.Context;

import com.rallefen.yw.ui.widget.emojiicon.emoji.Emojicon;

public interface EmojiconRecents {
    void addRecentEmoji(Context context, Emojicon emojicon);
}
