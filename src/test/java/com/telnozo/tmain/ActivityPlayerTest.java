package com.telnozo.tmain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.telnozo.quanzhou.R;
import com.telnozo.testing.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class ActivityPlayerTest extends ServerTest {
	@Test
	public void playsTheItemsVideoUnderItsTitle() throws Exception {
		Intent i = intent(ActivityPlayer.class)
				.putExtra("mediabean", item("m2002", 2, "晋江夜市美食探店")); // a list item: no address yet
		ActivityPlayer a = start(ActivityPlayer.class, i);
		assertEquals("晋江夜市美食探店", ((TextView) a.findViewById(R.id.title)).getText().toString());
		ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.video));
		// The address arrives asynchronously, so the test waits until the shadow video view has
		// been given one before comparing it.
		waitFor(() -> video.getVideoURIString() != null);
		assertEquals("http://" + System.getProperty("quanzhou.server", "127.0.0.1:8090") + "/video/m2002.m3u8",
				video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
