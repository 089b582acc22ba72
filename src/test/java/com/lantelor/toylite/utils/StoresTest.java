package com.lantelor.toylite.utils;

import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.model.UserBaby;
import com.lantelor.toylite.model.VideoItem;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The *.dat stores under the SD path keep what they are given across a new process. */
public class StoresTest extends AppTest {

	@Test
	public void storesKeepTheirValuesAfterARestart() throws Exception {
		ConfigDat.getInstance().setUid(1001);
		ConfigDat.getInstance().setSSID("s-1");
		ConfigDat.getInstance().save();
		UserDat.NewInstance(1001);
		UserDat.Instance().setUser(UserDat.NICKNAME, "小明");
		UserDat.Instance().save_video_his(3, 1, 2, "数数", 1, "101", 42, "2026-12-17 10:00:00");
		UserConfigDat.newInstance(1001).set_bb_circle_red(1);
		UserConfigDat.getInstance().set_vmoney(990);
		TempDatUtil.getInstance().set_relation_list(1001, "{\"items\":[]}");

		restartApp();

		assertEquals(1001, ConfigDat.getInstance().getUid());
		assertEquals("s-1", ConfigDat.getInstance().getSSID());
		UserDat.NewInstance(1001);
		assertTrue(UserDat.Instance().is_exist_video_his(3, 1, 2));
		assertEquals(42, UserDat.Instance().get_video_his_progress(3, 1, 2));
		assertFalse(UserDat.Instance().is_exist_video_his(3, 2, 2));
		assertEquals(1, UserConfigDat.newInstance(1001).is_bb_circle_red());
		assertEquals(990, UserConfigDat.getInstance().get_vmoney());
		assertEquals("{\"items\":[]}", TempDatUtil.getInstance().get_relation_list(1001));
		assertEquals("", TempDatUtil.getInstance().get_relation_list(1002));
	}

	@Test
	public void logoutClearsTheLoginData() {
		ConfigDat.getInstance().setUid(1001);
		ConfigDat.getInstance().setSSID("s-1");
		ConfigDat.getInstance().reset_user_login_data();
		assertEquals(0, ConfigDat.getInstance().getUid());
		assertEquals("", ConfigDat.getInstance().getSSID());
	}

	@Test
	public void cachedAnswersParseIntoModels() throws Exception {
		CacheData.getInstance().set(CacheData.VIDEO_LIST, "{\"errno\":0,\"items\":[{\"tvid\":7,\"episodeid\":2,"
				+ "\"name\":\"认识颜色\",\"bonus\":1,\"kps\":\"301,302\",\"seq\":5,\"score\":10,\"cost\":1,\"tag\":3}]}");
		restartApp();
		List<VideoItem> videos = CacheData.getInstance().get_video_list();
		assertEquals(1, videos.size());
		assertEquals(7, videos.get(0).getTvid());
		assertEquals("认识颜色", videos.get(0).getName());
		assertEquals("301,302", videos.get(0).getKps());
		assertEquals(3, videos.get(0).getTag());
		assertTrue(CacheData.getInstance().get_videos(3).isEmpty());

		UserBaby baby = new UserBaby(new JSONObject("{\"bbid\":12,\"bb_nick\":\"豆豆\",\"gender\":2,"
				+ "\"birthday\":\"2022-05-01\",\"score\":30,\"jsondata\":\"{\\\"p_math\\\":4,\\\"bonus\\\":3,\\\"seq\\\":6}\"}"), 1001);
		assertEquals(12, baby.getBbid());
		assertEquals("豆豆", baby.getBb_nick());
		assertEquals(30, baby.getScore());
		assertEquals(4, baby.getP_math());
		assertEquals(3, baby.getBonus());
	}
}
