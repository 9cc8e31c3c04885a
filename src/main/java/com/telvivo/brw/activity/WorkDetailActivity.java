/*
 * Displays one order fetched by id and lets the user like it, comment on it or reply to a
 * commenter, take it, or cancel it or ask for a refund if they published it. onCreate reads the
 * id, binds views and listeners, then calls getOrderDetail, whose response fills workVO and calls
 * initViewData to fill the screen. workVO stays null until that response, and every later handler
 * reads and updates it as the local copy of the order. Replies go through one popup, and replyType
 * together with account_id, account_name and reply_id (set by tapping a reply) decides whether
 * replyPost or replyOther sends the text.
 */
package com.telvivo.brw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.GoodVO;
import com.telvivo.brw.model.ImageVO;
import com.telvivo.brw.model.ReplyVO;
import com.telvivo.brw.model.WorkVO;
import com.telvivo.brw.util.BiuTypeUtil;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.ZoomImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the title back button, the take-order button, the comment
 * counter and the popup's send button; see onClick.
 */
public class WorkDetailActivity extends BaseActivity implements OnClickListener
{
	private Button						btn;
	/**
	 * Starts as the id passed in the launching intent and is sent as bill_id to load the order;
	 * the take-order click overwrites it with workVO's bill id before robOrder sends it.
	 */
	private String						order_id;
	private TextView					reply_text, cancle, good;
	/**
	 * Replaced by the order's image list in initViewData; the image grid and the zoom pager both
	 * index into it by position.
	 */
	private List<ImageVO> imgs = new ArrayList<>();
	private WorkVO						workVO;
	private ListView					moreListView;
	private PopupWindow					replyPop;
	private EditText					reply_contentEditText;
	/**
	 * account_id and reply_id (next line) are filled from the tapped entry in setListener and read
	 * only by replyOther; account_name becomes the shown reply target of the new entry.
	 */
	private String						account_id, reply_content;
	private String						account_name, reply_id;
	/**
	 * Sized to the image count in initViewData so the zoom pager can store each page at its
	 * position and remove the same view in destroyItem.
	 */
	private ImageView[]					mImageViews;
	private List<GoodVO> zanList;
	/**
	 * Snapshot of workVO's is_good taken when the like counter is tapped; upGood reads it to
	 * choose the request type and again in the response to choose which way to change the count.
	 */
	private String						CurrGoodTpye	= "0";
	private String						replyType		= "0";											// 0:对订单;1:对某个人

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The steps after this must keep this order: the id must be read before the request is
		// sent, and setListener needs moreListView, which initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_detail);
		getBundleData();
		initView();
		setListener();
		getOrderDetail();
	}

	private void setListener()
	{
		moreListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Indexing evalute_list works because setReplyAdapter is always given that same
				// list, so a list position matches an entry in workVO; setting replyType to "1"
				// makes the send path call replyOther.
				account_id = workVO.getEvalute_list().get(position).getEvalute_account();
				account_name = workVO.getEvalute_list().get(position).getEvalute_name();
				reply_id = workVO.getEvalute_list().get(position).getId();
				replyType = "1";
				showReplyPop();
			}
		});
	}

	private void getBundleData()
	{
		// Assumes the launching intent carries extras with an "order_id" string; that value is
		// what getOrderDetail sends as bill_id.
		order_id = getIntent().getExtras().getString("order_id");
	}

	private void initView()
	{
		setTitleById(R.string.work_detail);
		TextView left = (TextView) this.findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		// Back button; onClick finishes the activity for this id.
		left.setOnClickListener(this);

		btn = (Button) findViewById(R.id.btn);
		good = (TextView) findViewById(R.id.good);
		reply_text = (TextView) findViewById(R.id.discuss);
		// Tapping the comment counter opens the popup for a comment on the order itself (replyType
		// "0").
		reply_text.setOnClickListener(this);
		moreListView = (ListView) findViewById(R.id.reply_listView);
	}

	private void showReplyPop()
	{
		// A new layout is inflated on every call, but the edit field and the popup are created
		// only the first time and reused afterwards.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popLayout = inflater.inflate(R.layout.reply_layout, null);
		if (reply_contentEditText == null)
		{
			reply_contentEditText = (EditText) popLayout.findViewById(R.id.reply_content);
		}
		// The send button routes back into onClick, which checks replyType the same way the
		// keyboard action below does.
		popLayout.findViewById(R.id.send).setOnClickListener(this);
		reply_contentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// 当actionId == IME_ACTION_SEND 或者 event.getKeyCode == ENTER 时触发
				// 注意，这是一定要判断event != null。因为在某些输入法上会返回null。
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					if (replyType.equals("0"))
					{
						replyPost();
					} else
					{
						replyOther();
					}
					// Returning true consumes the action so the editor does not also process it;
					// other actions return false and keep their default handling.
					handled = true;
				}
				return handled;
			}
		});
		if (replyPop == null)
		{
			// Full width, height wrapped to the content, created once and reused for later
			// replies.
			replyPop = new PopupWindow(popLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// Lets the popup stay usable while the soft keyboard is open.
		replyPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// 键盘弹出时调整布局大小
		replyPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Focusable so the edit field inside the popup can take keyboard input.
		replyPop.setFocusable(true);
		// A background drawable is set so the popup can be dismissed by a touch outside or the
		// back key, as PopupWindow needs on older platform versions.
		replyPop.setBackgroundDrawable(new BitmapDrawable());
		// Anchored to the bottom of the whole window, then the keyboard is requested.
		replyPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		showSoftKeyboard();
	}

	private void hidePop()
	{
		// Checks null and showing so it can be called before any popup was created.
		if ((replyPop != null) && (replyPop.isShowing()))
		{
			replyPop.dismiss();
		}
	}

	private void setReplyAdapter(List<ReplyVO> reply)
	{
		// Only ever turns the list visible; with a null or empty list its visibility is left as
		// the layout set it.
		if (reply != null && reply.size() > 0)
		{
			moreListView.setVisibility(View.VISIBLE);
		}

		// Builds a fresh adapter on every call, so after a reply is appended the whole list is
		// rebound from the updated list.
		moreListView.setAdapter(new CommonAdapter<ReplyVO>(WorkDetailActivity.this, reply,
				R.layout.reply_list_item)
		{
			@Override
			public void convert(ViewHolder helper, ReplyVO item)
			{
				StringBuilder sb = new StringBuilder();
				String reply_nick_name = item.getEvalute_name();// 回复人名称
				// Falls back to the reply_account value when the commenter name is empty, so there
				// is always something to colour.
				if (Utils.isEmpty(reply_nick_name))
				{
					reply_nick_name = item.getReply_account();
				}
				String nick_name = item.getReply_account();// 被回复人名称
				SpannableStringBuilder style;
				// A non-empty reply_account means the entry answers a person, so both names are
				// shown; otherwise only the speaker and the content.
				if (!Utils.isEmpty(nick_name))
				{
					// The separator is four characters: a space, two escaped characters and a
					// space, which is why the second span below starts at name length plus 4.
					sb = sb.append(reply_nick_name).append(" \u56de\u590d ");
					sb.append(nick_name);
					sb.append("\uff1a");
					sb.append(item.getReply_content());

					style = new SpannableStringBuilder(sb); // 实例化可变字符串style，初始内容是sb

					// 为style设置不同的字符样式，这样就可以得到你想要的内容格式
					style.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.actionbar_bg)),
							0, reply_nick_name.length(),
							SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
					// Worked example: speaker "Ann" and target "Bob" give "Ann", the
					// four-character separator, "Bob", the colon, then the content; the spans
					// colour [0,3) and [7,10), leaving the separator and content in the default
					// colour.
					style.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.actionbar_bg)),
							reply_nick_name.length() + 4, reply_nick_name.length() + 4 + nick_name.length(),
							SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
					TextView content = helper.getView(R.id.reply_content);
					// 在相应的组件中设置SpannableStringBuilder对象，使用setText方法
					content.setText(style);

				} else
				{
					// Shown as speaker, full-width colon, content, with only the speaker name
					// coloured.
					sb.append(reply_nick_name);
					sb.append("\uff1a");
					sb.append(item.getReply_content());
					style = new SpannableStringBuilder(sb); // 实例化可变字符串style，初始内容是sb
					// 为style设置不同的字符样式，这样就可以得到你想要的内容格式
					style.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.actionbar_bg)),
							0, reply_nick_name.length(),
							SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

					TextView content = helper.getView(R.id.reply_content); // 在相应的组件中设置SpannableStringBuilder对象，使用setText方法
					content.setText(style);
				}

			}
		});
	}

	private void upGood()
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Every request in this class sends the stored login token along with its own fields.
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("bill_id", workVO.getBill_id());
		// If the snapshot says the order is not liked yet, a like request is sent; any other value
		// sends a cancel-like request.
		if (CurrGoodTpye.equals(BiuTypeUtil.IS_GOOD.UNGOOD.getValue()))
		{
			params.put("type", BiuTypeUtil.GOOD.GOOD.getValue());
		} else
		{
			params.put("type", BiuTypeUtil.GOOD.CANCLE_GOOD.getValue());
		}
		String url = "http://app-server.example:8080/ROOT1/appjs/app_praiseBill.action";
		Communications.stringRequestData(params, url, this.getClass().getSimpleName().toString(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response)
			{
				LogUtil.LogD("\u3010\u70b9\u8d5e:\u3011" + response.toString());
				try
				{
					JSONObject result = response.getJSONObject("result");
					String key = JSONUtil.getString(result, "key");
					// Only a key of "1" counts as success; any other key shows the server's
					// message and leaves the counter unchanged.
					if (key.equals("1"))
					{
						int good_size;
						// Decides the direction from the literal "0" snapshot: for example a
						// good_number of "5" becomes 6 with the lit icon, or 4 with the plain icon
						// in the other branch.
						if (CurrGoodTpye.equals("0"))
						{
							good.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(R.drawable.like1), null, null, null);// 点亮
							good_size = Integer.parseInt(workVO.getGood_number()) + 1;
							good.setText(good_size + "");
							workVO.setIs_good(BiuTypeUtil.IS_GOOD.GOODED.getValue());
						} else
						{
							good.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(R.drawable.like), null, null, null);
							good_size = Integer.parseInt(workVO.getGood_number()) - 1;
							good.setText(good_size + "");
							workVO.setIs_good(BiuTypeUtil.IS_GOOD.UNGOOD.getValue());
						}
						// Writes the new count and state back into workVO so the next tap starts
						// from the updated values.
						workVO.setGood_number(good_size + "");
					} else
					{
						String msg = JSONUtil.getString(result, "message");
						showTost(msg);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(String errorInfo)
			{
				// Empty error text produces no toast.
				if (!errorInfo.equals(""))
				{
					showTost(errorInfo);
				}
			}
		});
	}

	private void initViewData()
	{
		//BiuBiu类型
		ImageView order_type = (ImageView) findViewById(R.id.order_type);
		// The order type icon is loaded from a URL that comes with the order.
		ImageUtils.displayImage(workVO.getSclass_url(), order_type);

		// The publisher's avatar, name and profile link are filled only when is_invisible is "0";
		// otherwise those views keep their layout defaults.
		if (workVO.getIs_invisible().equals("0"))
		{
			ImageView header = (ImageView) findViewById(R.id.head_img);
			ImageUtils.displayImageUseDefOptions(workVO.getPublisher_head(), header);
			header.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(WorkDetailActivity.this, OtherUserInfoActivity.class);
					intent.putExtra("account_id", workVO.getPublisher_id());
					startActivity(intent);
				}
			});
			TextView name = (TextView) findViewById(R.id.name);
			name.setText(workVO.getPublisher_name());
		}
		//发布时间
		TextView time = (TextView) findViewById(R.id.time);
		// release_time is in seconds since the epoch, so it is multiplied by 1000 for Date; for
		// example "1500000" becomes 1500000000 ms.
		time.setText(Utils.getReleaseDate(new Date(Long.parseLong(workVO.getRelease_time()) * 1000)));
		//评分
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		// The publisher's good rate is divided by 20 for the rating bar, so a rate of 90 shows 4.5
		// and 100 shows 5.
		float rating = Utils.isFloat(workVO.getPublisher_goodrate()) / 20;
		ratingBar.setRating(rating);
		//性别
		ImageView sex = (ImageView) findViewById(R.id.sex);
		if (workVO.getPublisher_sex().equals("1"))
		{
			sex.setImageResource(R.drawable.man);
		} else
		{
			sex.setImageResource(R.drawable.woman);
		}
		//订单标题
		TextView work_title = (TextView) findViewById(R.id.work_title);
		work_title.setText(workVO.getBill_title());
		//订单详情
		TextView work_detail = (TextView) findViewById(R.id.work_detail);
		work_detail.setText(workVO.getBill_content());
		//点赞
		good.setText(workVO.getGood_number());
		// The like icon starts lit only when is_good matches the GOODED value.
		if (workVO.getIs_good().equals(BiuTypeUtil.IS_GOOD.GOODED.getValue()))
		{
			good.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like1),
					null, null, null);
		} else
		{
			good.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like), null,
					null, null);
		}
		good.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Takes the snapshot at tap time so upGood sees the state that was displayed when
				// the user tapped.
				CurrGoodTpye = workVO.getIs_good();
				upGood();
			}
		});
		//评论
		reply_text.setText(workVO.getEvalute_number());
		//图片
		imgs = workVO.getBill_images();
		// A null image list gives a zero-length array and hides the grid below.
		mImageViews = new ImageView[imgs != null ? imgs.size() : 0];
		GridView girdView = (GridView) findViewById(R.id.pics);
		if (imgs != null && imgs.size() > 0)
		{
			girdView.setVisibility(View.VISIBLE);
			girdView.setAdapter(new CommonAdapter<ImageVO>(WorkDetailActivity.this, imgs,
					R.layout.post_image_item)
			{
				@Override
				public void convert(ViewHolder helper, ImageVO item)
				{
					ImageView img = helper.getView(R.id.item_img);
					// Thumbnails are held at a third of the screen width in height, so a
					// 1080-pixel-wide screen gives 360-pixel thumbnails.
					img.setMaxHeight(Utils.getScreenWidth(WorkDetailActivity.this) / 3);
					img.setMinimumHeight(Utils.getScreenWidth(WorkDetailActivity.this) / 3);
					helper.setImageUrl(R.id.item_img, item.getImg_url());
				}
			});
			girdView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
				{

					// Tapping a thumbnail opens a full-screen dialog with a swipeable pager over
					// all images.
					DialogFactory.getInstance(WorkDetailActivity.this).showPreImgDialog(
							R.layout.activity_zoom_image, R.style.dialog, 0, Gravity.CENTER, 1, 1,
							new DialogFactory.DialogListener() {

								@Override
								public void OnViewClickListener(View v, final Dialog dialog) {
									//退出
									v.findViewById(R.id.main).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
								}

								@Override
								public void OnInitViewListener(View v) {
									// 初始化视图数据
									ViewPager mViewPager = (ViewPager) v.findViewById(R.id.id_viewpager);

									mViewPager.setAdapter(new PagerAdapter()
									{

										@Override
										public Object instantiateItem(ViewGroup container, int position)
										{
											// Each page is a new ZoomImageView added to the pager
											// container and also stored at its position so
											// destroyItem can remove that same view.
											ZoomImageView imageView = new ZoomImageView(getApplicationContext());
											ImageUtils
													.displayImage(imgs.get(position).getImg_url(),
															imageView);
											container.addView(imageView);
											mImageViews[position] = imageView;
											return imageView;
										}

										@Override
										public void destroyItem(ViewGroup container, int position, Object object)
										{
											container.removeView(mImageViews[position]);
										}

										@Override
										public boolean isViewFromObject(View view, Object object)
										{
											return view == object;
										}

										@Override
										public int getCount()
										{
											return imgs.size();
										}
									});
									// Opens the pager on the tapped thumbnail rather than the
									// first image.
									mViewPager.setCurrentItem(position);
								}
							});
				}
			});
		} else
		{
			girdView.setVisibility(View.GONE);
		}

		//赞
		zanList = workVO.getGood_list();
		// The grid of likers' avatars is shown only when the order has at least one like; each
		// avatar opens that account's profile.
		if (zanList != null && zanList.size() > 0)
		{
			GridView zanGridView = (GridView) findViewById(R.id.girdView);
			zanGridView.setVisibility(View.VISIBLE);
			zanGridView.setAdapter(new CommonAdapter<GoodVO>(getApplicationContext(), zanList, R.layout.gridview_zan_item)
			{
				@Override
				public void convert(ViewHolder helper, GoodVO item)
				{
					ImageView head = helper.getView(R.id.head);
					ImageUtils.displayImageUseHeaderSmallOptions(item.getGood_head(), head);
				}
			});

			zanGridView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Intent intent = new Intent(WorkDetailActivity.this, OtherUserInfoActivity.class);
					intent.putExtra("account_id", zanList.get(position).getGood_account());
					startActivity(intent);
				}
			});
		}
		//回复
		List<ReplyVO> replys = workVO.getEvalute_list();
		setReplyAdapter(replys);
		//剩余时间
		TextView release_time = (TextView) findViewById(R.id.release_time);
		// Both times are in seconds: the remaining time is require_time minus now, e.g. a
		// require_time 3600 seconds ahead gives secToTime(3600), and it is negative once that time
		// has passed.
		long currentMill = new Date().getTime() / 1000;
		long releaseMill = Utils.isLong(workVO.getRequire_time()) - currentMill;
		release_time.setText("\u5269\u4f59" + Utils.secToTime((int) releaseMill));
		//金额
		TextView money = (TextView) findViewById(R.id.money);
		money.setText("\u00a5" + workVO.getMoney());
		//抢单
		if (Utils.isInteger(workVO.getBill_status()) == BiuTypeUtil.ORDER_TYPE.STATE1.getValue()
				&& !workVO.getPublisher_phone().equals(
						PreferencesUtils.getString(getApplicationContext(), "mobile")))
		{
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(this);
		}

		int type = Utils.isInteger(workVO.getBill_status());
		cancle = (TextView) findViewById(R.id.cancle);
		// The publisher sees the cancel view while the status is below 4: status 0 offers
		// cancelling, statuses 1 to 3 offer a refund, e.g. status "2" shows the refund choice.
		if (type < 4
				&& workVO.getPublisher_phone().equals(
						PreferencesUtils.getString(getApplicationContext(), "mobile")))
		{
			cancle.setVisibility(View.VISIBLE);
			if (type == 0)
			{
				cancle.setText("\u53d6\u6d88\u5355\u5b50");
				cancle.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogFactory.getInstance(WorkDetailActivity.this).showDialog(
								R.layout.dialog_rob_order_confirm, R.style.dialog,
								0, Gravity.CENTER, 0.7f, 0.4f,  new DialogFactory.DialogListener() {

									@Override
									public void OnViewClickListener(View v, final Dialog dialog) {
										v.findViewById(R.id.ok_btn).setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														// The request is sent before the confirm dialog
														// closes; the loading dialog it opens covers the
														// wait.
														applyCancle(workVO.getBill_id());
														dialog.dismiss();
													}
												});

										v.findViewById(R.id.cancel_btn).setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														dialog.dismiss();
													}
												});
									}

									@Override
									public void OnInitViewListener(View v) {
										((TextView) v.findViewById(R.id.desc)).setText("\u786e\u5b9a\u8981\u53d6\u6d88\u8be5\u8ba2\u5355\u5417\uff1f");
									}
								});
					}
				});
			} else
			{
				cancle.setText("\u7533\u8bf7\u9000\u6b3e");
				cancle.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogFactory.getInstance(WorkDetailActivity.this).showDialog(
								R.layout.dialog_rob_order_confirm, R.style.dialog,
								0, Gravity.CENTER, 0.7f, 0.4f,  new DialogFactory.DialogListener() {

									@Override
									public void OnViewClickListener(View v, final Dialog dialog) {
										v.findViewById(R.id.ok_btn).setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														// Same confirm pattern as cancelling, but the refund
														// request keeps the activity open and updates the
														// cancel view itself on success.
														applyRefund(workVO.getBill_id());
														dialog.dismiss();
													}
												});

										v.findViewById(R.id.cancel_btn).setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														dialog.dismiss();
													}
												});
									}

									@Override
									public void OnInitViewListener(View v) {
										((TextView) v.findViewById(R.id.desc)).setText("\u786e\u5b9a\u8981\u7533\u8bf7\u9000\u6b3e\u5417\uff1f");
									}
								});
					}
				});
			}
		}
	}

	private void replyPost()
	{
		// An empty text stops here with a toast, so the popup stays open for input.
		reply_content = reply_contentEditText.getText().toString();
		if (reply_content.equals(""))
		{
			showTost("\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9!");
		} else
		{
			hidePop();
			showSoftKeyboard();
			LogUtil.LogD("\u53d1\u9001\u8bc4\u8bba");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
			params.put("bill_id", workVO.getBill_id());
			params.put("content", reply_content);
			// account_id and reply_id are sent empty here, while replyOther fills them from the
			// tapped reply; that is the only difference in the request.
			params.put("account_id", "");
			params.put("reply_id", "");
			String url = "http://app-server.example:8080/ROOT1/appjs/app_shitBill.action";
			Communications.stringRequestData(params, url, this.getClass().getSimpleName().toString(), new RequestCallBack() {
				@Override
				public void onResponse(JSONObject response)
				{
					try
					{
						JSONObject result = response.getJSONObject("result");
						String key = JSONUtil.getString(result, "key");
						if (key.equals("1"))
						{
							// The id the server returns is stored as both reply_id and id, so the
							// new entry can itself be tapped and replied to through setListener.
							String reply_id = JSONUtil.getString(result, "reply_id");
							reply_contentEditText.setText("");
							List<ReplyVO> replys = workVO.getEvalute_list();
							// An order that had no replies gets a new list, which is stored back
							// into workVO so later list taps index the same list the adapter
							// shows.
							if (replys == null)
							{
								replys = new ArrayList<ReplyVO>();
							}
							ReplyVO reply = new ReplyVO();
							reply.setEvalute_account(MyApplication.inforBean.getAccount_id());
							reply.setEvalute_name(MyApplication.inforBean.getNick_name());
							reply.setReply_content(reply_content);
							reply.setReply_id(reply_id);
							reply.setId(reply_id);
							replys.add(reply);
							workVO.setEvalute_list(replys);
							setReplyAdapter(replys);
							// Counter kept in step locally: an evalute_number of "3" becomes "4"
							// in both workVO and the counter view.
							int num = Utils.isInteger(workVO.getEvalute_number()) + 1;
							workVO.setEvalute_number(num + "");
							reply_text.setText(num + "");
						} else
						{
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(String errorInfo)
				{

					if (!Utils.isEmpty(errorInfo))
					{

						showTost(errorInfo);
					}
				}
			});

		}
	}

	private void replyOther()
	{
		reply_content = reply_contentEditText.getText().toString();
		if (reply_content.equals(""))
		{
			showTost("\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9!");
		} else
		{
			hidePop();
			showSoftKeyboard();
			LogUtil.LogD("\u53d1\u9001\u8bc4\u8bba");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
			params.put("bill_id", workVO.getBill_id());
			params.put("content", reply_content);
			// account_id and reply_id are the values set when a reply in the list was tapped.
			params.put("account_id", account_id);
			params.put("reply_id", reply_id);
			String url = "http://app-server.example:8080/ROOT1/appjs/app_shitBill.action";
			Communications.stringRequestData(params, url, this.getClass().getSimpleName().toString(), new RequestCallBack() {
				@Override
				public void onResponse(JSONObject response)
				{
					try
					{
						JSONObject result = response.getJSONObject("result");
						String key = JSONUtil.getString(result, "key");
						if (key.equals("1"))
						{
							// This local reply_id shadows the field, so the field still holds the
							// id of the reply being answered.
							String reply_id = JSONUtil.getString(result, "reply_id");
							reply_contentEditText.setText("");
							List<ReplyVO> replys = workVO.getEvalute_list();
							if (replys == null)
							{
								replys = new ArrayList<ReplyVO>();
							}
							ReplyVO reply = new ReplyVO();
							// Setting reply_account makes the list show the two-name form with
							// account_name as the target.
							reply.setReply_account(account_name);
							reply.setEvalute_account(MyApplication.inforBean.getAccount_id());
							reply.setEvalute_name(MyApplication.inforBean.getNick_name());
							reply.setReply_content(reply_content);
							reply.setReply_id(reply_id);
							reply.setId(reply_id);
							replys.add(reply);
							workVO.setEvalute_list(replys);
							setReplyAdapter(replys);
							int num = Utils.isInteger(workVO.getEvalute_number()) + 1;
							workVO.setEvalute_number(num + "");
							reply_text.setText(num + "");
						} else
						{
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(String errorInfo)
				{

					if (!Utils.isEmpty(errorInfo))
					{

						showTost(errorInfo);
					}
				}
			});

		}
	}

	/**
	 * 申请取消
	 * 
	 * @param order_id
	 *            订单号
	 */
	private void applyCancle(String order_id)
	{
		// The loading dialog is closed in both the response and the error callback.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("order_id", order_id);
		String url = "http://app-server.example:8080/ROOT1/appjs/app_pubCancle.action";
		Communications.stringRequestData(params, url, this.getClass().getSimpleName().toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response)
			{
				LogUtil.LogD("\u3010\u53d1\u5355\u4eba\u53d6\u6d88\u8ba2\u5355:\u3011" + response.toString());
				JSONObject result = JSONUtil.getJSONObject(response, "result");
				String key = JSONUtil.getString(result, "key");
				// Closed before the key check so both the success and failure branches leave no
				// loading dialog behind.
				DialogFactory.closeLoadDialog();
				if (key.equals("1"))
				{
					showTost("\u53d6\u6d88\u6210\u529f");
					// A cancelled order closes this screen.
					finish();
				} else
				{
					String msg = JSONUtil.getString(result, "message");
					showTost(msg);
				}
			}

			@Override
			public void onErrorResponse(String errorInfo)
			{
				DialogFactory.closeLoadDialog();
				if (!Utils.isEmpty(errorInfo))
				{

					showTost(errorInfo);
				}
			}
		});
	}

	/**
	 * 申请退款
	 * 
	 * @param order_id
	 *            订单号
	 */
	private void applyRefund(String order_id)
	{
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("order_id", order_id);
		String url = "http://app-server.example:8080/ROOT1/appjs/app_applyRefund.action";
		Communications.stringRequestData(params, url, this.getClass().getSimpleName().toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response)
			{
				LogUtil.LogD("\u3010\u53d1\u5355\u4eba\u7533\u8bf7\u9000\u6b3e:\u3011" + response.toString());
				JSONObject result = JSONUtil.getJSONObject(response, "result");
				String key = JSONUtil.getString(result, "key");
				DialogFactory.closeLoadDialog();
				if (key.equals("1"))
				{
					showTost("\u7533\u8bf7\u6210\u529f");
					// Marks the bill as in the STATE10 status and removes the click listener so
					// the refund cannot be requested twice from this screen.
					workVO.setBill_status(BiuTypeUtil.ORDER_TYPE.STATE10.getValue() + "");
					cancle.setText("\u9000\u6b3e\u4e2d");
					cancle.setOnClickListener(null);
				} else
				{
					String msg = JSONUtil.getString(result, "message");
					showTost(msg);
				}
			}

			@Override
			public void onErrorResponse(String errorInfo)
			{
				DialogFactory.closeLoadDialog();
				if (!Utils.isEmpty(errorInfo))
				{

					showTost(errorInfo);
				}
			}
		});
	}

	private void getOrderDetail()
	{
		// Runs once from onCreate; everything the screen shows waits for this response.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("bill_id", order_id);
		String url = "http://app-server.example:8080/ROOT1/appjs/app_billinfo.action";
		Communications.stringRequestData(params, url, this.getClass().getSimpleName().toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response)
			{
				LogUtil.LogD("\u3010\u6d3b\u8be6\u60c5:\u3011" + response.toString());
				JSONObject result = JSONUtil.getJSONObject(response, "result");
				String key = JSONUtil.getString(result, "key");
				DialogFactory.closeLoadDialog();
				if (key.equals("1"))
				{
					// The "info" object is mapped onto WorkVO; if that yields null the views are
					// not filled and the screen stays in its layout state.
					workVO = JSONUtil.fromJson(JSONUtil.getJSONObject(result, "info").toString(), WorkVO.class);
					if (workVO != null)
					{
						initViewData();
					}
				} else
				{
					String msg = JSONUtil.getString(result, "message");
					showTost(msg);
				}
			}

			@Override
			public void onErrorResponse(String errorInfo)
			{
				DialogFactory.closeLoadDialog();
				if (!Utils.isEmpty(errorInfo))
				{

					showTost(errorInfo);
				}
			}
		});
	}

	private void robOrder()
	{
		// The loading dialog is opened before the null check, and only the callbacks below close
		// it.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (order_id != null)
		{
			params.put("order_id", order_id);
			params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
			String url = "http://app-server.example:8080/ROOT1/appjs/app_order_accept.action";

			Communications.stringRequestData(params, url, this.getClass().getSimpleName().toString(), new RequestCallBack() {
				@Override
				public void onResponse(JSONObject response)
				{
					LogUtil.LogD("\u3010\u62a2\u5355:\u3011" + response.toString());
					try
					{
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						// Unlike the other responses this reads the key with getString, so a
						// missing key throws JSONException, which is only printed.
						String key = result.getString("key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1"))
						{
							DialogFactory.getInstance(WorkDetailActivity.this).showDialog(
									R.layout.dialog_rush_order_success, R.style.dialog,
									0, Gravity.CENTER_VERTICAL, 0.7f, 0.5f, new DialogFactory.DialogListener() {
										@Override
										public void OnViewClickListener(View v, final Dialog dialog) {
											v.findViewById(R.id.btn).setOnClickListener(
													new OnClickListener() {
														@Override
														public void onClick(View v) {
															// The success dialog's button opens a chat with the
															// publisher, using their phone number as the chat
															// user name.
															dialog.dismiss();
															Intent intent = new Intent(WorkDetailActivity.this, ChatActivity.class);
															intent.putExtra("userName", workVO.getPublisher_phone());
															intent.putExtra("headurl", workVO.getPublisher_head());
															intent.putExtra("nickname", workVO.getPublisher_name());
															startActivity(intent);
														}
													});
										}

										@Override
										public void OnInitViewListener(View v) {

										}
									});

						} else
						{
							String msg = result.getString("message");
							showTost(msg);
						}

					} catch (JSONException e)
					{
						e.printStackTrace();
					}

				}

				@Override
				public void onErrorResponse(String errorInfo)
				{
					DialogFactory.closeLoadDialog();
					if (!Utils.isEmpty(errorInfo))
					{

						showTost(errorInfo);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn:
				// The bill id from the loaded order replaces the intent value before the take
				// request is sent.
				order_id = workVO.getBill_id();
				robOrder();
				break;
			case R.id.titlebar_left:
				finish();
				break;
			case R.id.discuss:
				// Resets the reply mode so a comment opened from the counter goes to the order
				// even after a person was replied to earlier.
				replyType = "0";
				showReplyPop();
				break;
			case R.id.send: // 发送
				// Same dispatch as the keyboard send action in showReplyPop, so both ways of
				// sending behave the same.
				if (replyType.equals("0"))
				{
					replyPost();
				} else
				{
					replyOther();
				}
				break;
		}

	}
}
