/*
 * Routes taps on the left menu of LeftMenuFragment. When AdControler holds a non-empty
 * mChoutiInfos list, the tapped ChoutiInfo is logged as an analytics event and then dispatched by
 * its url, its title and finally its numeric type. The result is an activity, an ACTION_VIEW
 * intent, a sliding-menu toggle or a handler on the fragment. Otherwise a ChoutiInfo is built from
 * the fragment's own title and url arrays and opened in ChannelActivity. In both cases position
 * indexes whichever list is in use.
 */
package com.privetix.android.fragment2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.activity.GonglueActivity3;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.MainActivity_RadioTab;
import com.privetix.android.activity.RecommendInstallActivity;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.tools.JumpControl;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.UmengCountUtils;

import java.util.HashMap;

class LeftMenuItemClickListener implements AdapterView.OnItemClickListener {

	final LeftMenuFragment owner;

	LeftMenuItemClickListener(LeftMenuFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// A null or empty mChoutiInfos falls to the else branch, which reads owner.menuTitles and
		// owner.menuUrls at the same position instead.
		if (AdControler.getInstance().mChoutiInfos != null && AdControler.getInstance().mChoutiInfos.size() > 0) {
			final ChoutiInfo info = AdControler.getInstance().mChoutiInfos.get(position);
			if (UmengCountUtils.isReleased) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", info.title);
				map.put("link", info.url);
				// The version value is name and code joined by a dot, e.g. version name 2.1 and
				// code 15 give "2.1.15".
				map.put("version", DeviceUtil.getVersionName(owner.getActivity()) + "."
						+ DeviceUtil.getVersionCode(owner.getActivity()));
				map.put("divice_id", DeviceUtil.getDeviceId(owner.getActivity()));

				com.umeng.analytics.MobclickAgent.onEvent(owner.getActivity(), "LEFT_MENU", map);
			}

			// This fixed URL is checked before any title or type rule, so such an entry always
			// opens LieyouActivity whatever info.type holds.
			if ("http://cf.qq.com/web201105/gameinfo.shtml".equals(info.url)) {
				Intent intent = new Intent(owner.getActivity(), LieyouActivity.class);
				intent.putExtra("baseUrl", "http://cf.qq.com/web201105/gameinfo.shtml");
				intent.putExtra("title", info.title);
				owner.startActivity(intent);
			} else {
				try {
					// For the entry with this escaped title, url is split at its last slash. The
					// tail is passed to ScreenUtil as the app id to launch, and the head is opened
					// in a web view when that app is not installed or its launch throws. E.g.
					// "a/b/com.x.y" launches com.x.y or shows "a/b".
					if ("\u64b8\u5973\u795e".equals(info.title)) {
						String url = info.url;
						if (TextUtils.isEmpty(url)) {
							return;
						}

						int posi = url.lastIndexOf("/");
						if (posi >= 0) {

							String subUrl = url.substring(0, posi);
							String ID = url.substring(posi + 1);

							if (ScreenUtil.isAppInstalled(owner.getActivity(), ID)) {// 已安装
								try {
									ScreenUtil.launchApp(owner.getActivity(), ID);
								} catch (Exception e) {
									e.printStackTrace();
									JumpControl.openLinkInWebView(owner.getActivity(), subUrl, info.title);
								}
							} else {
								JumpControl.openLinkInWebView(owner.getActivity(), subUrl, info.title);
							}
						}

						// Returns even when url has no slash, so this entry never reaches the type
						// switch; in that case the tap does nothing.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An entry with this title only toggles the sliding menu and skips the type
				// switch.
				if ("劲爆视频".equals(info.title)) {
					MainActivity_RadioTab.mSlidingMenu.toggle();
					return;
				}
				Intent intent;
				// info.type is parsed as an integer. Types 1 and 2 both open ChannelActivity with
				// the whole entry, 3 toggles the sliding menu and 4 opens
				// RecommendInstallActivity. Type 5 views info.url, 6 opens GonglueActivity3, 8 and
				// 9 go to the fragment's comment and login handlers, and every other value does
				// nothing.
				switch (Integer.valueOf(info.type)) {
				case 1:
					intent = new Intent(owner.getActivity(), ChannelActivity.class);
					intent.putExtra("menuInfo", info);
					try {
						owner.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

					break;
				case 2:

					intent = new Intent(owner.getActivity(), ChannelActivity.class);
					intent.putExtra("menuInfo", info);
					try {
						owner.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					MainActivity_RadioTab.mSlidingMenu.toggle();
					break;
				case 4:
					intent = new Intent(owner.getActivity(), RecommendInstallActivity.class);
					intent.putExtra("menuInfo", info);
					try {
						owner.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

					break;
				case 5:
					intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					// Any installed app that handles this URI may open it; if none does, the
					// ActivityNotFoundException is caught and the tap has no visible effect.
					Uri content_url = Uri.parse(info.url);
					intent.setData(content_url);
					try {
						owner.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

					break;
				case 6:
					if ("http://cf.qq.com/web201105/gameinfo.shtml".equals(info.url)) {
						Intent intent1 = new Intent(owner.getActivity(), LieyouActivity.class);
						intent1.putExtra("baseUrl", "http://cf.qq.com/web201105/gameinfo.shtml");
						intent1.putExtra("title", info.title);
						owner.startActivity(intent1);
					} else {

						Intent gonglueIntent = new Intent(owner.getActivity(), GonglueActivity3.class);
						gonglueIntent.putExtra("choutiInfo", info);

						owner.startActivity(gonglueIntent);
					}
					return;
				case 8:
					owner.openCommentItem(info);
					break;

				case 9:
					owner.openLoginItem(info);
					break;
				default:
					break;
				}
			}

		} else {
			// Entries built here always carry type "3" and travel in the same menuInfo extra that
			// types 1 and 2 use.
			Intent intent = new Intent(owner.getActivity(), ChannelActivity.class);
			ChoutiInfo chouti = new ChoutiInfo();
			chouti.title = owner.menuTitles[position]; // 标题
			chouti.url = owner.menuUrls[position]; // url
			chouti.type = "3"; // type
			intent.putExtra("menuInfo", chouti);
			owner.startActivity(intent);
		}

	}
}
