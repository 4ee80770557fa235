package com.melvomex.capture;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mukesh.OtpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLoginAndRoleFourSeesSevenTiles() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Thread.sleep(2200);
        waitFor(splash::isFinishing);
        Login login = next(splash, Login.class);
        ((EditText) login.findViewById(R.id.txtUserName)).setText("ravi");
        ((OtpView) login.findViewById(R.id.otp_view)).setText("1234");
        login.findViewById(R.id.btnProceed).performClick();
        waitFor(login::isFinishing);
        Homapage home = next(login, Homapage.class);
        RecyclerView tiles = home.findViewById(R.id.dataList);
        assertEquals(7, tiles.getAdapter().getItemCount());
    }
}
