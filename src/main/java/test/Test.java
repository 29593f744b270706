/*
 * Holds static test values: a stream source string and a VideoInfo that starts as null.
 */
package test;

import com.privetix.android.entity.VideoInfo;

public class Test {
	public static String src = "rtmp://live.example/stream/10038_camera";
	
	public static VideoInfo mTopVideoInfo;
}
