/*
 * A test screen for TextureViewPlayer. On creation it inflates its layout, adds that layout as
 * content, and finds the player view. It then gives the player the fixed stream address held in
 * mSource and starts playback at once. Nothing stops or releases the player later.
 */
package test;

import android.os.Bundle;
import android.view.View;

import com.privetix.android.R;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.view.TextureViewPlayer;

public class TestTextrueViewPlayerActivity extends BaseSherlockActivity {

	TextureViewPlayer mTextureViewPlayer = null;
	String mSource = "http://api.veryhd.net/live_proxy/jstv_andr0ido8/jsws_lt.m3u8";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		View contentView =  View.inflate(this, R.layout.activity_test_textureview_player, null);
		addContentView(contentView);
		mTextureViewPlayer = (TextureViewPlayer) contentView.findViewById(R.id.texttrueview_player);
		mTextureViewPlayer.setDataSource(mSource);
		mTextureViewPlayer.start();
	}
	
}
