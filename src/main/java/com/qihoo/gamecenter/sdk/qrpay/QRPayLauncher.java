/*
 * Polls the server for a QR payment order's outcome and reports it to a ResultCallback. launch()
 * sends the first query. While the order stays pending, the listener sends the query again and
 * passes itself as the callback. A static enabled flag lets reset() stop that loop between
 * responses.
 */
package com.qihoo.gamecenter.sdk.qrpay;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.pay.task.OrderResponse;
import com.qihoo.gamecenter.sdk.pay.task.OrderResponse.OrderResult;

public class QRPayLauncher {

	public static boolean enabled = true;

	/**
	 * Once this flag is cleared, the next pending response ends polling without calling the
	 * callback.
	 */
	public static void reset() {
		enabled = false;
	}
	
	public interface ResultCallback {
		void onResult(int state, String msg, OrderResult order);
	}
	
	public static void launch(final Context context, final String orderId,final String userToken, final String channel, final Intent intent, 
			final ResultCallback callback) {
		enabled = true;
		CallbackRegistry.HttpCallback<OrderResult> listener = new CallbackRegistry.HttpCallback<OrderResult>() {

			// Counts the responses this listener has received. Every re-sent request reuses the
			// same listener, so the count runs across all polls.
			private int count = 0;

			private String retryFlag = "0";

			@Override
			public void onResult(int state, String msg, OrderResult order) {

				count++;

				if (state != 0 || order == null) {
					notifyResult(2, msg, order);
					return;
				}

				int orderErrno = order.getErrno();
				String orderMsg = order.getMessage();

				if (order.getStatus() != 0) {
					notifyResult(2, orderMsg, order);
					return;
				}

				// Reported states: 0 for errno 0. 1 for unlisted errno values. 2 for a transport
				// error, a null order, a non-zero status, errno 22 or exhausted polling.
				switch (orderErrno) {
				case 0:
					notifyResult(0, orderMsg, order);
					break;
				case 11:
					// order still pending: poll again, at most 120 times
					if (count >= 120) {
						notifyResult(2, orderMsg, order);
						return;
					}

					// Trace: the 119th pending response sets the flag, so only the 120th request
					// carries "1". The 120th pending response reaches a count of 120 and reports
					// state 2.
					if (count == 119) {
						retryFlag = "1";
					}

					if (enabled) {
						new OrderResponse(context, this)
							.setIntent(intent).execute(orderId, userToken, retryFlag);
					}
					break;
				case 22:
					notifyResult(2, orderMsg, order);
					break;
				default:
					notifyResult(1, orderMsg, order);
					break;
				}
			}

			private void notifyResult(int i, String msg, OrderResult order) {
				if (callback != null) {
					callback.onResult(i, msg, order);
				}
			}
		};

		new OrderResponse(context, listener).setIntent(intent).execute(orderId, userToken, "0");
	}

}
