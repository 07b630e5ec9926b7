/*
 * Checks how PayResult reads the resultStatus value from a raw payment answer made of key={value}
 * parts joined by semicolons, and that ZhifubaoPay answers through its PayListener on another
 * thread.
 */
package com.dalberel.yunmei.base.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalberel.yunmei.base.pay.PayListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PayResultTest {

	@Test
	public void readsTheStatusWhereverItStands() {
		assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={partner=\"1\"&sign=\"x\"}")
				.getResultStatus());
		// The status comes after memo here, so the parse cannot assume that resultStatus stands
		// first.
		assertEquals("6001", new PayResult("memo={用户取消};resultStatus={6001};result={}").getResultStatus());
	}

	@Test
	public void noStatusGivesNull() {
		assertNull(new PayResult(null).getResultStatus());
		assertNull(new PayResult("").getResultStatus());
		assertNull(new PayResult("memo={};result={}").getResultStatus());
	}

	@Test
	public void zhifubaoPayAnswersNotPaidOnAWorkerThread() throws InterruptedException {
		// One-element arrays let the anonymous listener hand back the answer and its thread, since
		// it can capture only effectively final locals.
		final String[] raw = new String[1];
		final Thread[] thread = new Thread[1];
		final CountDownLatch done = new CountDownLatch(1);
		new ZhifubaoPay().pay(null, "1", "订单", "说明", "0.01", "http://127.0.0.1/notify", new PayListener() {
			@Override
			public void payCallBack(String result) {
				raw[0] = result;
				thread[0] = Thread.currentThread();
				done.countDown();
			}
		});
		// await returns false if the callback has not come within five seconds, and then the reads
		// below would see nulls.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("4000", new PayResult(raw[0]).getResultStatus());
		assertNotSame(Thread.currentThread(), thread[0]);
	}
}
