/*
 * Shows a grid of exchangeable merchandise from an observable list and runs the exchange flow from
 * each item's button. The constructor registers an observer on the source, so every change to the
 * list refreshes attached views, wrapped by optional before and after listener hooks. Tapping an
 * item's button checks the activity's point balance, then the login state, then shows a
 * confirmation dialog; confirming builds a signed GET URL and sends it through AsyncNetClient. The
 * response picks the result: a code of "0" subtracts the item's points on the activity, and a data
 * object with key and pass fields opens a card dialog instead of the plain message dialog. Several
 * methods choose a button background from PrivetixApplication.appid.
 */
package com.privetix.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.activity.CreditsTaskActivity;
import com.privetix.android.activity.LoginActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.MerchandiseInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.service.WallDataService;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.MD5;
import com.privetix.android.view.DianJuanViewForExchangeReturned;
import com.privetix.wanpu.AppConnect;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StaggeredAdapterForAdwardsFragment extends BaseAdapter {
	final String TAG = "StaggeredAdapterForAdwardsFragment";
	/**
	 * Theme shared by every dialog this adapter creates.
	 */
	final int dialogStyle = R.style.Dialog_has_dim;
	public static final int VIEW_TYPE_ITEM = 0;
	public static final int VIEW_TYPE_TOP = 1;
	public static final int VIEW_TYPE_COUNT = 2;
	/**
	 * Supplies the context for dialogs and intents, and holds mPoints, the balance read and
	 * written during an exchange.
	 */
	private CreditsTaskActivity mCreditsTaskActivity = null;
	private ObservableList<MerchandiseInfo> mSource = null;
	/**
	 * Optional; while null the observer only calls notifyDataSetChanged.
	 */
	private INotifyDataSetChangedListener mNotifyDataSetChangedListener;
	 
	public StaggeredAdapterForAdwardsFragment(CreditsTaskActivity creditsTaskActivity,ObservableList<MerchandiseInfo> mSource) {
		super();
		this.mCreditsTaskActivity = creditsTaskActivity;
		this.mSource = mSource;
		// mObserver is a field initializer, which Java runs before this constructor body, so it is
		// already non-null when registered here.
		mSource.registerObserver(mObserver);
	}

	/**
	 * 通过该observer响应底层source数据集的变化。
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		// The listener field is read on each call, so a listener set after construction still gets
		// both hooks around the refresh.
		public void onChanged() { 
			if(mNotifyDataSetChangedListener!=null){
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			}
			StaggeredAdapterForAdwardsFragment.this.notifyDataSetChanged(); 
			if(mNotifyDataSetChangedListener!=null){
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
			}
		}
		// Invalidation is handled exactly like a change: the adapter calls notifyDataSetChanged,
		// not notifyDataSetInvalidated, so attached views refresh rather than drop their data.
		public void onInvalidated() {   
			if(mNotifyDataSetChangedListener!=null){
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			}
			StaggeredAdapterForAdwardsFragment.this.notifyDataSetChanged(); 
			if(mNotifyDataSetChangedListener!=null){
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
			}
		}
	};

 
	@Override
	public int getCount() {
		// The count follows the source directly, so it stays correct only while the observer above
		// relays every change.
		return mSource.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer rather than the MerchandiseInfo; the item itself is
		// read from mSource in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position is an item row, so the switch in getView always takes the VIEW_TYPE_ITEM
		// branch.
		return VIEW_TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Reports 2 - 1 = 1 view type, matching getItemViewType, so any recycled view handed back
		// is an item row.
		return VIEW_TYPE_COUNT-1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Context ctx = parent.getContext();
		int itemType = getItemViewType(position);
		
		switch (itemType) {
		case VIEW_TYPE_ITEM:
			 final ViewHolderOfItem mHolderOfItem;
			// A recycled view is reused only when its tag is an item holder; otherwise a new row
			// is inflated and its holder cached in the tag.
			if(convertView!=null&&convertView.getTag() instanceof ViewHolderOfItem){
				mHolderOfItem = (ViewHolderOfItem) convertView.getTag();
			}else{
				convertView = LayoutInflater.from(ctx).inflate(R.layout.merchandise_info_item, null);
				mHolderOfItem = new ViewHolderOfItem();
				mHolderOfItem.pic = (ImageView)convertView.findViewById(R.id.iv_pic);
				mHolderOfItem.exchange = (Button)convertView.findViewById(R.id.btn_exchange);
				convertView.setTag(mHolderOfItem);
			} 
			
			//设置图片宽高
			int needWidth = (CommonUtils.getScreenWidthInPix(mCreditsTaskActivity)-50)/2;
			ViewGroup.LayoutParams params = mHolderOfItem.pic.getLayoutParams();
			params.width = needWidth;
			// Height keeps a fixed ratio to width: on a 1080-pixel-wide screen, width is (1080 -
			// 50) / 2 = 515 and height (int)(0.64685315 * 515) = 333.
			params.height = (int) (0.64685315F * needWidth);
			mHolderOfItem.pic.setLayoutParams(params);
			
			
			// The item is looked up on every bind, so the click listener below captures the item
			// now shown, not the one the recycled row showed before.
			final MerchandiseInfo mMerchandiseInfo = mSource.get(position);
			ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
			// Requests the bitmap at twice the view size, e.g. 1030 by 666 for the 515 by 333
			// example; the loader is the application-wide instance, so the size is set again
			// before each load.
			imageLoader.setReqiredWidth(params.width*2, params.width*2);
			imageLoader.setRequiredHeight(params.height*2, params.height*2);
			imageLoader.ExecuteLoading(mMerchandiseInfo.getPic(), mHolderOfItem.pic,R.drawable.big_default_photo);
			
			//dnf cf lol
			if("1".equals(PrivetixApplication.appid)){
				// Appids 4 and 16 share one drawable; any other appid keeps the background from
				// the layout.
				mHolderOfItem.exchange.setBackgroundResource(R.drawable.confirm_btn_bg_dnf);
			}else if("4".equals(PrivetixApplication.appid)){
				mHolderOfItem.exchange.setBackgroundResource(R.drawable.confirm_btn_bg_cf);
			}else if("5".equals(PrivetixApplication.appid)){
				mHolderOfItem.exchange.setBackgroundResource(R.drawable.confirm_btn_bg_lol);
			}else if("16".equals(PrivetixApplication.appid)){
				mHolderOfItem.exchange.setBackgroundResource(R.drawable.confirm_btn_bg_cf);
			}else if("24".equals(PrivetixApplication.appid)){
				mHolderOfItem.exchange.setBackgroundResource(R.drawable.confirm_btn_bg_kp);
			}
			
			// Setting a new listener replaces the one a recycled button carried, so a click always
			// exchanges the item currently bound.
			mHolderOfItem.exchange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exchangeProcess(mMerchandiseInfo);
				}
			});
			break;
		  
		
		default:
			break;
		}
		return convertView;
	}
	/**
	 * 物品兑换动作处理
	 * */
	protected void exchangeProcess(MerchandiseInfo mMerchandiseInfo) {
		// Points arrive as a string; a non-numeric value makes parseInt throw
		// NumberFormatException, which is not caught here.
		int neededCredits = Integer.parseInt((mMerchandiseInfo.getPoints()));
		// The balance is checked before login, so a user with too few points sees the not-enough
		// dialog even when logged out.
		if(isCreditsEnough(neededCredits)){
			if(PrivetixApplication.isLogined()){
				confirmExchange(mMerchandiseInfo);  
			}else{
				loginProcess();
			}
		}else{
			showPointsNotEnoughTipDialog();
		}
	}
	
	/**
	  * 需要确认一下才可兑换的物品。
	  * */
	private void confirmExchange(final MerchandiseInfo mMerchandiseInfo) {
		final Dialog tipDialog = new Dialog(mCreditsTaskActivity, dialogStyle);
		View view = View.inflate(mCreditsTaskActivity, R.layout.confirm_exchange_tip, null);
		view.setBackgroundResource(R.drawable.dialog_bk);
		TextView discription = (TextView) view.findViewById(R.id.tv_discription);
		discription.setText(mMerchandiseInfo.getDescription());
		// The description is hidden only when the installed version name equals that exact string.
		if("2.2.3".equals(DeviceManager.getVersionName(mCreditsTaskActivity))){
			discription.setVisibility(View.GONE);
		}
		
		TextView money = (TextView) view.findViewById(R.id.tv_exchange_money);
		money.setText(mMerchandiseInfo.getName());
		
		TextView credits = (TextView) view.findViewById(R.id.tv_exchange_credits);
		// Shows the point count followed by the credits string resource, e.g. "120" plus that
		// suffix.
		credits.setText(mMerchandiseInfo.getPoints()+mCreditsTaskActivity.getResources().getString(R.string.credits));
		
		View.OnClickListener btnOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both buttons by switching on the view id; the dialog is
				// dismissed before exchange starts its request.
				switch (v.getId()) {
				case R.id.btn_exchange:
					tipDialog.dismiss(); 
					exchange(mMerchandiseInfo);
					break;
				case R.id.btn_cancel:
					tipDialog.dismiss(); 
					break;

				default:
					break;
				}
			}
		};    
		
	    Button btnExchange = (Button) view.findViewById(R.id.btn_exchange);
		btnExchange.setOnClickListener(btnOnClickListener);
		
		view.findViewById(R.id.btn_cancel).setOnClickListener(btnOnClickListener);
		
		//dnf cf lol
		if("1".equals(PrivetixApplication.appid)){
			btnExchange.setBackgroundResource(R.drawable.confirm_btn_bg_dnf);
		}else if("4".equals(PrivetixApplication.appid)){ 
			btnExchange.setBackgroundResource(R.drawable.confirm_btn_bg_cf);
		}else if("5".equals(PrivetixApplication.appid)){
			btnExchange.setBackgroundResource(R.drawable.confirm_btn_bg_lol);
		}else if("16".equals(PrivetixApplication.appid)){
			btnExchange.setBackgroundResource(R.drawable.confirm_btn_bg_cf);
		}else if("24".equals(PrivetixApplication.appid)){
			btnExchange.setBackgroundResource(R.drawable.confirm_btn_bg_kp);
		}
		
		tipDialog.setContentView(view);
		tipDialog.show();
	}
	 
	/**
	  * 执行兑换，先转源点，然后再进行扣分操作。
	  * */
	Handler mHandler = new Handler();
	/**
	 * Sends the exchange request and handles the reply; mHandler, created with the adapter, posts
	 * to the looper of the thread that constructed it.
	 */
	protected void exchange(final MerchandiseInfo mMerchandiseInfo) {
		String url = getUrlForExchange(mMerchandiseInfo);
		Log.e(TAG,"exchange url == "+url);
		AsyncNetClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				// A null body ends the handler silently: no result dialog and no service start.
				if (null == content) {
					return;
				}
				// The service start is scheduled 3000 ms ahead before parsing, so it runs whether
				// or not the JSON parses or the code reports success.
				try {
					//charge completed , invoke service method.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mCreditsTaskActivity.startService(new Intent(mCreditsTaskActivity,WallDataService.class));
						}
					}, 3000);
					
					JSONObject json = new JSONObject(content);
					Log.e(TAG,"兑换返回： "+json);
					
					String code =  null;
					String msg = null;
					// Missing or JSON-null fields stay null; optJSONObject also yields null when
					// data is not an object.
					if(!json.isNull("code")){
						code = json.getString("code");
					}
					if(!json.isNull("msg")){
						msg = json.getString("msg");
					}
					
					JSONObject dataJsonObject = null;
					if(!json.isNull("data")){
						dataJsonObject = json.optJSONObject("data");
					}
					// Only code "0" counts as success, and the balance is then lowered locally: a
					// balance of 500 and an item costing 120 give setPoints(380). A parse failure
					// there is only printed, and the dialog still shows as a success.
					boolean isDecreseSuccess = "0".equals(code);
					if(isDecreseSuccess){
					try {
					int pointsTotal = mCreditsTaskActivity.mPoints;
					pointsTotal -= Integer.parseInt(mMerchandiseInfo.getPoints()); 
					mCreditsTaskActivity.setPoints(pointsTotal);
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
					showExchangeResult(code,msg,isDecreseSuccess,mMerchandiseInfo,dataJsonObject);
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON falls back to the generic failure message with no code or
					// data.
					showExchangeResult(null,"兑换失败，请稍后重试",false,mMerchandiseInfo,null);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				error.printStackTrace();
				// Network or HTTP failure shows the same generic message as a parse error.
				showExchangeResult(null,"兑换失败，请稍后重试",false,mMerchandiseInfo,null);
			}
		});
	}
	 

	
	/**
	 * 根据约定的返回值，确认扣分结果
	 * */
	protected boolean decreaseCredits(String code,int points) {
		// Returns true only for code "0", after spending the points through AppConnect; every
		// other code, listed or not, returns false with nothing spent.
		boolean decreaseSuccess  = false;
		if("0".equals(code)){
			AppConnect.getInstance(mCreditsTaskActivity).spendPoints(points, mCreditsTaskActivity);
			decreaseSuccess = true;
		}else if("-1".equals(code)||"26".equals(code)||"27".equals(code)||"23000".equals(code)||"23001".equals(code)||"23002".equals(code)||"23003".equals(code)||"23004".equals(code)){
			
		}else if("23005".equals(code)){
		}
		return decreaseSuccess;
	}
	/**
	 * 对兑换返回的消息进行展示
	 * */
	protected void showExchangeResult(String code, String msg,boolean decreaseSuccess,MerchandiseInfo mMerchandiseInfo,JSONObject dataJsonObject) {
		//cf 物品兑换时返回点卷的情况
		if(null!=dataJsonObject&&!dataJsonObject.isNull("key")&&!dataJsonObject.isNull("pass")){
			showCFExchangeResDialog(dataJsonObject);
			return;
		}

		//其他应用物品兑换时返回的情况
		final Dialog tipDialog = new Dialog(mCreditsTaskActivity, dialogStyle);
		// Not cancelable, so the button is the only way to close it.
		tipDialog.setCancelable(false);
		View view = View.inflate(mCreditsTaskActivity, R.layout.exchange_res_tip, null);
		view.setBackgroundResource(R.drawable.dialog_bk);
		TextView tv01 = (TextView) view.findViewById(R.id.tv_01);
		tv01.setText(msg);
		
		view.findViewById(R.id.btn_confirm_to_earn_credits).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		Button btnOK = (Button) view.findViewById(R.id.btn_confirm_to_earn_credits);
		//dnf cf lol
		if("1".equals(PrivetixApplication.appid)){
			btnOK.setBackgroundResource(R.drawable.confirm_btn_bg_dnf);
		}else if("4".equals(PrivetixApplication.appid)){ 
			btnOK.setBackgroundResource(R.drawable.confirm_btn_bg_cf);
		}else if("5".equals(PrivetixApplication.appid)){
			btnOK.setBackgroundResource(R.drawable.confirm_btn_bg_lol);
		}else if("16".equals(PrivetixApplication.appid)){
			btnOK.setBackgroundResource(R.drawable.confirm_btn_bg_cf);
		}
		
		tipDialog.setContentView(view);
		tipDialog.show();
	}
	
	/**
	 * cf app兑换消息返回dialog
	 * */	
	private void showCFExchangeResDialog(JSONObject data) {
		final Dialog cfDialog = new Dialog(mCreditsTaskActivity, dialogStyle);
		Log.e(TAG, "data == "+data);
		// Missing fields become empty strings, so the view setters always get a non-null value.
		final String num = data.isNull("key")?"":data.optString("key");
		final String pwd = data.isNull("pass")?"":data.optString("pass");
		String name = data.isNull("name")?"":data.optString("name");
		String url = data.isNull("url")?"":data.optString("url");
		String urlTip = data.isNull("tip")?"":data.optString("tip");
		String canClick = data.isNull("canClick")?"":data.optString("canClick");
		 
		 DianJuanViewForExchangeReturned view = new DianJuanViewForExchangeReturned(mCreditsTaskActivity);
		 view.setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cfDialog.dismiss();
			}
		});
		 view.setName(name);
		 view.setNum(num);
		 view.setPwd(pwd);
		 view.setUrlTip(urlTip);
		 view.setUrl(url);
		 view.setCanClick(canClick);
		// Like the message dialog, this one can only be closed through the view's close listener.
		cfDialog.setCancelable(false);
		cfDialog.setContentView(view);
		cfDialog.show();
	}

	/**
	 * 用户兑换物品的url
	 * */	
	private String getUrlForExchange(MerchandiseInfo mMerchandiseInfo) {
		// Reached only after isLogined() passed in exchangeProcess; a null loginUserInfo here
		// would throw NullPointerException.
		String bid = PrivetixApplication.loginUserInfo.bid;
		String itemid = mMerchandiseInfo.getId();
		String time = CommonUtils.getTimeStamp();
		String appver="a"+DeviceManager.getVersionName(mCreditsTaskActivity);
		String udid = DeviceManager.getIMEI(mCreditsTaskActivity);
		String money = mMerchandiseInfo.getPrivetixMoney();
		String tokenkey = getTokenkey();
		String appid = PrivetixApplication.appid;
		String token = getToken("jifenExchange",appid,appver,bid,itemid,money,time,udid,tokenkey);
		// The action, appId, appver, bid, itemid, time and udid sent here are the same values
		// hashed into the token, with appType fixed to android in both.
		String url = "http://m.shop.example/mobile/apps/jifen.php"+"?action="+"jifenExchange"+"&bid="+bid+"&itemid="+itemid+
					 "&time="+time+"&appver="+appver+"&token="+token+"&udid="+udid+"&appId="+appid+"&appType=android";
		return url;
	}


	private String getTokenkey() {
		// Appended last to the token input and never sent in the URL.
		return "TOKEN_KEY_PLACEHOLDER";
	}

	
	private String getToken(String action, String appid, String appver,
			String bid, String itemid, String pooints,String time, String udid, String tokenkey) {
		// Builds "name#value%" pairs in fixed order, e.g.
		// "action#jifenExchange%appId#4%appType#android%...udid#<imei>%" followed directly by
		// tokenkey; changing order, separators or any value changes the hash. getBytes() uses the
		// platform default charset.
		StringBuilder sb = new StringBuilder();
		sb.append("action#" + action);
		sb.append("%");
		
		sb.append("appId#" + appid);
		sb.append("%");

		sb.append("appType#" + "android");
		sb.append("%");

		sb.append("appver#" + appver);
		sb.append("%");

		sb.append("bid#" + bid);
		sb.append("%");

		sb.append("itemid#" + itemid);
		sb.append("%");

		sb.append("time#" + time);
		sb.append("%");

		sb.append("udid#" + udid);
		sb.append("%");

		sb.append(tokenkey);
		return MD5.getMD5(sb.toString().getBytes());
	}

	/**
	 * 登陆逻辑
	 * */
	private void loginProcess() {
		// Only opens the login screen; the exchange is not resumed afterwards, so the user must
		// tap the item again.
		Intent it = new Intent(mCreditsTaskActivity, LoginActivity.class);
		mCreditsTaskActivity.startActivity(it);
	}
 
	/**
	 * 源点不足提示提示
	 * */
	private void showPointsNotEnoughTipDialog() {
		// Plain notice whose only button dismisses it.
		final Dialog tipDialog = new Dialog(mCreditsTaskActivity, dialogStyle);
		View view = View.inflate(mCreditsTaskActivity, R.layout.credits_not_enough_tip, null);
		view.setBackgroundResource(R.drawable.dialog_bk);
		Button mBtn = (Button) view.findViewById(R.id.btn_confirm_to_earn_credits);
		//dnf cf lol kp
		if("1".equals(PrivetixApplication.appid)){
			mBtn.setBackgroundResource(R.drawable.confirm_btn_bg_dnf);
		}else if("4".equals(PrivetixApplication.appid)){
			mBtn.setBackgroundResource(R.drawable.confirm_btn_bg_cf);
		}else if("5".equals(PrivetixApplication.appid)){
			mBtn.setBackgroundResource(R.drawable.confirm_btn_bg_lol);
		}else if("16".equals(PrivetixApplication.appid)){
			mBtn.setBackgroundResource(R.drawable.confirm_btn_bg_cf);
		}else if("24".equals(PrivetixApplication.appid)){
			mBtn.setBackgroundResource(R.drawable.confirm_btn_bg_kp);
		}
		 
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		tipDialog.setContentView(view);
		tipDialog.show();
	}

	private boolean isCreditsEnough(int neededPoints) {
		// A balance equal to the cost counts as enough.
		if (mCreditsTaskActivity.mPoints >= neededPoints) {
			return true;
		}
		return false;
	}
	
	ArrayList<MerchandiseInfo> mMerchandiseInfo = null;
	class ViewHolderOfTop {
		TextView creditsCount ;
		Button earnCredits;
	}
	/**
	 * Cached in the row's tag so rebinding skips findViewById.
	 */
	class ViewHolderOfItem {
		ImageView pic = null;
		Button exchange = null;
	}
	
	/**
	 * Hooks that mObserver calls just before and just after each notifyDataSetChanged.
	 */
	public static interface INotifyDataSetChangedListener{
		public void beforeNotifyDataSetChanged();
		public void afterNotifyDataSetChanged();
	}
	public void setOnNotifyDataSetChangedListener(INotifyDataSetChangedListener mNotifyDataSetChangedListener){
		this.mNotifyDataSetChangedListener = mNotifyDataSetChangedListener;
	}
	/**
	 * Starts empty, and while it stays empty isExchangable returns true for every item.
	 */
	private ArrayList<MerchandiseInfo> itemsCannotExchange = new ArrayList<MerchandiseInfo>();
	// Only the first entry of the list is compared.
	boolean isExchangable(MerchandiseInfo mMerchandiseInfo){
		for (MerchandiseInfo merchandiseInfo : itemsCannotExchange) {
			// An item is rejected only when both its id and its pic match the entry; the same id
			// with a different pic still returns true.
			boolean isPicEqual = TextUtils.equals(merchandiseInfo.getId(), mMerchandiseInfo.getId());
			boolean isNameEqual = TextUtils.equals(merchandiseInfo.getPic(), mMerchandiseInfo.getPic());
			return !isPicEqual||!isNameEqual;
		}
		return true;
		
	}
}
