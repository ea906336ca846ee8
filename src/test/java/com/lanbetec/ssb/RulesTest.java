package com.lanbetec.ssb;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;

import com.lanbetec.util.BitmapUtils;
import com.lanbetec.util.Cola;

import org.junit.Test;

public class RulesTest extends BarTestBase {

	/** The panel image is decoded at the scale of its shorter side. */
	@Test
	public void sampleSizeFollowsTheShorterSide() {
		BitmapFactory.Options wide = new BitmapFactory.Options();
		wide.outWidth = 2000;
		wide.outHeight = 1000;
		assertEquals(2, BitmapUtils.calculateInSampleSize(wide, 500, 500));
		BitmapFactory.Options small = new BitmapFactory.Options();
		small.outWidth = 300;
		small.outHeight = 200;
		assertEquals(1, BitmapUtils.calculateInSampleSize(small, 480, 800));
	}

	/** In-game popups leave in the order they came; an empty queue gives nothing. */
	@Test
	public void popupQueueIsFirstInFirstOut() {
		Cola<String> queue = new Cola<String>();
		queue.encolar("a");
		queue.encolar("b");
		assertEquals("a", queue.desencolar());
		assertEquals("b", queue.desencolar());
		assertNull(queue.desencolar());
		assertTrue(queue.colaVacia());
	}
}
