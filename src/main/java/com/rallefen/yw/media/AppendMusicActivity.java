/*
 * Lists background music tracks from the "VideoMusic" assets folder after a leading "不使用" (none)
 * entry, plays the selected track on a loop as a preview, and returns the choice to the caller.
 * getMusicList assigns ids by position: "0" for none and i+1 for the i-th asset, so a "musicId"
 * extra passed in preselects the matching item and starts it playing. Selecting an item releases
 * the previous player before starting another. The right title button returns musicPath and
 * musicId with result code 998. The player is released in onStop.
 */
package com.rallefen.yw.media;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.SimpleSelectBaseModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.adapter.SimpleSelectAdapter;
import com.rallefen.yw.util.MusicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择背景音乐的列表Activity
 */
public class AppendMusicActivity extends ActivityBase implements
        View.OnClickListener
{
    /**
     * 加载数据列表失败
     */
    public static final int LOAD_DATA_LIST_FAILE = -100;
    
    /**
     * 加载数据列表成功
     */
    public static final int LOAD_DATA_LIST_SUCCESS = 100;

    private static final String TAG = "SimpleListActivity";

    private SimpleSelectAdapter<MusicModel> mSimpleSelectAdapter;

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case LOAD_DATA_LIST_FAILE:
                    break;
                case LOAD_DATA_LIST_SUCCESS:
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * One player serves both the initial preselection and later taps; each new playback releases
     * the old one first, so only one track sounds at a time.
     */
    private MediaPlayer mAudioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_music_select);
        bindViews();
    }
    
    private void bindViews() {
    	// getMusicList runs here during onCreate, so a preselected track can start playing before
    	// the list is shown.
    	mSimpleSelectAdapter = new SimpleSelectAdapter<MusicModel>(this, getMusicList(), R.layout.media_music_select_item, true);
    	ListView listView = (ListView) findViewById(R.id.lv_music_select);
    	listView.setAdapter(mSimpleSelectAdapter);
    	mSimpleSelectAdapter.setOnItemSelectedListener(new SimpleSelectAdapter.OnItemSelectedListener<MusicModel>() {

			@Override
			public void onItemSelected(MusicModel t, boolean isSelect) {
				if (mAudioPlayer!=null) { mAudioPlayer.release(); }
				// The "0" entry only releases the current player and starts nothing, which leaves
				// silence.
				if (!t.getItemId().equals("0")) {
					mAudioPlayer = MusicUtil.createMediaplayerFromAssets(AppendMusicActivity.this, t.getFullPath());
					mAudioPlayer.seekTo(0);  
					mAudioPlayer.setLooping(true);
					mAudioPlayer.start();	
				}
			}
    		
		});
    	findViewById(R.id.title_right).setOnClickListener(this);
    	findViewById(R.id.title_left).setOnClickListener(this);
	}
    
    /**
     * 获取音乐列表方法
     */
    public List<MusicModel> getMusicList() {
    	String choiceMusicIdString = getIntent().getStringExtra("musicId");
    	// A missing or empty extra maps to 0, the none entry; a non-numeric value makes parseInt
    	// throw NumberFormatException.
    	int choiceMusicId = StringUtil.isNullOrEmpty(choiceMusicIdString) ? 0 : Integer.parseInt(choiceMusicIdString);
    	List<MusicModel> musicList = new ArrayList<MusicModel>();
		try {
			musicList.add(new MusicModel("0", "不使用", (choiceMusicId == 0 ? true : false)));
			// Ids follow the order AssetManager.list returns, so a saved musicId names the same
			// track only while that order is unchanged.
			String[] files = getResources().getAssets().list("VideoMusic");
			for (int i = 0; i < files.length; i++) {
				boolean isChoice = choiceMusicId == i+1 ? true : false;
				// The name is shown without ".mp3" and getFullPath adds it back; for example,
				// "rain.mp3" becomes "rain", then "VideoMusic/rain.mp3".
				String fileName = files[i].replace(".mp3", "");
				MusicModel musicModel = new MusicModel(i+1+"", fileName, isChoice);
				if (isChoice) {
					if (mAudioPlayer!=null) { mAudioPlayer.release(); }
					mAudioPlayer = MusicUtil.createMediaplayerFromAssets(AppendMusicActivity.this, musicModel.getFullPath());
					mAudioPlayer.seekTo(0);  
					mAudioPlayer.setLooping(true);
					mAudioPlayer.start();	
					
				}
				musicList.add(musicModel);
			}
		}catch (IOException e) {
			EvtLog.e(TAG, e.getLocalizedMessage()+"");
		}
		return musicList;
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	if (mAudioPlayer!=null) { mAudioPlayer.release(); }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.title_right:
				// Reuses the launching intent, so its existing extras go back with the result,
				// retargeted at MediaImagePreviewActivity.
				Intent intent = getIntent();
				if (intent == null) {
					intent = new Intent(this, MediaImagePreviewActivity.class);
				}else {
					intent.setClass(this, MediaImagePreviewActivity.class);
				}
				// For the none entry, musicPath is "" and musicId is "0".
				intent.putExtra("musicPath",mSimpleSelectAdapter.getSingleSelectedItem().getFullPath());
				intent.putExtra("musicId",mSimpleSelectAdapter.getSingleSelectedItem().getItemId());
				setResult(998, intent);
				finish();
				break;
			default:
				break;
		}
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
    
    public class MusicModel extends SimpleSelectBaseModel {
    	 
		private static final long serialVersionUID = 8770732360102985198L;
		private String mId;
    	private String mName;
    	private boolean mSelected;
    	public MusicModel(String id, String name, boolean selected) {
			mId = id;
			mName = name;
			mSelected = selected;
		}
		public String getItemId() {
			return mId;
		}
		public String getItemName() {
			return mName;
		}
		public boolean getItemSelected() {
			return mSelected;
		}
		public void setItemSelected(boolean isSelected) {
			this.mSelected = isSelected;
		}
		
		public String getFullPath() {
			return mId.equals("0") ? "" : "VideoMusic/" + mName + ".mp3";
		}
    }
}
