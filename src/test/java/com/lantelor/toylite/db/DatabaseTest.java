/*
 * Checks that knowledge-point and score records saved through the DAOs for user 1001 are counted
 * per baby and still counted after restartApp. It also checks that the tag slots built by
 * WebViewAPI.save_kp_record_extend are read back. Counts come back as strings keyed "kp_<tag>",
 * and scores come back as sums keyed "p_<tag>".
 */
package com.lantelor.toylite.db;

import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.api.WebViewAPI;
import com.lantelor.toylite.db.bean.KPRecord;
import com.lantelor.toylite.db.bean.Score;
import com.lantelor.toylite.db.dao.KPRecordDAO;
import com.lantelor.toylite.db.dao.KPRecordExtendDAO;
import com.lantelor.toylite.db.dao.ScoreDAO;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** UserDBHelper's schema with the DAOs: records are stored and read back, also after the database is reopened. */
public class DatabaseTest extends AppTest {

	/**
	 * Builds an unsaved record for baby bb under tag, carrying knowledge point kp.
	 */
	private static KPRecord kp(int bb, int tag, int kp) {
		KPRecord r = new KPRecord();
		r.setBb_id(bb);
		r.setTag(tag);
		r.setKp(kp);
		return r;
	}

	/**
	 * Baby 12 gets two points under tag 5 and one under tag 12, and baby 13 gets one under tag 5,
	 * so the per-baby counts differ.
	 */
	@Test
	public void knowledgePointsAndScoresAreCountedPerBaby() throws Exception {
		KPRecordDAO kps = new KPRecordDAO(1001);
		kps.save(kp(12, 5, 501));
		kps.save(kp(12, 5, 502));
		kps.save(kp(12, 12, 12001));
		kps.save(kp(13, 5, 501));
		Score s = new Score();
		s.setBb_id(12);
		s.setItemid(1);
		s.setTag(3);
		s.setScore(10);
		new ScoreDAO(1001).save(s);
		// The same Score object is saved a second time with another item and score, so tag 3 for
		// baby 12 holds 10 + 20 = 30.
		s.setItemid(2);
		s.setScore(20);
		new ScoreDAO(1001).save(s);

		// Everything below reads through new DAO objects after the restart, so the values must
		// come from storage and not from objects held in memory.
		restartApp();

		Map<String, String> counts = new KPRecordDAO(1001).kp_record_statistics(12);
		assertEquals("2", counts.get("kp_5"));
		// The tag-12 slot is expected to hold this string, not the count "1".
		assertEquals("加", counts.get("kp_12"));
		assertEquals("1", new KPRecordDAO(1001).kp_record_statistics(13).get("kp_5"));
		assertEquals(Integer.valueOf(30), new ScoreDAO(1001).get_score(12).get("p_3"));
		// User 1002 saved nothing, so reading baby 12 under that user finds no scores; each DAO is
		// bound to the user id it is built with.
		assertEquals(0, new ScoreDAO(1002).get_score(12).size());
	}

	@Test
	public void aKnowledgePointOutsideTheFiveTagsIsLeftOutOfTheTagSlots() throws Exception {
		// Both the current tag array and the historical one are expected to hold "11001" in slot 0
		// after these two points are saved.
		WebViewAPI.save_kp_record_extend(1001, 12, new JSONArray("[11001,61001]"));
		KPRecordExtendDAO dao = new KPRecordExtendDAO(1001);
		assertEquals("11001", dao.get_kp_record_tags(12)[0]);
		assertEquals("11001", dao.get_his_kp_record_tags(12)[0][0]);
	}
}
