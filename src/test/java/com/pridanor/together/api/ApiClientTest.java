package com.pridanor.together.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.StepBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.api.response.FriendsInfoGetResponse;
import com.pridanor.together.api.response.LoginResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.dao.Step;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.StepHelper;
import com.pridanor.together.server.WatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private WatchServer server;

    @Before
    public void setUp() throws Exception {
        server = WatchServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginGivesSessionAndDevicesParseAsDeviceOrLocator() throws Exception {
        Device device = new Device();
        device.setPassword(WatchServer.PASSWORD);
        LoginResponse login = ApiRequests.login(WatchServer.ACCOUNT, device);
        assertTrue(login.isSuccess());
        assertFalse(login.getSessionKey().isEmpty());
        assertEquals(WatchServer.USER_ID, login.getDeviceIdValue());

        ToroApplication.userContext.getProfile().setDeviceId(login.getDeviceIdValue());
        FriendsInfoGetResponse user = ApiRequests.getFriendInfo(ToroApplication.userContext.getProfile(), WatchServer.ACCOUNT, 0, 0);
        FriendsInfoGetResponse watch = ApiRequests.getFriendInfo(ToroApplication.userContext.getProfile(), WatchServer.WATCH_SN, 0, 0);
        assertFalse(user.getInfoDevices().get(0) instanceof Locator);
        Device locator = watch.getInfoDevices().get(0);
        assertTrue(locator instanceof Locator);
        assertEquals(WatchServer.WATCH_ID, locator.getDeviceId());
    }

    @Test
    public void failedAnswerKeepsCodeAndMessage() throws Exception {
        Device device = new Device();
        device.setPassword("wrong");
        LoginResponse login = ApiRequests.login(WatchServer.ACCOUNT, device);
        assertFalse(login.isSuccess());
        assertFalse(login.getSafeMessage().isEmpty());
    }

    @Test
    public void storeWritesAndReadsBackThroughHelper() {
        StepBean bean = new StepBean();
        bean.setT(1700000000000L);
        bean.setNumvalue(4321);
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertOrReplaceInTx(new StepHelper().toStepList(Collections.singletonList(bean), WatchServer.WATCH_ID), Step.class);
        List<StepBean> back = new StepHelper().toStepBeanList(db.getList(Step.class, "where device_id = ?", WatchServer.WATCH_ID));
        assertEquals(4321, back.get(0).getNumvalue());
    }
}
