/*
 * Reads a contactless card on a payment terminal and publishes its data through EventBus. After
 * the device service binds, onDeviceServiceConnected stores the card reader interface in mRFCard.
 * A background ReadCardThread then polls block 2 every 1.5 seconds. When that block decodes to
 * "trmscard", blocks 4 and 5 are read and joined into the card number. The thread never touches
 * views; it sends each outcome as a message code to messageHandler, which updates the tips, shows
 * toasts, posts the result and finishes the activity.
 */
package com.zalrilio.hotel.pos.newland;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvovan.cloudpos.aidl.a_2;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

public class XDLM1CardActivity extends XDLBaseActivity implements View.OnClickListener {

	public com.welvovan.cloudpos.aidl.a.a mRFCard = null;
	private ReadCardThread readThread;
	private TextView tipsView;
	private TextView errorView;
	/**
	 * Shared by the reader thread and messageHandler: index 0 and 1 hold text decoded from block
	 * 2, index 2 the number from blocks 4 and 5; the success case is accepted only when all three
	 * are present.
	 */
	private LinkedList<String> cardData = new LinkedList<>();
	/**
	 * Taken from the INTENT_M1CARD_FROM extra, or -1 when it was not given; it selects the event
	 * code posted on success.
	 */
	private int sourceType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class can find its tip views in this layout.
		setContentView(R.layout.activity_m1card_layout);
		super.onCreate(savedInstanceState);
		initTitleBar();
		initViews();
		sourceType = getIntent().getIntExtra("INTENT_M1CARD_FROM", -1);
	}

	private void initViews() {
		tipsView = (TextView) findViewById(R.id.tv_tips);
		errorView = (TextView) findViewById(R.id.tv_tips_err);
		TextView tvType = (TextView) findViewById(R.id.tv_type);
		tvType.setText("请挥卡...");
	}

	private void initTitleBar() {
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("卡操作页面");
		TextView tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setText("执行刷卡");
		tvRight.setVisibility(View.GONE);
		tvRight.setTextColor(getResources().getColor(R.color.color_12b7f5));
		tvRight.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!serviceBound) {
			tipsView.setText("抱歉，设备不支持或未安装nld_cloudpos_device_service");
		} else {
			// The thread may start before onDeviceServiceConnected has set mRFCard; until then
			// readBlock returns an empty string, which counts as no card, and the loop retries.
			showLoadingDialog(false, "正在读卡...");
			if (readThread == null) {
				readThread = new ReadCardThread();
				readThread.start();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_right:
				// Previous data is cleared before a manual read; a thread that is already running
				// is left as is.
				cardData.clear();
				if(mRFCard == null) {
					tipsView.setText("抱歉，设备不支持或未安装nld_cloudpos_device_service");
				} else {
					showLoadingDialog(true, "正在读卡...");
					if (readThread == null) {
						readThread = new ReadCardThread();
						readThread.start();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 校验该Block是否有效
	 * @param block 待校验的block数据
	 * @return {@link Boolean}
	 */
	private boolean isValidBlock(String block) {
		// Blocks are handled as hex text, and a valid block must be exactly 32 characters, that is
		// 16 bytes at two hex digits each.
		return !TextUtils.isEmpty(block) && block.length() == 32;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Taken as a local copy because the reader thread sets readThread to null when it
			// ends.
			ReadCardThread thread = readThread;
			if (thread != null) {
				thread.cancel();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭读卡线程
		ReadCardThread thread = readThread;
		if (thread != null) {
			thread.cancel();
		}
	}

	@Override
	public void onDeviceServiceConnected(a_2 iBasicService) {
		try {
			// A RemoteException here is only printed, which leaves mRFCard null so every read
			// returns an empty string.
			mRFCard = com.welvovan.cloudpos.aidl.a.a.a_2.a(iBasicService.d());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private class ReadCardThread extends Thread {

		private boolean stopRequested = false;

		public void cancel() {
			stopRequested = true;
		}

		@Override
		public void run() {
			super.run();
			LogUtils.debug("card", "Begin run read thread...");
			int count = 0;
			// The inner loop reads until a card is accepted or cancel is called; the outer loop
			// then only marks the thread stopped and clears readThread.
			while (!stopRequested) {
				while (!stopRequested) {
					String blockStr = readBlock((byte) 2);
					if (isValidBlock(blockStr)) {
						cardData.clear();
						// Characters 2 to 18 of block 2 decode to an 8-character tag and
						// characters 20 to 32 to a 6-character value; only the tag "trmscard"
						// leads on to reading the number.
						cardData.add(0, hexToText(blockStr.substring(2, 18)));
						cardData.add(1, hexToText(blockStr.substring(20, 32)));
						if (!"trmscard".equals(cardData.get(0))) {
							messageHandler.sendEmptyMessage(-1);
						} else {
							String blockStr4 = readBlock((byte) 4);
							String blockStr5 = readBlock((byte) 5);
							if (isValidBlock(blockStr4) && isValidBlock(blockStr5)) {
								// The number spans the last 12 hex characters of block 4 and the
								// first 20 of block 5, giving 32 characters when both blocks are
								// valid.
								String blockStr45 = blockStr4.substring(20, 32) + blockStr5.substring(0, 20);
								if (blockStr45.length() == 32) {
									int count45 = 0;
									// Counts trailing "FF" byte pairs from the end, stopping at
									// the first other pair; for example, a string ending in AB FF
									// FF gives count45 = 2 and keeps the first 28 characters.
									for (int i = 16; i > 0; i--) {
										String block = blockStr45.substring(i * 2 - 2, i * 2);
										if ("FF".equals(block)) {
											count45++;
										} else {
											break;
										}
									}
									blockStr45 = blockStr45.substring(0, 32 - count45 * 2);
									cardData.add(2, hexToText(blockStr45));
									messageHandler.sendEmptyMessage(1);
									// This break is the only way out of reading apart from cancel;
									// every other outcome sleeps and retries.
									break;
								} else {
									messageHandler.sendEmptyMessage(-5);
								}
							} else {
								messageHandler.sendEmptyMessage(-5);
							}
						}
					} else {
						messageHandler.sendEmptyMessage(0);
					}
					// count grows on every pass whatever the outcome; on the 40th pass, after
					// about 60 seconds of sleeps, code -4 is sent once and messageHandler finishes
					// the activity.
					count++;
					try {
						Thread.sleep(1500);
						if (count == 40) {
							messageHandler.sendEmptyMessage(-4);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Clearing the field lets onResume or a manual read start a new thread later.
				stopRequested = true;
				readThread.interrupt();
				readThread = null;
			}
		}
	}

	/**
	 * Returns an empty string whenever no data was read and reports the failing step to
	 * messageHandler: -2 when isCard is false, -3 when isM1 is false, -7 when authentication fails
	 * and -6 when the read returns a negative value. When keyBlock is -1, it returns empty without
	 * any message.
	 */
	private synchronized String readBlock(byte block) {
		String cardData = "";
		if(mRFCard == null)
			return cardData;
		try {
			boolean isCard = mRFCard.a();
			if (isCard) {
				boolean isM1 = mRFCard.c();
				if (isM1) {
					int keyBlock = mRFCard.e();
					if (keyBlock != -1) {
						byte[] MIFARE_A_Address = mRFCard.a(keyBlock);
						// 鉴权
						int ret = mRFCard.a(0, block, new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 }, MIFARE_A_Address);
						// 鉴权成功后读取数据
						if (ret == 0) {
							byte[] dataBuf = new byte[16];
							ret = mRFCard.a(block, dataBuf);
							if (ret >= 0) {
								cardData = com.velrorio.cloudpos.util.b.a(dataBuf); // 解析数据
							} else {
								messageHandler.sendEmptyMessage(-6);
							}
						} else {
							// 密钥或该扇区错误
							messageHandler.sendEmptyMessage(-7);
						}
					}
				} else {
					messageHandler.sendEmptyMessage(-3);
				}
			} else {
				messageHandler.sendEmptyMessage(-2);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		// Any caught exception leaves the result as the empty string, which the reader thread
		// treats as no card.
		return cardData;
	}

	/**
	 * Decodes each pair of hex digits to one byte and appends it as a char. Bytes above 0x7F
	 * become negative and map to chars from U+FF80 to U+FFFF, an odd trailing digit is ignored,
	 * and a pair that is not hex throws NumberFormatException.
	 */
	public String hexToText(String hex) {
		String text = "";
		for (int i = 0; i < hex.length() / 2; i++) {
			String hexStr = hex.substring(i * 2, i * 2 + 2);
			Byte symbol = Integer.valueOf(hexStr, 16).byteValue();
			text += (char) symbol.byteValue();
		}
		return text;
	}

	/**
	 * Runs on the main thread and is where the reader thread's results reach the screen.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: // 读取成功
					dismissLoading();
					if (cardData == null || cardData.size() != 3) {
						showToast("读卡异常");
					} else {
						showToast("读卡成功，卡号：" + cardData.get(2));
						// The event code depends on whether the launching intent supplied
						// INTENT_M1CARD_FROM, and the card data list is the payload.
						EventMessage eventMessage = new EventMessage(
								sourceType == -1 ? 325 : 326, cardData);
						EventBus.getDefault().post(eventMessage);
					}
					finish();
					break;
				// No card yet, or -3: nothing is shown and the thread keeps polling.
				case 0: // 无卡
					break;
				// A wrong card shows an error but leaves the activity open, so another card can be
				// presented.
				case -1: // 不是对应的卡
					errorView.setText("该卡不匹配");
					break;
				case -2: // 未打开读卡模块
					errorView.setText("读卡异常");
					showToast("打开读卡异常");
					finish();
					break;
				case -3:
					break;
				case -4: // 读卡超时
					showToast("读卡超时");
					finish();
					break;
				case -5:
					showToast("读卡异常");
					finish();
					break;
				// -7 and -6 also leave the activity open, so the thread keeps trying the card.
				case -7: // 鉴权失败
					errorView.setText("该卡非法，验证失败");
					showToast("该卡非法，验证失败");
					break;
				case -6:
					errorView.setText("该卡数据为空或异常");
					showToast("该卡数据为空或异常");
					break;
			}
		}
	};
}
