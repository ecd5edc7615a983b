package com.bradano.bubugao.components.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** An album picture whose file cannot be found shows the hint instead of a code. */
    @Test
    public void unreadableAlbumPictureShowsTheHint() throws Exception {
        TestApp.startServer();
        ScanActivity scan = TestApp.open(ScanActivity.class, new Intent());
        scan.findViewById(R.id.tvAlbum).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        // This content Uri finds no stored picture here, so reading it fails and the hint dialog
        // replaces any scan result.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        TextView hint = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("该二维码不属于乐问平台", hint.getText().toString());
    }
}
